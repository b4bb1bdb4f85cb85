/*
 * Registers this device with the server over the shared client channel and returns the device
 * token the server assigns. A request is built from the device code, fixed device and push types
 * and the SDK level, tagged with a fresh sequence number, and sent. The call then blocks until a
 * reply arrives or the wait ends. The last non-null device code is remembered, so later calls with
 * null reuse it.
 */
package com.velnevik.mpc2.ext;

import com.velnevik.mpc2.core.IResultCollector;
import com.velnevik.mpc2.core.impl.Mpc2ExtContext;
import com.velnevik.mpc2.exception.ClientException;
import com.velnevik.mpc2.netty.protocol.Mpc2Protocol;
import com.velnevik.mpc2.util.SequenceMaker;

public class DeviceRegister extends Mpc2ExtContext {
	private String oldDeviceCode;
	/**
	 * 用户远程注册，需要较长耗时，请务必使用异步线程访问此方法
	 * @throws com.velnevik.mpc2.exception.ClientException
	 */
	public String deviceRegister(String deviceCode) throws ClientException {
		// A null code reuses the remembered one, which stays null until some call has passed a
		// non-null code.
		if(deviceCode == null){
			deviceCode = oldDeviceCode;
		}else{
			if(!deviceCode.equals(oldDeviceCode)){
				oldDeviceCode = deviceCode;
			}
		}
		Mpc2Protocol.DeviceRegisterRequest.Builder deviceRegReqBuilder = Mpc2Protocol.DeviceRegisterRequest.newBuilder();
		deviceRegReqBuilder.setDeviceType("android");
		deviceRegReqBuilder.setDeviceCode(deviceCode);
		deviceRegReqBuilder.setPushType("mpc");
		deviceRegReqBuilder.setOs(String.valueOf(android.os.Build.VERSION.SDK_INT));
		Mpc2Protocol.Request.Builder requestBuilder = Mpc2Protocol.Request.newBuilder();
		requestBuilder.setDeviceRegisterRequest(deviceRegReqBuilder);
		Mpc2Protocol.Message.Builder messageBuilder = Mpc2Protocol.Message.newBuilder();
		messageBuilder.setRequest(requestBuilder);
		messageBuilder.setType(Mpc2Protocol.MSG.Device_Register_Request);
		messageBuilder.setSequence(SequenceMaker.next());
		IResultCollector collector = super.sendForResult(messageBuilder.build());
		// Blocks for up to the waiting time; a null result means no reply arrived, and the
		// collector's exception for that wait is thrown instead.
		Mpc2Protocol.Message message = collector.getResult(getWaitingTimer());
		if (message == null) {
			throw collector.getException(getWaitingTimer());
		}
		return message.getResponse().getDeviceRegisterResponse().getDeviceToken();
	}
	/**
	 * Reads the SDK level by reflection and falls back to the older SDK field; returns 0 if both
	 * reads fail.
	 */
	private int getAndroidSDKVersion() {
		int version = 0;
		Class<android.os.Build.VERSION> clazz = android.os.Build.VERSION.class;
		try {
			version = clazz.getDeclaredField("SDK_INT").getInt(null);
		} catch (Exception e) {
			try {
				version = clazz.getDeclaredField("SDK").getInt(null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

		return version;
	}
}
