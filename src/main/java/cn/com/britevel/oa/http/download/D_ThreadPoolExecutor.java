/*
 * Runs download tasks on one shared pool and tracks the running ones by each task's TAG. Tasks
 * wait in a static unbounded queue. beforeExecute records a task in the static threads map as it
 * starts, and afterExecute removes it when it ends, so the queue plus the map hold every
 * unfinished task. The query and stop methods read these two collections to tell whether a TAG is
 * pending or done, and to stop one task or all of them.
 */
package cn.com.britevel.oa.http.download;

import cn.com.britevel.oa.http.download.bean.DownloadThread;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class D_ThreadPoolExecutor extends ThreadPoolExecutor {

    private static final String TAG = "D_ThreadPoolExecutor";

    /**
     * Created lazily by getInstance and then reused, so every caller shares the same queue, map
     * and worker threads.
     */
    private static D_ThreadPoolExecutor    downloadPoolExecutor;

    private static final int               CORE_POLL_SIZE    = 2;                              // 线程池维护线程数
    private static final int               MAXIMUM_POOL_SIZE = 5;                              // 线程池维护线程最大数
    private static final long              KEEP_ALIVE_TIME   = 1000;                           // 线程池维护线程所允许的空闲时间

    /**
     * The queue is unbounded, and the pool only adds threads past the core count when the queue
     * refuses a task, which this queue does not do; at most two tasks run at once and the rest
     * wait here.
     */
    private static BlockingQueue<Runnable> workQueue         = new LinkedBlockingQueue<>();    // 线程池所使用的缓存队列

    private static Hashtable<String, Runnable> threads           = new Hashtable<>();           // 正在缓存线程池中运行的线程

    private D_ThreadPoolExecutor(int corePoolSize, int maxiMumPoolSize, long keepAliveTime,
            TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maxiMumPoolSize, keepAliveTime, unit, workQueue);
    }

    public static D_ThreadPoolExecutor getInstance() {
        if (downloadPoolExecutor == null) {
            downloadPoolExecutor = new D_ThreadPoolExecutor(CORE_POLL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, workQueue);
        }
        return downloadPoolExecutor;
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // Every task given to this pool must be a DownloadThread, or this cast throws
        // ClassCastException. Two tasks with the same TAG share one map entry, and the later one
        // replaces the earlier.
        DownloadThread thread = (DownloadThread) r;
        threads.put(thread.getTAG(), r);
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        DownloadThread thread = (DownloadThread) r;
        threads.remove(thread.getTAG());
        releaseThread(thread);
    }

    /**
     * 判断文件是否既不在等待队列中也不在执行中
     *
     * @param tags
     *            下载任务的TAG
     * @return isOver true:不在等待队列也不在执行中 ，isOver false:等待中或正在下载
     */
    public boolean isOverExecute(String tags) {
        // The waiting queue is checked first; a TAG found there returns false at once, without
        // looking at the running map.
        boolean isOver = false;

        // 判断文件是否在等待队列中
        for (Runnable runnable : workQueue) {
            DownloadThread thread = (DownloadThread) runnable;
            if (thread.getTAG().equals(tags)) {
                return isOver;
            }
        }

        // 判断文件是否在执行队列中
        if (threads.get(tags) == null) {
            isOver = true;
        }
        return isOver;
    }

    /**
     * 是否结束下载任务队列及正在运行线程（下载完成的线程会被remove，所以为空。实际正在运行的线程大小为0~MaxSize）
     */
    public boolean isEmpty() {
        // Finished tasks leave the map in afterExecute, so true means nothing is waiting and
        // nothing is running.
        if (workQueue.size() <= 0 && threads.size() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 停止所有线程
     */
    public void removeAllThread() {
        try {
            for (Runnable runnable : workQueue) {
                workQueue.remove(runnable);
            }
            // Iterates over a copy of the keys, so the map can change while tasks are being
            // stopped.
            for (String key : new ArrayList<>(threads.keySet())) {
                DownloadThread d = (DownloadThread) threads.get(key);
                if (d != null) {
                    d.shutDown();
                    d.interrupt();

                    releaseThread(d);
                }
            }
            workQueue.clear();
            threads.clear();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 根据TAG停止对应的线程运行
     *
     * @param TAG
     *            下载任务的TAG
     * @return true：停止成功，false：停止失败
     */
    public boolean stopByTAG(String TAG) {
        // Only running tasks are found here; a task still waiting in the queue is not stopped, and
        // false is returned.
        boolean isStopSuccess = false;
        if (threads.get(TAG) != null) {
            DownloadThread d = (DownloadThread) threads.get(TAG);
            d.stopRun();
            isStopSuccess = true;
        }
        return isStopSuccess;
    }

    private void releaseThread(DownloadThread Thread) {
    }
}
