/*
 * Sends an error report to a remote log service and then ends the process. upLoad starts one
 * thread that builds a crash record, serialises it to JSON, Base64-encodes it and sends it with a
 * generated serial number. It also starts a second thread that ends the process after ten seconds.
 * The request callbacks end the process on success, cancel, error or failure, so whichever event
 * comes first terminates the app.
 */
package cn.com.britevel.oa.utils;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import cn.com.britevel.oa.exception.CrashBean;
import cn.com.britevel.oa.exception.CrashExceptionBean;
import cn.com.britevel.oa.http.BaseRequest;
import cn.com.britevel.oa.old_process.bean.CommunicationItem;

import com.google.gson.Gson;
import com.velnevik.base.network.JqHttpConnector;
import com.velnevik.base.network.JqRequest;
import com.velnevik.base.network.JqRequestAgent;
import com.velnevik.base.network.JqResponse;
import com.velnevik.base.network.xmas.JqXmasRequestAgentFactory;
import com.velnevik.base.network.xmas.JqXmasRequestCallback;
import com.velnevik.base.network.xmas.JqXmasResponseFail;
import com.velnevik.base.network.xmas.JqXmasResponseJsonHandler;
import com.velnevik.base.ui.ProgressMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.iharder.Base64;

public class UpLoadErrorInfo implements JqXmasRequestCallback{
	private Context context;
	private static SimpleDateFormat dateFormat;
	private  JqRequestAgent jqHttpsRequestAgent = null;
	
	/**
	 * Holder class: INSTANCE is created when init first touches LazyUEI, and class loading makes
	 * that creation thread-safe.
	 */
	private static class LazyUEI {
		private static final UpLoadErrorInfo INSTANCE = new UpLoadErrorInfo();
	}
	public static UpLoadErrorInfo init(){
		return LazyUEI.INSTANCE;
	}
	public void upLoad(final String info,final Context context){
		upLoad(info, context, "Crash");
	}
	public void upLoad(final String info, final Context context, final String errorType){
		// Stored on the shared instance because createBean and getJqHttpsRequestAgent read this
		// field rather than a parameter.
		this.context = context;
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Gives this worker thread a Looper. Looper.loop below then blocks, keeping the
				// thread processing messages until the process ends.
				Looper.prepare();
				BaseRequest request = new BaseRequest(U.getXmasUrl(), "mLogService_v1", context.getPackageName());
				List<CrashExceptionBean> beanList = new ArrayList<CrashExceptionBean>();
				beanList.add(createBean(info, errorType));
				CrashBean crashBean = new CrashBean();
				crashBean.setCrashExceptionBean(beanList);
				// Payload chain: a CrashBean holding one record, converted to Gson JSON, then to
				// platform-default bytes, then to a Base64 string under reqData.
				request.addBizParam("reqData", Base64.encodeBytes(new Gson().toJson(crashBean).getBytes()));
				request.addBizParam("orderSN", getESBSNNumber());
				getJqHttpsRequestAgent().setProgressStyle(ProgressMode.none, "");
				getJqHttpsRequestAgent().sendRequest(request, new JqXmasResponseJsonHandler(CommunicationItem.class), false);
				Looper.loop();
			}
		}.start();
		// Watchdog: the exit call sits in finally, so the process ends after the 10-second sleep
		// even if the sleep is interrupted or no callback arrives.
		new Thread(){
			public void run() {
				super.run();
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}finally{
					exitApp("没有请求到网络");
				}
			};
			
		}.start();
	}
	
	private CrashExceptionBean createBean(String info, String errorType){
		CrashExceptionBean excepBean = new CrashExceptionBean();
		excepBean.setErrorType(errorType);
		excepBean.setAppVersion(U.getLocaleVersionName(context));
		excepBean.setOSInfo(Build.VERSION.RELEASE);
		excepBean.setDeviceType("Android");
		excepBean.setDeviceId(C.IMEI);
		excepBean.setAppId(context.getPackageName());
		excepBean.setUsername(C.USER_NAME);
		excepBean.setCreateTime(formatStringTime());
		excepBean.setInfo(info);
		return excepBean;
	}
	
	/**
	 * Creates one shared formatter on first use. The pattern gives 19 characters: year-month-day,
	 * a space, then 24-hour time.
	 */
	public static String formatStringTime() {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
		}
		return dateFormat.format(new Date());
	}
	
	private String getESBSNNumber() {
		String machineIdCode = "0029";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
		String currentTime = dateFormat.format(new Date());
		Random random = new Random();
		int codeNum = 6;
		// nextInt() % 999999 lies in -999998..999998, and abs maps it to 0..999998, padded to six
		// digits, so 42 becomes 000042. The serial is 4 + 14 + 6 = 24 characters.
		String randStr = String.format("%0"+codeNum+"d", Math.abs(random.nextInt() % 999999)) ;
		String sn = machineIdCode + currentTime + randStr;
		return sn;
	}
	
	private JqRequestAgent getJqHttpsRequestAgent() {
		if(jqHttpsRequestAgent == null){
			// Assigns a static field of JqHttpConnector, so the 10000 ms value applies
			// process-wide, not just to this agent.
			JqHttpConnector.SOCKET_OPERATION_TIMEOUT = 10*1000;
			// Created once, with this instance as its callback, so responses arrive at the
			// onRequestTask methods below.
			jqHttpsRequestAgent = JqXmasRequestAgentFactory.getHttpsRequestAgent(context, this);
		}
		return jqHttpsRequestAgent;
	}
	
	private void exitApp(String s){
		// Logs the reason, then kills this process by its own pid.
		L.d("ErrorUpload", s);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}
	@Override
	public void onRequestTaskBefore(JqRequest request) {
		// The only callback that returns without ending the process.
		L.d("ErrorUpload","onRequestTaskBefore");
		
	}
	@Override
	public void onRequestTaskSucceed(JqRequest request, JqResponse response) {
		exitApp("onRequestTaskSucceed");
	}
	@Override
	public void onRequestTaskCanceled(JqRequest request) {
		exitApp("onRequestTaskCanceled");
	}
	@Override
	public void onRequestTaskError(JqRequest request, int errorCode, String exception) {
		exitApp("onRequestTaskError");
	}
	@Override
	public void onRequestTaskFailed(JqRequest request, JqXmasResponseFail response) {
		exitApp("onRequestTaskFailed");
	}
	@Override
	public void onRequestTaskFailed(JqRequest request, JqXmasResponseFail response, boolean reloginSucceed) {
		exitApp("onRequestTaskFailed");
	}
}
