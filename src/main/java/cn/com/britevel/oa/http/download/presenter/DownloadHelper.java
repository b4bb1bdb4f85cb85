/*
 * Turns stored attachment records into download tasks and keeps their status in the user database.
 * loadAffixData reads the records, resets unfinished ones, and numbers each by its list position.
 * startDownload walks that list on a background thread and builds a D_RequestData and an encrypted
 * request body for each record. It then queues a DownloadManagement through a
 * D_ThreadPoolExecutorHelper, which is kept in helpers by file tag so each tag is queued only
 * once. Listener callbacks find their record again by position and save it through saveAffixToDB.
 * reStartDownloadThread waits for the pool to empty, forcing removeDownload after repeated checks,
 * and then clears helpers and starts over.
 */
package cn.com.britevel.oa.http.download.presenter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.db.databases.userdata.Affix;
import cn.com.britevel.oa.db.dbManager.DBManager;
import cn.com.britevel.oa.http.download.D_ThreadPoolExecutor;
import cn.com.britevel.oa.http.download.DownloadManagement;
import cn.com.britevel.oa.http.download.Utils.D_FileStatus;
import cn.com.britevel.oa.http.download.bean.D_RequestData;
import cn.com.britevel.oa.http.download.bean.DownloadThread;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;
import cn.com.britevel.oa.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * 文件下载——公用代码封装
 */

public class DownloadHelper {
    /**
     * Shared instance returned by getInstance. It is built with the Context of the first call, and
     * later Context arguments are ignored.
     */
    private static DownloadHelper downloadHelper;
    /**
     * Maps each file tag, the affix unionkey, to the helper that queued it. startDownload skips
     * any tag already here, and only the restart methods clear the map.
     */
    private Map<String, D_ThreadPoolExecutorHelper> helpers = new HashMap<>();

    private final String TAG = "DownloadHelper";
    private Context mContext;
    private String downloadUrl;
    /**
     * The most recent list-walking thread, kept so a restart can interrupt it if it is still
     * alive.
     */
    private Thread downloadThread;
    private String mFileType = "affixs";//文件存储文件夹
    private String mFileSuffix=".crc"; //文件重命名后缀（.crc）
    /**
     * Counts the 2-second waits in the restart methods while the pool is still busy.
     */
    private int  startNum = 0;

    public DownloadHelper(Context mContext) {
        this.mContext = mContext;
        // The download URL is read once from the "fileurl" property and reused for every request
        // this helper builds.
        Properties pro = Utils.PropertiesUtils.getProperties("crc_emap_sdk.properties");
        downloadUrl = pro.getProperty("fileurl");

    }

    public static DownloadHelper getInstance(Context mContext) {
        if (downloadHelper == null) {
            downloadHelper = new DownloadHelper(mContext);
        }
        return downloadHelper;
    }
    /**
     * 开始全部下载
     */
    public void startAllDownload(){
        //判断网络情况
        if (!filterNetworkType()){
            // Loads the unfinished records. Each record's position equals its index in this list,
            // so the callback's get(position) returns the same record.
            final List<Affix> affixList = loadAffixData(0);
            startDownload(affixList,new DownloadThread.OnDownloadListener() {
                @Override
                public void onDownloadCallBack(D_RequestData DRequestData) {
                    if (DRequestData!=null){
                        Affix affix = affixList.get(DRequestData.getPosition());
                        //存储进度到数据库
                        saveAffixToDB(affix,DRequestData);
                    }
                }
            }
           );
        }
    }
    /**
     * 开始下载其它地方的附件
     * @param affixList  附件集合
     */
    public void startOtherDownload(final List<Affix>affixList){
        //存储进度到数据库
        startDownload(affixList, new DownloadThread.OnDownloadListener() {
            @Override
            public void onDownloadCallBack(D_RequestData DRequestData) {
                // Assumes each record's position in the passed list matches its index, which is
                // how loadAffixData numbers them.
                Affix affix = affixList.get(DRequestData.getPosition());
                saveAffixToDB(affix, DRequestData);
            }
        });
    }

    /**
     * 存储附件下载状态到数据库
     * @param affix   附件对象
     * @param d_requestData   下载状态
     */
    private void saveAffixToDB(Affix affix, D_RequestData d_requestData) {
        // Only DF_DONE, DF_SUSPEND and DF_ERROR are written, and any other status leaves the
        // record unchanged. Database errors are printed and then ignored.
        switch (d_requestData.getStatus()) {
            case D_FileStatus.DF_DONE:// 下载成功
                affix.setDownstatus(d_requestData.getStatus()+"");// 下载状态
                affix.setSize(d_requestData.getTotalSize()+"");// 文件大小
                affix.setLoadSize(d_requestData.getLoadSize());// 当前下载文件大小
                affix.setFilepath(d_requestData.getFilePath());// 文件下载路径
                // Only completed downloads get a timestamp; loadAffixData sorts the completed list
                // by this column.
                affix.setTimestamp(Utils.TimeUtils.dateToString(new Date(System.currentTimeMillis())));
                try {
                    DBManager.newInstance().getUserDB().saveOrUpdate(affix);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case D_FileStatus.DF_SUSPEND:
            case D_FileStatus.DF_ERROR:// 下载停止或失败
                affix.setDownstatus(d_requestData.getStatus()+"");// 下载状态
                affix.setSize(d_requestData.getTotalSize()+"");// 文件大小
                affix.setLoadSize(d_requestData.getLoadSize());// 当前下载文件大小
                affix.setFilepath(d_requestData.getFilePath());// 文件下载路径
                try {
                    DBManager.newInstance().getUserDB().saveOrUpdate(affix);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 获取要下载的内容，合并成对象
     * @param affixList 附件集合
     */
    public void startDownload(final List<Affix> affixList,final DownloadThread.OnDownloadListener onDownloadingListener){
        // The walk runs on a new thread, so the caller returns at once.
        downloadThread = new Thread(){
            @Override
            public void run() {
                if (affixList!=null&&!affixList.isEmpty()){
                    for (Affix affix : affixList) {
                        //获取请求参数合并得来的下载对象
                        D_RequestData d_requestData = mergeRequestData(affix);
                        //已经存在的下载任务,不能添加多次.
                        D_ThreadPoolExecutorHelper helper = helpers.get(d_requestData.getFileTag());
                        if (helper == null) {
                            DownloadManagement downloadManagement = new DownloadManagement(d_requestData);
                            downloadManagement.setOnDownLoadListener(onDownloadingListener);
                            // The bytes already saved become startpos in the request body. For
                            // example, 2048 saved bytes gives "startpos":"2048".
                            Long loadSize = downloadManagement.getAffixProgress();
                            String body = mergeRequestBody(affix,loadSize);
                            // The body is set before the helper exists, because reStartThread may
                            // submit the task to the pool right away.
                            downloadManagement.setBody(body);
                            helper = new D_ThreadPoolExecutorHelper(downloadManagement).reStartThread();
                            helpers.put(d_requestData.getFileTag(),helper);
                        }
                    }
                }
            }
        };
        downloadThread.start();
    }
    /**
     * 获取要下载的内容，合并成对象
     * @param affixList 附件集合
     */
    public void startDownload2(final List<Affix> affixList,final DownloadThread.OnDownloadListener onDownloadingListener){
        downloadThread = new Thread(){
            @Override
            public void run() {
                if (affixList!=null&&!affixList.isEmpty()){
                    for (Affix affix : affixList) {
                        //获取请求参数合并得来的下载对象
                        D_RequestData d_requestData = mergeRequestData(affix);
                        //已经存在的下载任务,不能添加多次.
                        D_ThreadPoolExecutorHelper helper = helpers.get(d_requestData.getFileTag
                                ());
                        if (helper == null) {
                            DownloadManagement downloadManagement = new DownloadManagement(d_requestData);
                            // Records with a non-empty order report to the caller's listener. All
                            // other records save their own status through saveAffixToDB.
                            if(!TextUtils.isEmpty(affix.getOrder())){
                                downloadManagement.setOnDownLoadListener(onDownloadingListener);
                            }else {
                                downloadManagement.setOnDownLoadListener(new DownloadThread.OnDownloadListener() {
                                    @Override
                                    public void onDownloadCallBack(D_RequestData DRequestData) {
                                        Affix affix = affixList.get(DRequestData.getPosition());
                                        //存储进度到数据库
                                        saveAffixToDB(affix,DRequestData);
                                    }
                                });
                            }
                            Long loadSize = downloadManagement.getAffixProgress();
                            String body = mergeRequestBody(affix,loadSize);
                            downloadManagement.setBody(body);
                            helper = new D_ThreadPoolExecutorHelper(downloadManagement).reStartThread();
                            helpers.put(d_requestData.getFileTag(),helper);
                        }
                    }
                }
            }
        };
        downloadThread.start();
    }

    /**
     * 重新启动下载线程（线程池未清空时延时重试）
     * @param affixList 附件集合
     */
    public void reStartDownloadThread(final List<Affix> affixList,final DownloadThread.OnDownloadListener onDownloadingListener){
        // A restart goes ahead only once the pool reports empty.
        if (D_ThreadPoolExecutor.getInstance().isEmpty()) {
            // Interrupts the previous walk if it is still running. Clearing helpers afterwards
            // lets every tag be queued again.
            if (downloadThread!=null&&downloadThread.isAlive())
                downloadThread.interrupt();
            if (helpers!=null)
                helpers.clear();
            startNum = 0;
            startDownload(affixList,onDownloadingListener);
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one. The loading dialog is closed 500 ms after the restart.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.getInstaner().dismiss();
                }
            }, 500);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Trace: on the first three waits startNum goes 1, 2, 3 and the method just
                    // checks again. On the fourth wait it reaches 4, is reset to 0, and
                    // removeDownload runs before the next check, about 8 seconds after the first
                    // busy check.
                    startNum ++;
                    if(startNum >3){
                        startNum=0;
                        removeDownload();
                    }
                    reStartDownloadThread(affixList,onDownloadingListener);
                }
            }, 2000);
        }
    }

    /**
     * 重新启动下载线程（线程池未清空时延时重试）
     * @param affixList 附件集合
     */
    public void reStartDownloadThread2(final List<Affix> affixList,final DownloadThread.OnDownloadListener onDownloadingListener){
        // Same wait, force and restart logic as reStartDownloadThread, but it restarts through
        // startDownload2.
        if (D_ThreadPoolExecutor.getInstance().isEmpty()) {
            if (downloadThread!=null&&downloadThread.isAlive())
                downloadThread.interrupt();
            if (helpers!=null)
                helpers.clear();
            startNum = 0;
            startDownload2(affixList,onDownloadingListener);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.getInstaner().dismiss();
                }
            }, 500);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startNum ++;
                    if(startNum >3){
                        startNum=0;
                        removeDownload();
                    }
                    reStartDownloadThread2(affixList,onDownloadingListener);
                }
            }, 2000);
        }
    }

    /**
     *   关闭正在下载的线程
     */
    public void removeDownload(){
        if (helpers!=null){
            // Shutting down each helper stops any pending timer retry. The entries stay in
            // helpers, so startDownload keeps skipping those tags until the map is cleared.
            for (String s : helpers.keySet()) {
                D_ThreadPoolExecutorHelper helper  = helpers.get(s);
                helper.shutDown();
            }
        }
       D_ThreadPoolExecutor.getInstance().removeAllThread();
    }

    /**
     * 按下载状态加载附件信息
     * @param fileStatus 1：加载已下载完成的；其它：加载未下载完成的
     */
    public List<Affix> loadAffixData(int fileStatus) {
        List<Affix> affixList = new ArrayList<>();
        try {
            List<Affix> tempAffixList = new ArrayList<>();
            DbManager mUserDB = DBManager.newInstance().getUserDB();
            // Status 1 selects completed rows with attflag "1".
            if(fileStatus == 1){//加载下载完成的
                tempAffixList = mUserDB.selector(Affix.class).where("attflag", "=", "1").
                        and("downstatus", "=", D_FileStatus.DF_DONE).
                        orderBy("timestamp",true).
                        findAll();
            }else{//加载未下载完成的
                // Unfinished rows that have an order come first, in that order. Rows with an empty
                // order follow, sorted by fileunid.
                List<Affix> order_affixList = mUserDB.selector(Affix.class).where("attflag", "=", "1").
                        and("downstatus", "!=", D_FileStatus.DF_DONE).
                        and("order","!=","").
                        orderBy("order",true).
                        findAll();
                List<Affix> fileid_affixList = mUserDB.selector(Affix.class).where("attflag", "=", "1").
                        and("downstatus", "!=", D_FileStatus.DF_DONE).
                        and("order","=","").
                        orderBy("fileunid",true).
                        findAll();
                // Either query result may be null, so each one is checked before it is merged.
                if(order_affixList!=null && !order_affixList.isEmpty()){
                    tempAffixList.addAll(order_affixList);

                }
                if(fileid_affixList!=null && !fileid_affixList.isEmpty()){
                    tempAffixList.addAll(fileid_affixList);

                }
            }

            if (tempAffixList!=null&&!tempAffixList.isEmpty()) {

                // Positions are assigned here in the merged order.
                affixList = filterAffixData(tempAffixList,fileStatus);

            }

        } catch (Exception e) {
            // Any failure returns the list as it was before filtering, which is empty unless
            // filtering finished. The result is never null.
            e.printStackTrace();
        }

        return affixList;
    }

    /**
     * 重置未完成附件的下载状态，并记录附件在集合中的位置
     * @param tempAffixList 附件集合
     */
    private List<Affix> filterAffixData(List<Affix> tempAffixList, int fileStatus){

        List<Affix> affixes = new ArrayList<>();
        DbManager mUserDB = DBManager.newInstance().getUserDB();
        try {
            for(int i = 0;i< tempAffixList.size();i++){

                Affix affix = tempAffixList.get(i);

                if(fileStatus != 1){
                    // For unfinished rows, any downstatus other than "0" is reset to "0", and only
                    // that column is written to the database.
                    if(!affix.getDownstatus().equals(String.valueOf(0))){
                        affix.setDownstatus(String.valueOf(0));
                        mUserDB.update(affix,"downstatus");
                    }
                    // A saved size above 0 turns on resuming. A non-numeric size throws a
                    // NumberFormatException, which is not caught here; loadAffixData catches it
                    // and returns an empty list.
                    if(Integer.parseInt(affix.getSize()) >0){
                        affix.setContinue(true);
                    }
                }
                // Position is the record's index, which the listener callbacks use to find it
                // again.
                affix.setPosition(i);
                affixes.add(affix);

            }

        } catch (DbException e) {
            e.printStackTrace();
        }


        return affixes;
    }

    /**
     * 判断网络情况
     * @return 返回true表示当前网络下不自动下载
     */
    public boolean filterNetworkType(){
        // The setting is stored per user name and defaults to false when it has not been saved.
        boolean status = (Boolean) Utils.SharedPreferencesUtils.getParam("SETTING_DOWNLOAD_FLAG" + C.USER_NAME, false);
        int networkType = Utils.NetUtils.getNetworkType();
        // Returns true, meaning skip, only when the setting is false and the network type is at
        // least 2. For example, setting false with type 1 gives false, and the download goes
        // ahead.
        return  (!status&&networkType>=2);
    }

    /**
     * 将停止状态的附件存入数据库
     * @param affixList 附件list集合
     */
    public List<Affix> stopAffixStatusToDB(List<Affix> affixList) {
        try {
            DbManager mUserDB = DBManager.newInstance().getUserDB();
            for (Affix affix : affixList) {
                // 正在下载的附件,下载暂停需要改变下载状态
                if (!affix.getDownstatus().equals("1")) {
                    affix.setDownstatus("4");
                    mUserDB.update(affix, "downstatus");
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return affixList;
    }

    /**
     * 文件下载，EMAP请求参数
     *
     * @param data 附件
     * @param start 当前文件已下载的大小
     */
    public String mergeRequestBody(Affix data, long start) {
        String body = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("syscode", U.getEMAPFileDownReqParams().getAppCode());
            // The key joins dbname, servername and fileid with no separator.
            obj.put("filekey", data.getDbname() + data.getServername() + data.getFileid());//文件唯一标识
            obj.put("atturl", data.getAffixurl());
            obj.put("md5", data.getMd5());
            obj.put("filename", data.getFilename());
            obj.put("startpos", start + "");
            // endpos is always sent as "0" together with the startpos offset.
            obj.put("endpos", "0");
            // Wraps the JSON in the EMAP envelope with encryption switched on. If building the
            // JSON fails, the method returns an empty string.
            body = CRAPIAgent.getInstance(mContext).postEMAPString().
                    setSysApicode(U.getEMAPFileDownReqParams().getApiCode()).
                    setSysApiversion(U.getEMAPFileDownReqParams().getApiVersion()).
                    setSysAppcode(U.getEMAPFileDownReqParams().getAppCode()).
                    setSysToken(U.getEMAPFileDownReqParams().getToken()).
                    setSysIsencrypt(true).
                    addBizReqJSONData(obj).
                    setUpEMAPParam();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * 合并请求参数为对象
     *
     * @param affix 附件
     */
    public D_RequestData mergeRequestData(Affix affix) {

        D_RequestData d_requestData = new D_RequestData();
        d_requestData.setFileName(affix.getFilename());
        //文件标识
        d_requestData.setFileTag(affix.getUnionkey());
        //文件类型（附件文件放在：affixs文件夹里）
        d_requestData.setFileType(mFileType);
        //请求的链接地址
        d_requestData.setDownloadUrl(downloadUrl);
        //是否断点续传
        d_requestData.setContinue(affix.isContinue());
        // The position is copied so that callbacks can map their result back to this record's list
        // index.
        d_requestData.setPosition(affix.getPosition());
        //文件保存后缀（.crc）
        d_requestData.setFileSuffix(mFileSuffix);
        // Builds files dir + "/" + USER_NAME + "/affixs". The same directory is used for both the
        // file and its progress data.
        String filePath = mContext.getFilesDir().getAbsolutePath();
        // files目录 + /账号名/affixs(附件文件放在此文件夹下)
        filePath = filePath + "/" + C.USER_NAME + "/" + mFileType;
        d_requestData.setFilePath(filePath);
        //得到请求进度的文件
        d_requestData.setProgressPath(filePath);
        return d_requestData;
    }
}
