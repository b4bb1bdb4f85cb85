/*
 * Sets up third-party libraries and shared static state when the process starts, and passes
 * instant-messaging events from EventBus to an IMMessageReceive. attachBaseContext initialises
 * RooyeeUI before onCreate runs. onCreate then installs the default EventBus and registers this
 * object on it. It sets up the helper utilities, records the screen size and the main-thread
 * handler, looper, thread and thread id in static fields, and configures Fresco, Glide and
 * logging. It finishes by injecting and configuring the IM SDK. The two onEventMainThread
 * overloads receive the IM events on the main thread.
 */
package cn.com.britevel.oa.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.multidex.MultiDexApplication;

import cn.com.britevel.emap.sdk.utils.CRAPIAgent;
import cn.com.britevel.oa.ActivityLifecycleCallbackImpl;
import cn.com.britevel.oa.BuildConfig;
import cn.com.britevel.oa.R;
import cn.com.britevel.oa.plug.skin.SkinManager;
import cn.com.britevel.oa.plug.task.AsynTaskServices;
import cn.com.britevel.oa.rooyee.IMMessageReceive;
import cn.com.britevel.oa.utils.C;
import cn.com.britevel.oa.utils.MangoU;
import cn.com.britevel.oa.utils.U;
import cn.com.britevel.oa.utils.Utils;

import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lannonix.unicorn.RooyeeConfig;
import com.lannonix.unicorn.RooyeeUI;
import com.lannonix.unicorn.logs.LogConfig;
import com.lannonix.unicorn.logs.RyLog;
import com.lannonix.unicorn.xmpp.interfaces.RyMessageManager;

import de.greenrobot.event.EventBus;

import java.util.HashSet;

import org.xutils.x;

public class BaseApplication extends MultiDexApplication {


    public static final int VERSION_NUM = 2;
    /**
     * Assigned partway through onCreate, so getInstance returns null to anything that runs
     * earlier, such as the RooyeeUI init in attachBaseContext.
     */
    private static BaseApplication sInstance;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, so it always happens before onCreate and before the
        // inject and setRooyeeConfig calls at its end.
        RooyeeUI.getInstance().init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //init event bus
        EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .installDefaultEventBus();

        //receive events via onEventMainThread
        EventBus.getDefault().register(this);

        //init xUtils
        x.Ext.init(this);
        // xUtils is initialised with this application before its debug output is switched off.
        x.Ext.setDebug(false); // 输出debug日志

        //init okHttp Add DNS cache
        MangoU.setOkHttpDns();

        U.initContext(this);

        Utils.init(getApplicationContext());
        // Passes level 5 with tag "mango" when BuildConfig.ISLOG is true, and level 0 otherwise.
        Utils.setDebug(BuildConfig.ISLOG ? 5 : 0, "mango");


        //EMAP request param log env.
        CRAPIAgent.getInstance(this).isLogRequestParams(BuildConfig.ISLOG);


        // The flag is written again on every start.
        SharedPreferences sharedPreferences = getSharedPreferences("mpc2", Context.MODE_PRIVATE);
        // apply() commits the change to memory at once and writes it to disk in the background.
        sharedPreferences.edit().putBoolean("singleProject", true).apply();


        sInstance = this;
        //设置屏幕的长和高
        C.SCREEN_WIDTH = Utils.DisplayUtil.getScreenWidth();
        // These statics in C hold the screen size as measured at startup.
        C.SCREEN_HEIGH = Utils.DisplayUtil.getScreenHeight();

        ActivityLifecycleCallbackImpl.init(this);
        //定制异常处理
        MangoU.initCrashHandler(this);

        //init im message receive
        messageReceive = new IMMessageReceive(this);
        //皮肤初始化
        SkinManager.getInstance().init(this);
        AsynTaskServices.init(this);


        //init main thread handler
        mContext = this;
        // onCreate runs on the main thread, so the no-argument Handler binds to the main looper
        // and currentThread is the main thread. The null and zero checks keep any values already
        // stored.
        if(mMainThreadHandler == null) {
            mMainThreadHandler = new Handler();
        }
        if(mMainThreadLooper == null) {
            mMainThreadLooper = getMainLooper();
        }
        if(mMainThead == null) {
            mMainThead = Thread.currentThread();
        }
        // Process.myTid is the kernel thread id, not the Java Thread.getId value.
        if(mMainTheadId == 0) {
            mMainTheadId = Process.myTid();
        }


        //Fresco 初始化
        Fresco.initialize(this);
        // 图片控件自身的 tag 留给业务使用，Glide 用单独的 tag id
        ViewTarget.setTagId(R.id.glide_tag);


        // RyLog gets log level 0 and null for both mute sets.
        RyLog.init(this, new LogConfig() {
            @Override
            public byte getLogLevel() {
                return 0;
            }

            @Override
            public HashSet<Class<?>> getClassesToMute() {
                return null;
            }

            @Override
            public HashSet<String> getPackagesToMute() {
                return null;
            }
        });

        //init rooyee im sdk
        RooyeeUI.getInstance().inject(this);




        // The configuration is applied only after inject, so it is the last step of startup.
        RooyeeConfig config = new RooyeeConfig
                .Builder()
                .setHideBackButton(true)            // 是否隐藏返回键
                .setShowChatCall(true)               // 是否展示聊天语音和视频按钮
                .setSmackDebuggerEnabled(false)     // 是否打开Smack日志
                .build();
        RooyeeUI.getInstance().setRooyeeConfig(config);
    }

    /**
     * Created in onCreate after register(this), so an event delivered before then meets a null
     * field; both handlers check for that.
     */
    private IMMessageReceive messageReceive;

    /**
     * Points to the same object as sInstance but is assigned later in onCreate.
     */
    private static BaseApplication mContext = null;

    private static Handler mMainThreadHandler = null;

    private static Looper mMainThreadLooper = null;

    private static Thread mMainThead = null;

    private static int mMainTheadId = 0;

    public static final int ENVIRONMENT = cn.com.britevel.oa.BuildConfig.ENVIRONMENT;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    public static BaseApplication getApplication() {
        return mContext;
    }

    /**
     * An instance method that returns the shared static handler.
     */
    public Handler getMainThreadHandler() {
        return mMainThreadHandler;
    }

    public static Looper getMainThreadLooper() {
        return mMainThreadLooper;
    }

    public static Thread getMainThread() {
        return mMainThead;
    }

    public static int getMainThreadId() {
        return mMainTheadId;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread and passed to messageReceive.onReceive.
     */
    public void onEventMainThread(RyMessageManager.RyEventMessageReceived event) {
        if (messageReceive != null) {
            messageReceive.onReceive(event);
        }
    }

    /**
     * Roaming messages go to onRoamingReceive.
     */
    public void onEventMainThread(RyMessageManager.RyEventRoamingMessageReciever event) {
        if (messageReceive != null) {
            messageReceive.onRoamingReceive(event);
        }

    }
}
