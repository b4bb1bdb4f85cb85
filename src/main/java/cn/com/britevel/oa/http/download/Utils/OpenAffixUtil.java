/*
 * Opens an attachment record by its key. If the record's file is already downloaded, it reports a
 * finished status and opens the file; otherwise it numbers all unfinished attachments of the same
 * business and hands them to DownloadHelper to download. Opening decodes or copies the stored file
 * into the external cache directory, then routes it by suffix to an external office app, the
 * built-in reader, the image viewer, or an EventBus event. Those events and the custom broadcast
 * are received only between registerEventBus and unRegisterEventBus.
 */
package cn.com.britevel.oa.http.download.Utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.britevel.oa.R;
import cn.com.britevel.oa.builtinreader.ReaderContentActivity;
import cn.com.britevel.oa.builtinreader.eventBean.DownloadWPSBean;
import cn.com.britevel.oa.common.ShowImageActivity;
import cn.com.britevel.oa.common.WPSDownLoadItem;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.download.bean.D_RequestData;
import cn.com.britevel.oa.http.download.bean.DownloadThread;
import cn.com.britevel.oa.http.download.bean.event.eventOpenAffixBean;
import cn.com.britevel.oa.http.download.presenter.DownloadHelper;
import cn.com.britevel.oa.utils.Utils;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OpenAffixUtil {

	private Context mContext;
	private ProgressDialog pd_downloadWPS;
	private boolean hasRegisterEventBus;

	private static OpenAffixUtil openAffixUtil;
	/**
	 * Next number written to Affix.order; it keeps growing across calls on one instance and is not
	 * reset when stored orders are cleared.
	 */
	private int order = 0;
	/**
	 * Business key of the last batch queued here; a different key clears all stored orders first.
	 */
	private String businessUnid;
	/**
	 * Action that myReceiver listens for; receiving it leads to the office-app download prompt.
	 */
	private final static String ACTION = "cn.com.britevel.mango.receive";
	private Callback.Cancelable downloadWPSAPK;

	private OpenAffixUtil(Context activity) {
		mContext = activity;
	}

	public static OpenAffixUtil getInstance(Context activity) {
		// Each call replaces the static reference with a new instance, so order, businessUnid and
		// the registration flag start over.
		openAffixUtil = new OpenAffixUtil(activity);
		return openAffixUtil;
	}

	/**
	 * 查看附件
	 * @param unionkey ： 附件主键
	 * @param onDownloadListener
	 */
	public void openAffixInfo(String unionkey, DownloadThread.OnDownloadListener onDownloadListener) {
		try {
			// unionkey must be non-null, since it is trimmed before the lookup.
			Affix tempAffix = DBManager.newInstance().getUserDB().selector(Affix.class)
					.where("unionkey","=",unionkey.trim()).findFirst();
			if (null == tempAffix) {
				Utils.ToastUtils.show(mContext, "附件数据异常");
				return;
			}
			//1.判断 是否处于下载状态。
			if(TextUtils.equals(tempAffix.getDownstatus(),D_FileStatus.DF_WAIT+"")) {
				return;
			}
			if(TextUtils.equals(tempAffix.getDownstatus(),D_FileStatus.DF_DOWNING+"")) {
				return;
			}
			//2.判断 是否已经下载
			if (tempAffix.getDownstatus().equals(D_FileStatus.DF_DONE+"") && !TextUtils.isEmpty(tempAffix.getFilepath())){
				//  2.1文件不为空。 判断文件是否存在。
				File file = new File(tempAffix.getFilepath());
				if(file.exists()){
					//2.2 发送一个模拟的进度比
					D_RequestData d_requestData=new D_RequestData();
					// The record's size is stored as a string and parsed to an int for the
					// reported total.
					d_requestData.setStatus(Integer.parseInt(tempAffix.getDownstatus()));
					d_requestData.setLoadSize(tempAffix.getLoadSize());
					d_requestData.setTotalSize(Integer.parseInt(tempAffix.getSize()));
					onDownloadListener.onDownloadCallBack(d_requestData);
					dealWithAffixInfo(tempAffix);
					return;
				}
				//  2.3 文件已被删除，改回未下载，以便重新下载
				tempAffix.setDownstatus(D_FileStatus.DF_NORMAL+"");
				DBManager.newInstance().getUserDB().update(tempAffix,"downstatus");
			}
			//3. 文件不存在+未下载
			downloadAffix(tempAffix,onDownloadListener);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 下载附件
	 * @param affix
	 * @param onDownloadingListener
	 */
	private void downloadAffix( Affix affix ,DownloadThread.OnDownloadListener onDownloadingListener) {
		//1. 业务变化时将排序序号清空
		if (TextUtils.isEmpty(businessUnid)){
			// The first call on an instance, or a call for a different business, clears stored
			// orders on every row, not only this business's rows.
			cleanOrderToDB(affix);
			businessUnid=affix.getBusinessunid();
		}else{
			if(!businessUnid.equals(affix.getBusinessunid())){
				cleanOrderToDB(affix);
				businessUnid=affix.getBusinessunid();
			}
		}

		try{
			DbManager mUserDB=DBManager.newInstance().getUserDB();
			// Returns without calling the listener when the business has no unfinished
			// attachments.
			List<Affix> affixList = mUserDB.selector(Affix.class).where("attflag", "=", "1")
					.and("downstatus", "!=", D_FileStatus.DF_DONE)
					.and("businessunid","=",businessUnid)
					.findAll();
			if (affixList == null || affixList.isEmpty()) {
				return;
			}
			//2. 将附件数据重新排序。 只给没有 order 的排序. 按照数据简单的 上下顺序插入 数据库 order 字段。
			for (Affix tempAffix:affixList) {
				// Rows that already have an order keep it and others get the counter; with order
				// at 4 and two unnumbered rows, they get "4" and "5", and order ends at 6.
				if (TextUtils.isEmpty(tempAffix.getOrder())){
					tempAffix.setOrder(order+"");
					mUserDB.update(tempAffix,"order");
					order++;
				}
			}
			affixList.clear();

			//3. 从数据库取出所有附件 按照 order 排序 开始分别按顺序下载。失败了直接跑出去了。
			affixList = DownloadHelper.getInstance(mContext).loadAffixData(0);
			//4.如果下载列表返回为空，结束。
			if (affixList == null || affixList.isEmpty()) {
				return;
			}
			// 当前下载数据删除
			DownloadHelper.getInstance(mContext).removeDownload();
			// 新数据加入序列
			DownloadHelper.getInstance(mContext).reStartDownloadThread2(affixList, onDownloadingListener);
		}catch (Exception e){
			// Any failure here, database errors included, ends in a single failure toast.
			e.printStackTrace();
			Utils.ToastUtils.show(mContext, "附件下载失败");
		}
	}

	/**
	 * 清除数据库的 order
	 * @param affix
	 */
	private void cleanOrderToDB(Affix affix){
		try {
			DbManager mUserDB=DBManager.newInstance().getUserDB();
			// Each row with a non-empty order is cleared with an update of that column only.
			List<Affix> tempAffixList = mUserDB.selector(Affix.class).where("order","!=","").findAll();
			if (tempAffixList != null){
				for (Affix affix1:tempAffixList) {
					affix1.setOrder("");
					mUserDB.update(affix1, "order");
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	public void dealWithAffixInfo(boolean isDecode, String fileName, String realFilePath) {
		// With no dot, lastIndexOf gives -1 and substring(0) returns the whole name, so
		// "report.docx" gives "docx" and "readme" gives "readme".
		String suffix = fileName.substring(fileName.lastIndexOf(".") + 1); // 文件后缀
		String filePath;
		try {
			// getExternalCacheDir returns null when external storage is unavailable; the resulting
			// exception is caught and reported as missing storage.
			filePath = mContext.getExternalCacheDir().getPath() + "/";
			File file = new File(filePath);
			if (!file.exists()){
				if (!file.mkdirs()){
					Utils.ToastUtils.show(mContext,"临时目录创建失败，请检查外部存储设备是否可用");
					return;
				}
			}
		}catch (Exception e){
			Utils.ToastUtils.show(mContext,"找不到外部存储设备");
			e.printStackTrace();
			return;
		}

		// 把文件名组合成：中文名+后缀
		String mFileName = fileName.lastIndexOf(".") < 0 ? new File(fileName).getName()
				: new File(fileName.substring(0, fileName.lastIndexOf(".")) + "." + suffix).getName();
		// mFileName keeps only the last path segment, so "dir/report.docx" becomes "report.docx"
		// directly under the cache directory.
		final String fullPath = filePath + mFileName;
		// Runs before anything is written; a name such as ".." resolves to a path whose parent is
		// not the cache directory and is rejected.
		if (!isInsideDir(filePath, fullPath)) {
			Utils.ToastUtils.show(mContext, "附件数据异常");
			return;
		}
			// txt files are decoded in every block and other files only in their first block,
			// matching the two EncryptFileUtil variants that wrote them.
			if (isDecode) {
				boolean decoded;
				if (suffix.equalsIgnoreCase("txt")) {
					decoded = EncryptFileUtil.EncryptFile4Txt(realFilePath, fullPath, "FILE_KEY_PLACEHOLDER");
				} else {
					decoded = EncryptFileUtil.EncryptFile(realFilePath, fullPath, "FILE_KEY_PLACEHOLDER");
				}
				if (!decoded) {
					Utils.ToastUtils.show(mContext, "附件打开失败");
					return;
				}
			} else {
                try {
					// Undecoded files are copied unchanged to the same cache path.
					Utils.FileUtils.copyFile(new File(realFilePath),new File(fullPath));
				} catch (IOException e) {
					e.printStackTrace();
					Utils.ToastUtils.show(mContext, "附件打开失败");
					return;
				}
			}
		// Suffixes the office app supports open in it when it is installed, otherwise in the
		// built-in reader if supported, otherwise a download request follows; other suffixes go to
		// the image viewer or a not-supported event.
		if (Utils.wpsUtls.isWPSSUpport(suffix)) {
			//wps支持
			if (Utils.wpsUtls.isAppInstalled(mContext, "com.kingsoft.moffice_pro")) {
				//已经安装wps
				openDocInWps(fullPath);
			} else {
				//是否是本地阅读支持的扩展类型
				if (Utils.wpsUtls.isLocalSupport(suffix)){
					//走本地阅读器
					Bundle mBundle = new Bundle();
					mBundle.putString("param_file_path", fullPath);
					Intent mIntent = new Intent(mContext, ReaderContentActivity.class);
					mIntent.putExtras(mBundle);
					mContext.startActivity(mIntent);
				}else{
					Toast.makeText(mContext, "不支持的格式，请下载WPS打开。", Toast.LENGTH_SHORT).show();
					// The event is handled by onEventMainThread on any registered instance, which
					// shows the download prompt.
					EventBus.getDefault().post(new eventOpenAffixBean("EVENT_OPENAFFIX_DOWNLOAD_WPS"));
				}
			}
		} else {
			//wps不支持
			//是否是图片
			if (Utils.wpsUtls.isPhoto(suffix)) {
				Intent intent = new Intent(mContext, ShowImageActivity.class);
				intent.putExtra("imgUrl", fullPath);
				mContext.startActivity(intent);
			} else {
				// On a registered instance this ends in showErrorDialog.
				EventBus.getDefault().post(new eventOpenAffixBean("EVENT_OPENAFFIX_NOT_SUPPORTED"));
			}
		}
	}
	
	/**
	 * Canonical forms resolve "." and ".." segments and symbolic links, so the test holds only
	 * when the file sits directly in dir, not in a subdirectory; an IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String parent = new File(path).getCanonicalFile().getParent();
			return base.equals(parent);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 处理附件信息
	 */
	public void dealWithAffixInfo(Affix affix) {
		// The stored path is the encoded source, so this entry point always decodes.
		String fileName = affix.getFilename();                    // 文件名
		String realFilePath = affix.getFilepath();

		dealWithAffixInfo(true,fileName,realFilePath);
	}

	public void openAffix(String currentFileName, String realFilePath) {

	}

	@SuppressWarnings("unused")
	public void onEventMainThread(DownloadWPSBean bean) {
		EventBus.getDefault().post(new eventOpenAffixBean("EVENT_OPENAFFIX_DOWNLOAD_WPS"));
	}

	/**
	 * 跳转到wps程序读取文件
	 *
	 * @param path
	 * @return
	 */
	private boolean openDocInWps(String path) {
		// Launches one named activity of the external office app with a file URI and the extras
		// below; returns false only when that activity cannot be found.
		boolean bSuccess = true;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String appPkg = "com.kingsoft.moffice_pro";
		String appCls = "cn.wps.moffice.documentmanager.PreStartActivity2";

		bundle.putString("OpenMode", "ReadOnly"); // 只读模式
		bundle.putBoolean("SendCloseBroad", true); //该值指定当从组件回到我们的程序时，是否给我们发送关闭的广播。
		bundle.putBoolean("ClearBuffer", true);// 清除缓存
		bundle.putBoolean("ClearTrace", true);// 清除使用痕迹
		bundle.putBoolean("ClearFile", true);// 同时删除该文件
		bundle.putBoolean("CacheFileInvisible", false);// 是否隐藏缓存文件
		bundle.putBoolean("HomeKeyDown", true);
		bundle.putBoolean("BackKeyDown", true);
		// 第三方的包名
		bundle.putString("ThirdPackage", mContext.getPackageName());
		// Android requires this flag when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setClassName(appPkg, appCls);
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		intent.putExtras(bundle);
		try {
			mContext.startActivity(intent);
			bSuccess = true;
		} catch (ActivityNotFoundException e) {
			bSuccess = false;
			e.printStackTrace();
		}
		return bSuccess;
	}

	private void downLoadWPS() {
		// Only the positive button goes on to getDownInfo; the negative button just closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(R.string.all_prompt));
		builder.setMessage(mContext.getResources().getString(R.string.wps_install))
				.setPositiveButton(mContext.getResources().getString(R.string.all_sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog1, int arg1) {
								getDownInfo();
							}
						}).setNegativeButton("取消",null).create().show();
	}
	
	/** 获取下载信息 */
	private void getDownInfo() {
		// A network type of zero or less is treated as no network.
		if (Utils.NetUtils.getNetworkType() <= 0) {
			Utils.ToastUtils.show(mContext, "网络不可用");
			return;
		}
		pd_downloadWPS = new ProgressDialog(mContext);
		pd_downloadWPS.setTitle("下载");
		pd_downloadWPS.setMessage("正在获取下载信息...");
		pd_downloadWPS.setCancelable(true);
		pd_downloadWPS.setCanceledOnTouchOutside(false);
		
		// downloadWPSAPK is assigned before the dialog is shown, so it is set by the time the user
		// can cancel.
		pd_downloadWPS.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!downloadWPSAPK.isCancelled()) {
					downloadWPSAPK.cancel();
				}
			}
		});
		final RequestParams requestParams = new RequestParams(
				"https://appstore.example/MDM_SERVICE/appInfoDetail/getAppInfo?appPackageName=com.kingsoft.moffice_pro&devicefamily=a");
		// The request resumes partial transfers, retries up to 3 times and limits progress updates
		// to an interval of 500.
		requestParams.setAutoRename(false);
		requestParams.setAutoResume(true);
		requestParams.setMaxRetryCount(3);
		requestParams.setLoadingUpdateMaxTimeSpan(500);
		downloadWPSAPK = x.http().get(requestParams, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						Utils.L.d("cursor", "WPS请求成功onSuccess");
						if (pd_downloadWPS != null && pd_downloadWPS.isShowing()) {
							pd_downloadWPS.dismiss();
						}
						// The JSON reply is parsed into WPSDownLoadItem, and its URL is opened
						// with ACTION_VIEW, so whatever app handles that link does the actual
						// download.
						WPSDownLoadItem downLoadItem = new Gson().fromJson(result, WPSDownLoadItem.class);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(downLoadItem.getInfoItem().getUrl()));
						mContext.startActivity(intent);
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Utils.L.d("cursor", "WPS请求出错");
						if (pd_downloadWPS != null && pd_downloadWPS.isShowing()) {
							pd_downloadWPS.dismiss();
						}
						Utils.ToastUtils.show(mContext, "下载信息获取失败，请稍后重试");
					}
					
					@Override
					public void onCancelled(Callback.CancelledException cex) {
						Utils.L.d("cursor", "WPS请求取消");
						if (pd_downloadWPS != null && pd_downloadWPS.isShowing()) {
							pd_downloadWPS.dismiss();
						}
						Utils.ToastUtils.show(mContext, "下载取消");
					}
					
					@Override
					public void onFinished() {
						Utils.L.d("cursor", "WPS请求完成");
					}
				});
		// The dialog is shown only after the request has started.
		pd_downloadWPS.show();
	}

	/** 打开不支持 */
	private void showErrorDialog() {
		new AlertDialog.Builder(mContext).setMessage("温馨提示").setTitle("暂不支持此文件类型")
		.setPositiveButton("确定", null).create().show();
	}


	@SuppressWarnings("unused")
	public void onEventMainThread(eventOpenAffixBean event_OpenAffixBean) {
		// Event ids are matched as exact strings; any other id is ignored.
		if (event_OpenAffixBean.getId().equals("EVENT_OPENAFFIX_DOWNLOAD_WPS")) {
			Utils.L.d("准备下载WPS) ---"+event_OpenAffixBean.getId());
			downLoadWPS();
		} else if (event_OpenAffixBean.getId().equals("EVENT_OPENAFFIX_NOT_SUPPORTED")) {
			showErrorDialog();
		}
	}
	
	public void unRegisterEventBus() {
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// so this must follow registerEventBus.
		EventBus.getDefault().unregister(this);
		hasRegisterEventBus = false;
		unRegisterReveicer();
	}
	
	public void registerEventBus() {
		// The flag guards only the EventBus registration; registerReveicer runs on every call.
		if (!hasRegisterEventBus) {
			EventBus.getDefault().register(this);
			hasRegisterEventBus = true;
		}
		registerReveicer();
	}
	//自定义广播接收器
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with ACTION is turned into the download event, so it reaches the same
			// prompt.
			EventBus.getDefault().post(new eventOpenAffixBean("EVENT_OPENAFFIX_DOWNLOAD_WPS"));
		}
	};

	/**
	 * 解注册广播接收器
	 */
	private void unRegisterReveicer(){
		mContext.unregisterReceiver(myReceiver);
	}
	/**
	 * 注册广播接收器
	 */
	private void registerReveicer(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);  //只有持有相同的action的接受者才能接收此广播
		// The receiver is registered on mContext and is removed again by unRegisterReveicer on the
		// same context.
		mContext.registerReceiver(myReceiver, filter);

	}

}
