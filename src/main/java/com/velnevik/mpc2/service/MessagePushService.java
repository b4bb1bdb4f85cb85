/*
 * Runs the push connection as an Android service. Each start command takes the server host and
 * port from the intent or from the encrypted preference cache. It restarts the worker thread when
 * the server changed or the worker ended, and it sets a one-shot alarm that re-sends the same
 * intent 30 seconds later. The worker connects, registers the device for a token, starts the
 * keep-alive and subscribes to notifications. Each notification becomes a broadcast intent on a
 * queue, sent at most NotifyLimit per second. Messages for apps that have not registered through
 * the binder are cached and replayed when those apps register.
 */
package com.velnevik.mpc2.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.velnevik.mpc2.core.IMpc2Client;
import com.velnevik.mpc2.core.impl.Mpc2Client;
import com.velnevik.mpc2.ext.DeviceRegister;
import com.velnevik.mpc2.ext.Keeper;
import com.velnevik.mpc2.ext.NotifyIndicationPush;
import com.velnevik.mpc2.service.aidl.IMessagePushManager;
import com.velnevik.mpc2.util.CipherUtil;
import com.velnevik.mpc2.util.DevBaseInfo;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessagePushService extends Service implements NotifyIndicationPush.INotifyIndicationListener {

    private MessagePushRunnable messagePushRunnable;
    private static final String MPC2_HOST = "xmppHost";
    private static final String MPC2_PORT = "xmppPort";
    private static final String MPC2_SP = "mpc2";
    public static final String ACTION_MPC2_PUSH_MESSAGE = "com.velnevik.intent.action.mpc2.MESSAGE";
    /**
     * True while a broadcastNotify pass drains the queue, so a new notification only enqueues
     * instead of starting a second pass.
     */
    private boolean sendingNotify = false;

    /**
     * Broadcast intents waiting to be sent; filled by fireNotifyIndication and drained by
     * broadcastNotify.
     */
    private ConcurrentLinkedQueue<Intent> queue = new ConcurrentLinkedQueue<Intent>();
    /**
     * Server that the current worker was started with; each start command compares against it to
     * decide whether to restart.
     */
    private String host;
    private int port;
    /**
     * Alarm that re-sends the start intent; cancelled before a restart and in onDestroy.
     */
    private PendingIntent pendingIntent;
    private ServiceHandler mServicehandler;

    /**
     * velnevik.push.permission.
     * 该字符串与各自项目的appcode拼接形成接收广播需要的权限。
     */
    public static final String SUFFIX_OF_PUSH_PERMISSION = "velnevik.push.permission.";


    /**
     * Binder for client apps. register marks an app code as listening in preferences and replays
     * its cached messages. unregister clears that mark. getDeviceToken can block until the worker
     * holds a token.
     */
    private final IMessagePushManager.Stub mBinder = new IMessagePushManager.Stub() {

        public String register(String appCode) throws RemoteException {
            SharedPreferences sp = getApplicationContext().getSharedPreferences("mpc2", Context.MODE_PRIVATE);
            sp.edit().putBoolean(appCode, true).commit();
            fireCachedNotification(appCode);
            return appCode;
        }

        public void unregister(String appCode) throws RemoteException {
            SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences("mpc2", Context.MODE_PRIVATE).edit();
            edit.putBoolean(appCode, false).commit();
        }

        public String getDeviceToken() throws RemoteException {
            String deviceToken = null;
            // Returns null at once when no worker is running.
            if (messagePushRunnable != null && !messagePushRunnable.isDone()) {
                deviceToken = messagePushRunnable.getDeviceToken();
            }
            return deviceToken;
        }
    };

    private boolean isSingleProject(Context context) {
        return context.getSharedPreferences("mpc2", Context.MODE_PRIVATE).getBoolean("singleProject", false);
    }

    @Override
    public void onCreate() {
        // The handler only re-posts itself on the main looper, the first time after 10 s and then
        // every 30 s.
        mServicehandler = new ServiceHandler(getMainLooper());
        mServicehandler.sendEmptyMessageDelayed(0, 10 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String host = intent.getStringExtra(MPC2_HOST);
        int port = intent.getIntExtra(MPC2_PORT, 0);

        SharedPreferences sp = getApplicationContext().getSharedPreferences(MPC2_SP, Context.MODE_PRIVATE);

        // If either value is missing, the cached pair is used; when decryption fails, both cached
        // values are read again as plain text.
        if (host == null || port == 0) {//外部没有指定参数，则从缓存里面取
            try {
                host = CipherUtil.decrypt("mpc", sp.getString(MPC2_HOST, null));
                port = Integer.parseInt(CipherUtil.decrypt("mpc", sp.getString(MPC2_PORT, "0")));
            } catch (Exception e) {
                //解密失败时按未加密的缓存值读取
                host = sp.getString(MPC2_HOST, null);
                port = Integer.parseInt(sp.getString(MPC2_PORT, "0"));
            }

            // With nothing cached either, this start is stopped and the service does not ask to be
            // restarted.
            if (host == null || port == 0) { //如果外部没有指定，并且缓存里面也没有，则直接终止当前Service
                stopSelf(startId);
                return START_NOT_STICKY;
            }
        }

        // Restarts when the host or port differs or the worker has ended; otherwise only the alarm
        // below is renewed.
        if (!TextUtils.equals(this.host, host) || this.port != port
                || messagePushRunnable == null || messagePushRunnable.isDone()) {//后台服务器发生改变，或线程已结束
            if (pendingIntent != null) {
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                am.cancel(pendingIntent);
                pendingIntent = null;
            }

            // stopThread also disconnects and shuts down the shared default client, so the new
            // worker connects afresh.
            if (messagePushRunnable != null && !messagePushRunnable.isDone()) {//释放线程任务
                messagePushRunnable.stopThread();
                messagePushRunnable = null;
            }

            // The cache is written before the worker starts, so a later intent without extras
            // reuses this server.
            try {
                sp.edit().putString(MPC2_HOST, CipherUtil.encrypt("mpc", host)).
                        putString(MPC2_PORT, CipherUtil.encrypt("mpc", String.valueOf(port))).commit();
            } catch (Exception e) {
                //加密失败时直接保存明文
                sp.edit().putString(MPC2_HOST, host).putString(MPC2_PORT, String.valueOf(port)).commit();
            }
            this.host = host;
            this.port = port;

            messagePushRunnable = new MessagePushRunnable(getApplicationContext(), host, port);
            messagePushRunnable.startThread();

        }//else: 后台服务器没有变化，且线程已开启，则直接返回就行了。

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Every start command sets a new 30 s alarm that re-sends this intent, so commands keep
        // arriving and an ended worker gets restarted.
        pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 30 * 1000, pendingIntent);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (pendingIntent != null) {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            pendingIntent = null;
        }
        if (messagePushRunnable != null && !messagePushRunnable.isDone()) {
            messagePushRunnable.stopThread();
        }
        mServicehandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    @Override
    public void onNotifyIndicationReceived(String appCode, String userCode, String content, long sendTime) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences(MPC2_SP, Context.MODE_PRIVATE);
        fireNotifyIndication(appCode, userCode, content, sendTime);
    }

    /**
     * Synchronized because it is called both from the notification thread and from binder calls
     * replaying the cache. In single-project mode the action gets the package name appended, so
     * the broadcast stays within this app's own action.
     */
    private synchronized void fireNotifyIndication(String appCode, String userCode, String content, long sendTime) {
        Intent intent = null;
        if (isSingleProject(getApplicationContext())) {
            intent = new Intent(ACTION_MPC2_PUSH_MESSAGE + "." + getApplicationContext().getPackageName());
        } else {
            intent = new Intent(ACTION_MPC2_PUSH_MESSAGE);
        }
        intent.putExtra("appCode", appCode);
        intent.putExtra("userCode", userCode);
        intent.putExtra("content", content);
        intent.putExtra("sendTime", sendTime);

        if (queue.add(intent)) {
            broadcastNotify();
        }
    }

    /**
     * The optional flag marks a follow-up pass that must run even though sendingNotify is already
     * set.
     */
    private void broadcastNotify(boolean... resched) {
        boolean _resched = false;
        if (resched.length > 0) {
            _resched = resched[0];
        }
        if (sendingNotify && !_resched) {
            return;
        }
        sendingNotify = true;
        SharedPreferences sp = getApplicationContext().getSharedPreferences(MPC2_SP, Context.MODE_PRIVATE);
        int notifylimit = sp.getInt("NotifyLimit", 3);
        // A stored limit of zero or below falls back to 3.
        notifylimit = notifylimit <= 0 ? 3 : notifylimit;
        int send = 1;

        long time = System.currentTimeMillis();

        // Each pass spins for one second; e.g. with limit 3 and 5 queued intents, 3 are sent and
        // the other 2 wait for the next pass.
        while (System.currentTimeMillis() - time < 1000) {//每1秒钟之内，只允许最多广播notifylimit条
            if (queue.isEmpty() || send > notifylimit) {
                continue;
            }
            Intent intent = queue.poll();//已在上面保证queue非空

            //如果不是单项目模式，则做一次过滤
            if (!isSingleProject(getApplicationContext())
                    && !sp.getBoolean(intent.getStringExtra("appCode"), false)) {//该APP没有注册监听
                Mpc2MessageCache.Mpc2Message mpc2Message = new Mpc2MessageCache.Mpc2Message(intent.getStringExtra("appCode")
                        , intent.getStringExtra("userCode"), intent.getStringExtra("content"), intent.getLongExtra("sendTime", 0));
                Mpc2MessageCache.save(getApplicationContext(), mpc2Message);
                continue;
            }

            if (send > notifylimit) {
                continue;
            }

            // Only receivers holding the permission made from the suffix plus the app code receive
            // it.
            sendBroadcast(intent, SUFFIX_OF_PUSH_PERMISSION + intent.getStringExtra("appCode"));
            send++;
        }

        // Leftover intents start another one-second pass by recursion; sendingNotify is cleared
        // only once the queue is empty.
        if (!queue.isEmpty()) {//如果没有广播完毕队列中的消息，则有可能广播次数超过阀值，此处作延迟广播操作
            broadcastNotify(true);
        } else {
            sendingNotify = false;
        }
    }

    /**
     * Worker for one connect-and-register run. done starts true so that startThread launches it,
     * and stopThread tears down the shared client.
     */
    private class MessagePushRunnable implements Runnable {

        private Context context;
        private boolean done;
        private String host;
        private int port;
        private Thread thread;
        private String deviceToken;
        private static final String MPC2_PROP = "mpc2.prop";
        private static final String DEVICE_TOKEN = "deviceToken";
        private static final String DEVICE_CODE = "deviceCode";

        public MessagePushRunnable(Context context, String host, int port) {
            this.context = context;
            this.host = host;
            this.port = port;
            this.done = true;
        }

        public boolean isDone() {
            return done;
        }

        public void startThread() {
            if (!done)
                return;
            this.done = false;
            if (thread == null || !thread.isAlive()) {
                thread = new Thread(this);
                thread.start();
            }
        }

        public void stopThread() {
            if (done)
                return;
            IMpc2Client client = Mpc2Client.forDefault();
            if (client.isConnected()) {
                client.disconnect();
            }

            client.shutdown();
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
                thread = null;
            }

            done = true;

        }

        public String getDeviceToken() {
            // Loops until a token appears in preferences or the worker is done, in which case it
            // may return null; run calls notifyAll after registering or failing, which ends each
            // wait.
            while (deviceToken == null) { //当远程无法注册时，则会再次注册。有可能会耗费较长时间(消息服务不在线，则客户端尝试多次仍然注册不成功),此处循环阻塞调用者getDeviceToken方法
                synchronized (this) {
                    if ((deviceToken = getCachedDeviceToken()) != null || done) {
                        return deviceToken;
                    }
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }

            }
            return deviceToken;
        }

        public void run() {
            IMpc2Client client = Mpc2Client.forDefault();
            try {
                if (!done) {
                    client.connect(host, port);
                }

                String deviceCode = "";

                // In single-project mode the device id is derived with this app's package name,
                // otherwise with an empty one.
                if (isSingleProject(getApplicationContext())) {
                    deviceCode = DevBaseInfo.getDeviceID(getApplicationContext(), getApplicationContext().getPackageName());
                } else {
                    deviceCode = DevBaseInfo.getDeviceID(getApplicationContext(), "");
                }

                if(!done){
                	DeviceRegister deviceRegister = client.createMpc2ExtClient(DeviceRegister.class);
                    // A registration failure throws to the catch below, which stops the worker and
                    // wakes any waiting token callers.
                    deviceToken = deviceRegister.deviceRegister(deviceCode);
                    saveCachedDeviceToken(deviceToken);
                }
                
                synchronized (this) {
                    //一旦得到了最终的deviceToken，则唤醒原先阻塞的线程
                    notifyAll();
                }

                // These repeated done checks let a stopThread from another thread cut the setup
                // short between steps.
                if (!done) {
                    Keeper keeper = client.createMpc2ExtClient(Keeper.class);
                    keeper.start(MessagePushService.this.getApplicationContext());
                }

                if (!done) {
                    NotifyIndicationPush notify = client.createMpc2ExtClient(NotifyIndicationPush.class);
                    notify.register(MessagePushService.this);
                }
            } catch (Exception e) {
                stopThread();
                synchronized (this) {
                    notifyAll();
                }
            }

        }

        private void saveCachedDeviceToken(String deviceToken) {
            getSharedPreferences(MPC2_SP, Context.MODE_PRIVATE)
                    .edit().putString(DEVICE_TOKEN, deviceToken).commit();
        }

        private String getCachedDeviceToken() {
            String deviceToken = getSharedPreferences(MPC2_SP, Context.MODE_PRIVATE)
                    .getString(DEVICE_TOKEN, null);
            deviceToken = getSharedPreferences(MPC2_SP, Context.MODE_PRIVATE)
                    .getString(DEVICE_TOKEN, null);
            return deviceToken;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(" done=").append(done);
            sb.append(" host=").append(host);
            sb.append(" port=").append(port);
            return sb.toString();
        }
    }


    /**
     * Its only job is to keep a delayed message pending on the main looper while the service
     * lives; onDestroy removes it.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) { // 每30秒重新投递一次消息，保持Handler周期运行
            mServicehandler.sendEmptyMessageDelayed(0, 30 * 1000);
        }
    }

    /**
     * query deletes the rows it returns, so each cached message is replayed once; the app is now
     * marked as registered, so the replay is broadcast.
     */
    private void fireCachedNotification(String appCode) {
        List<Mpc2MessageCache.Mpc2Message> query = Mpc2MessageCache.query(this.getApplicationContext(), appCode, null);
        for (Mpc2MessageCache.Mpc2Message message : query) {
            fireNotifyIndication(message.appCode, message.userCode, message.content, message.sendTime);
        }
    }
}
