/*
 * Client-side entry point to the push service: it starts and stops the service by action string,
 * keeps settings in the private "mpc2" preferences file, and binds to the service for token calls.
 * In single-project mode the action gets "." plus the app's package name appended, so each app
 * addresses its own service. register, unregister and getDeviceToken each bind, block until the
 * connection delivers the remote interface, make one call and unbind. startMpc2Service saves the
 * context statically for getKeeperTime.
 */
package com.velnevik.mpc2.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;

import com.velnevik.mpc2.service.aidl.IMessagePushManager;
import com.velnevik.mpc2.util.IntentUtil;

public class MessagePushManager {

	private final static String ACTION_MESSAGE_PUSH_SERVICE = "com.velnevik.intent.service.mpc2.MESSAGE_PUSH_SERVICE";

	private final static String MPC2_HOST = "xmppHost";

	private final static String MPC2_PORT = "xmppPort";

	/**
	 * Set only by startMpc2Service; getKeeperTime reads it, so that call has to run first.
	 */
	private static Context context;

	/**
	 * 设置是否是单一项目模式
	 * 
	 * @param context
	 * @param b
	 *            是否启动单一项目
	 * @return 是否设置成功
	 */
	public static boolean setSingleProject(Context context, boolean b) {
		// "mpc2" also holds KeeperTime and NotifyLimit.
		SharedPreferences sp = context.getSharedPreferences("mpc2", Context.MODE_PRIVATE);
		// Returns whether the synchronous commit succeeded; the mode is read again each time an
		// intent is built.
		return sp.edit().putBoolean("singleProject", b).commit();
	}

	/**
	 * 判断是否是单一项目模式，默认是false
	 * 
	 * @param context
	 * @return
	 */
	private static boolean isSingleProject(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mpc2", Context.MODE_PRIVATE);
		return sp.getBoolean("singleProject", false);
	}

	/**
	 * mpc2服务绑定链接
	 * 
	 * @param context
	 * @return
	 */
	private static MyServiceConnection createMyConnection(Context context) {
		MyServiceConnection connection = new MyServiceConnection();
		Intent intent;
		if (isSingleProject(context)) {
			intent = IntentUtil
					.createIntent(
							context,
							new Intent("com.velnevik.intent.service.mpc2.MESSAGE_PUSH_SERVICE"
									+ "." + context.getPackageName()));
			// bound records whether binding started; if it is false, ensureManagerInstance does
			// not wait and the calls return null.
			connection.bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		} else {
			intent = IntentUtil.createIntent(context, new Intent(
					ACTION_MESSAGE_PUSH_SERVICE));
			connection.bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
		return connection;
	}

	/**
	 * 释放mpc2服务
	 * 
	 * @param context
	 * @param connection
	 */
	private static void releaseMyConnection(Context context,
			MyServiceConnection connection) {
		context.unbindService(connection);
	}

	/**
	 * 启动mpc2服务
	 * 
	 * @param context
	 * @param host
	 * @param port
	 */
	public static void startMpc2Service(Context context, String host, int port) {
		MessagePushManager.context = context;
		Intent intent = null;
		if (isSingleProject(context)) {
			intent = IntentUtil
					.createIntent(
							context,
							new Intent("com.velnevik.intent.service.mpc2.MESSAGE_PUSH_SERVICE"
									+ "." + context.getPackageName()));
			// When IntentUtil yields no intent, the bare action intent is used instead.
			if (intent == null) {
				intent = new Intent(
						"com.velnevik.intent.service.mpc2.MESSAGE_PUSH_SERVICE"
								+ "." + context.getPackageName());
			}
		} else {
			intent = IntentUtil.createIntent(context, new Intent(
					ACTION_MESSAGE_PUSH_SERVICE));
			if (intent == null) {
				intent = new Intent(ACTION_MESSAGE_PUSH_SERVICE);
			}
		}
		// Limits the intent to this app's package; host and port travel as extras, and the
		// one-argument overload passes null and 0.
		intent.setPackage(context.getPackageName());
		intent.putExtra(MPC2_HOST, host);
		intent.putExtra(MPC2_PORT, port);
		context.startService(intent);
	}

	/**
	 * 启动mpc2服务
	 * 
	 * @param context
	 */
	public static void startMpc2Service(Context context) {
		startMpc2Service(context, null, 0);
	}

	/**
	 * 设置心跳时间
	 * 
	 * @param context
	 * @param KeeperTime
	 */
	public static void setKeeperTime(Context context, int KeeperTime) {
		SharedPreferences sp = context.getSharedPreferences("mpc2", Context.MODE_PRIVATE);
		sp.edit().putInt("KeeperTime", KeeperTime).commit();
	}

	public static int getKeeperTime() {
		SharedPreferences sp = context.getSharedPreferences("mpc2", Context.MODE_PRIVATE);
		// The heartbeat interval defaults to 60*1000, that is 60000, when none was set.
		return sp.getInt("KeeperTime", 60*1000);
	}

	public static void setNotifyLimit(Context context, int num) {
		SharedPreferences sp = context.getSharedPreferences("mpc2", Context.MODE_PRIVATE);
		sp.edit().putInt("NotifyLimit", num).commit();
	}

	/**
	 * 停止mpc2服务
	 * 
	 * @param context
	 */
	public static void stopMpc2Service(Context context) {
		// A null context does nothing, and errors from stopService are only printed.
		if (context != null) {
			Intent intent = null;
			if (isSingleProject(context)) {
				intent = IntentUtil
						.createIntent(
								context,
								new Intent(
										"com.velnevik.intent.service.mpc2.MESSAGE_PUSH_SERVICE"
												+ "."
												+ context.getPackageName()));
				if (intent == null) {
					intent = new Intent(
							"com.velnevik.intent.service.mpc2.MESSAGE_PUSH_SERVICE"
									+ "." + context.getPackageName());
				}
			} else {
				intent = IntentUtil.createIntent(context, new Intent(
						ACTION_MESSAGE_PUSH_SERVICE));
				if (intent == null) {
					intent = new Intent(ACTION_MESSAGE_PUSH_SERVICE);
				}
			}
			try {
				context.stopService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
	}

	/**
	 * 获取AppToken，用于关联通道<br>
	 * <b>注意：这个方法不能在主线程中调用，否则会阻塞主线程</b>
	 * 
	 * @param context
	 * @return
	 */
	public static String register(Context context) {
		// The connection is released after the call even when register returned null.
		MyServiceConnection connection = createMyConnection(context);
		String appToken = connection.register(context.getPackageName());
		releaseMyConnection(context, connection);
		return appToken;
	}

	/**
	 * 注销并释放AppToken，用于关联通道<br>
	 * <b>注意：这个方法不能在主线程中调用，否则会阻塞主线程</b>
	 * 
	 * @param context
	 */
	public static void unregister(Context context) {
		MyServiceConnection connection = createMyConnection(context);
		connection.unregister(context.getPackageName());
		releaseMyConnection(context, connection);
	}

	/**
	 * 获取设备Token<br>
	 * <b>注意：这个方法不能在主线程中调用，否则会阻塞主线程</b>
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceToken(Context context) {
		MyServiceConnection connection = createMyConnection(context);
		String deviceToken = connection.getDeviceToken();
		releaseMyConnection(context, connection);
		return deviceToken;
	}

	/**
	 * Turns the asynchronous bind callback into a blocking call: onServiceConnected stores the
	 * interface and notifies lock, which wakes a thread waiting in ensureManagerInstance.
	 */
	private static class MyServiceConnection implements ServiceConnection {

		private Object lock = new Object();
		private IMessagePushManager manager;
		/**
		 * Set from the result of bindService before any wait; false means no callback is expected.
		 */
		private boolean bound;

		public void onServiceConnected(ComponentName name, IBinder service) {
			manager = IMessagePushManager.Stub.asInterface(service);
			synchronized (lock) {
				// notify must run while holding lock. Because this callback arrives on the main
				// thread, a main-thread caller waiting for it would never be woken.
				lock.notify();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			manager = null;

		}

		// 阻塞直到服务绑定完成
		private void ensureManagerInstance() {
			synchronized (lock) {
				// The loop re-checks its condition after spurious wakeups and after interruptions,
				// which are swallowed. It exits once the interface is set or when binding never
				// started.
				while (manager == null && bound) {
					try {
						lock.wait();
					} catch (InterruptedException e) {

					}
				}
			}
		}

		public String register(String appCode) {
			ensureManagerInstance();
			// Null here means binding failed; a remote error also returns null.
			if (manager == null) {
				return null;
			}
			try {
				return manager.register(appCode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return null;
		}

		public void unregister(String appCode) {
			ensureManagerInstance();
			if (manager == null) {
				return;
			}
			try {
				manager.unregister(appCode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public String getDeviceToken() {
			ensureManagerInstance();
			if (manager == null) {
				return null;
			}
			try {
				return manager.getDeviceToken();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
