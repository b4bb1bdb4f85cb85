/*
 * Submits one download thread to the shared D_ThreadPoolExecutor. If the pool's isOverExecute
 * check for the thread's tag does not pass, it checks again every three seconds until it does.
 * Each wait uses a new one-shot Timer. shutDown sets a flag, and the next check then neither
 * submits the thread nor schedules another wait.
 */
package cn.com.britevel.oa.http.download.presenter;

import cn.com.britevel.oa.http.download.D_ThreadPoolExecutor;
import cn.com.britevel.oa.http.download.bean.DownloadThread;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 等待线程池有空位后再提交下载线程
 */
public class D_ThreadPoolExecutorHelper {
    private static final String TAG = "D_ThreadPoolExecutorHelper";

    private long CHECK_TIME = 3000;
    private DownloadThread downloadThread;
    private boolean isShutDown = false;

    public D_ThreadPoolExecutorHelper(DownloadThread thread) {
        downloadThread = thread;
    }

    public void shutDown(){
        isShutDown = true;
    }

    public D_ThreadPoolExecutorHelper reStartThread(){
        checkStart();
        return this;
    }

    private void checkStart(){
        // A thread whose tag is null is never submitted or retried.
        if (!isShutDown && downloadThread.getTAG()!=null){
            if (D_ThreadPoolExecutor.getInstance().isOverExecute(downloadThread.getTAG())){
                D_ThreadPoolExecutor.getInstance().execute(downloadThread);
            }else {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling from inside the task lets this timer's background thread end,
                        // because each retry creates a new Timer.
                        timer.cancel();
                        checkStart();
                    }
                },CHECK_TIME);
            }
        }
    }
}
