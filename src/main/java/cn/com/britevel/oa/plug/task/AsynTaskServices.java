/*
 * Runs queued background tasks one at a time on a single worker thread owned by a lazily created
 * singleton. The worker first builds the fixed task list, sorts it by getOrderSort and opens
 * taskListReady. It then loops: it takes a task from taskQueue and calls onStart and execute,
 * onError if execute throws, and onStop and onDestroy afterwards. The send methods, called from
 * other threads, wait on that latch and then enqueue every listed task whose EventTrim or event
 * type matches the trigger. taskQueue and curAsynTask are shared between the worker and those
 * callers.
 */
package cn.com.britevel.oa.plug.task;

import android.content.Context;

import cn.com.britevel.oa.plug.task.impl.QueryTodoNumberAsyn;
import cn.com.britevel.oa.plug.task.impl.login.QueryEmpInfoAsyn;
import cn.com.britevel.oa.plug.task.impl.mainpage.QuerySkinAsyn;
import cn.com.britevel.oa.plug.task.impl.sync.SyncBusinessDataAsyn;
import cn.com.britevel.oa.plug.task.impl.sync.SyncDepartmentDataAsyn;
import cn.com.britevel.oa.plug.task.impl.sync.SyncEmployeeDataAsyn;
import cn.com.britevel.oa.plug.task.impl.sync.SyncModuleDataAsyn;
import cn.com.britevel.oa.plug.task.impl.sync.SyncPersonDataAsyn;
import cn.com.britevel.oa.plug.task.impl.sync.UploadTodoAsyn;
import cn.com.britevel.oa.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 异步任务后台服务
 */
public class AsynTaskServices implements Runnable {
    private static final String TAG = "AsynTaskServices后台服务";
    public static final boolean IS_OLD = false;

    /**
     * The worker thread reads this when it constructs every task, so init must set it before the
     * first getInstaner call starts that thread.
     */
    private static Context mContext;//上下文
    private static AsynTaskServices instaner;//单例
    private BlockingQueue<IAsynTask> taskQueue = new LinkedBlockingDeque<>();//通用队列
    private boolean isStart = true;//线程是否启动
    private List<IAsynTask> asynTaskList = new ArrayList<>();//异步任务集合
    private IAsynTask curAsynTask = null;//当前执行的异步任务
    /**
     * Count of one; the worker counts it down once the list is filled and sorted, which releases
     * every sender blocked in awaitTaskList.
     */
    private final CountDownLatch taskListReady = new CountDownLatch(1);//任务集合已填充并排序

    private AsynTaskServices() {
    }

    public static void init(Context context) {
        mContext = context;
        getInstaner();
    }

    /**
     * Synchronized so that only one instance and one worker thread are made, since instaner is
     * never reset here.
     */
    public static synchronized AsynTaskServices getInstaner() {
        if (instaner == null) {
            instaner = new AsynTaskServices();
            // The nested getInstaner call re-enters the same lock and returns the instance just
            // assigned, so the new thread runs this object.
            new Thread(getInstaner()).start();
        }
        return instaner;
    }

    /**
     * 停止所有任务
     */
    public void stopALlTask() {
        // Drops pending tasks and calls onStop and onDestroy on the current task from the caller's
        // thread; the worker thread itself is not interrupted.
        taskQueue.clear();
        if (curAsynTask != null) {
            curAsynTask.onStop();
            curAsynTask.onDestroy();
        }
    }

    @Override
    public void run() {
        // asynTaskList is filled on the worker thread. Send calls wait until it is filled and
        // sorted.
        asynTaskList.add(new SyncBusinessDataAsyn(mContext));//业务类数据同步
        asynTaskList.add(new SyncModuleDataAsyn(mContext));//应用模块
        asynTaskList.add(new SyncDepartmentDataAsyn(mContext));//部门数据
        asynTaskList.add(new SyncEmployeeDataAsyn(mContext));//员工数据
        asynTaskList.add(new SyncPersonDataAsyn(mContext));//联系人数据
        asynTaskList.add(new UploadTodoAsyn(mContext));//上传待办
        asynTaskList.add(new QueryTodoNumberAsyn(mContext));//待办查询
        asynTaskList.add(new QueryEmpInfoAsyn(mContext));//查询用户信息

        asynTaskList.add(new QuerySkinAsyn(mContext));//查询皮肤

        // Sorts ascending by getOrderSort; Collections.sort is stable, so equal values keep the
        // add order above. For example, orders 2, 0, 0 give the second task, then the third, then
        // the first.
        Collections.sort(asynTaskList, new Comparator<IAsynTask>() {
            @Override
            public int compare(IAsynTask o1, IAsynTask o2) {
                return o1.getOrderSort() < o2.getOrderSort() ? -1 : (o1.getOrderSort() > o2.getOrderSort() ? 1 : 0);
            }
        });

        // Released only after sorting, so senders never iterate the list while it is still being
        // built or reordered.
        taskListReady.countDown();
        Utils.L.e(TAG, "异步后台执行开始等待：" + asynTaskList.size());
        while (isStart) {
            try {
                // Blocks until a task arrives; an interrupt leaves curAsynTask null, so the loop
                // simply waits again.
                curAsynTask = taskQueue.take();
            } catch (InterruptedException e) {
                curAsynTask = null;
            }
            if (curAsynTask != null) {
                Utils.L.e(TAG, "开始同步" + curAsynTask.getClass().getSimpleName());
                try {
                    curAsynTask.onStart();
                    curAsynTask.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.L.e(TAG, e);
                    curAsynTask.onError(e);
                } finally {
                    // Runs whether execute succeeds or throws, so isStop is true again once the
                    // task ends.
                    curAsynTask.onStop();
                    curAsynTask.onDestroy();
                }
                Utils.L.e(TAG, "结束同步" + curAsynTask.getClass().getSimpleName());
            }
        }
    }

    /**
     * On interrupt it restores the interrupt flag and returns without waiting any longer.
     */
    private void awaitTaskList() {
        try {
            taskListReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 解除锁屏
     */
    public void sendUnLockScreenAsyn() {
        Utils.L.e(TAG, "解除锁屏:sendUnLockScreenAsyn");
        awaitTaskList();
        if (asynTaskList == null || asynTaskList.size() == 0) return;
        try {
            // Enqueues tasks whose trim is 1, 11 or 31; the else-if chain puts each task at most
            // once per call, but repeated calls enqueue the same task objects again.
            for (IAsynTask task : asynTaskList) {
                if (task.getEventTrim() == IAsynTask.EventTrim.LOCK_UN_SCREEN) {//解除锁屏
                    taskQueue.put(task);
                } else if (task.getEventTrim() == IAsynTask.EventTrim.CREATE_MAIN_PAGE_AND_LOCK_UN_SCREEN) {//首页和解除锁屏
                    taskQueue.put(task);
                } else if (task.getEventTrim() == IAsynTask.EventTrim.LOCK_UN_SCREEN_AND_CREATE_MAIN_PAGE_AND_CREATE_DATA_SYN_PAGE) {//锁屏和首次创建首页和数据同步页面
                    taskQueue.put(task);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Utils.L.e(TAG, e);
        }
    }

    /**
     * 首次创建首页
     */
    public void sendMainPageCreateAsyn() {
        Utils.L.e(TAG, "首次创建首页:sendMainPageCreateAsyn");
        awaitTaskList();
        if (asynTaskList == null || asynTaskList.size() == 0) return;
        try {
            // Matches trims 10, 11 and 31, in sorted list order.
            for (IAsynTask task : asynTaskList) {
                if (task.getEventTrim() == IAsynTask.EventTrim.CREATE_MAIN_PAGE) {//首次创建首页
                    taskQueue.put(task);
                } else if (task.getEventTrim() == IAsynTask.EventTrim.CREATE_MAIN_PAGE_AND_LOCK_UN_SCREEN) {//首页和解除锁屏
                    taskQueue.put(task);
                } else if (task.getEventTrim() == IAsynTask.EventTrim.LOCK_UN_SCREEN_AND_CREATE_MAIN_PAGE_AND_CREATE_DATA_SYN_PAGE) {//锁屏和首次创建首页和数据同步页面
                    taskQueue.put(task);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Utils.L.e(TAG, e);
        }
    }

    /**
     * 数据同步页面创建
     */
    public void sendDataSynPageAsyn() {
        Utils.L.e(TAG, "数据同步页面:sendDataSynPageAsyn");
        awaitTaskList();
        if (asynTaskList == null || asynTaskList.size() == 0) return;
        try {
            // Matches trims 20, 30 and 31.
            for (IAsynTask task : asynTaskList) {
                if (task.getEventTrim() == IAsynTask.EventTrim.CREATE_DATA_SYN_PAGE) {//首次创建数据同步页面
                    taskQueue.put(task);
                } else if (task.getEventTrim() == IAsynTask.EventTrim.CREATE_MAIN_PAGE_AND_CREATE_DATA_SYN_PAGE) {
                    taskQueue.put(task);
                } else if (task.getEventTrim() == IAsynTask.EventTrim.LOCK_UN_SCREEN_AND_CREATE_MAIN_PAGE_AND_CREATE_DATA_SYN_PAGE) {
                    taskQueue.put(task);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Utils.L.e(TAG, e);
        }
    }

    /**
     * 登录成功
     */
    public void sendLoginSucessAsyn() {
        Utils.L.e(TAG, "数据同步页面:sendLoginSucessAsyn");
        awaitTaskList();
        if (asynTaskList == null || asynTaskList.size() == 0) return;
        try {
            // Only tasks whose trim is exactly 100 are enqueued; no combined code includes it.
            for (IAsynTask task : asynTaskList) {
                if (task.getEventTrim() == IAsynTask.EventTrim.LOGIN_SUCESS) { //登录成功
                    taskQueue.put(task);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Utils.L.e(TAG, e);
        }
    }


    /**
     * 按任务类型发送异步任务
     *
     * @param eventType 任务类型
     */
    public void sendAsynTaskByEventType(int eventType) {
        Utils.L.e(TAG, "手动发送异步任务:sendAsynTask");
        awaitTaskList();
        if (asynTaskList == null || asynTaskList.size() == 0) return;
        // isStop is false between onStart and onStop, so this rejects the request while any task
        // is executing, whatever its type; after a task ends, curAsynTask still holds it with
        // isStop true.
        if (curAsynTask != null && !curAsynTask.isStop) { //当前任务仍在执行
            Utils.L.e(TAG, "手动发送异步任务:sendAsynTask:" + eventType + "已经存在");
            return;
        }
        try {
            for (IAsynTask task : asynTaskList) {
                // Every listed task with this type is enqueued, in getOrderSort order.
                if (task.getEventType() == eventType) {
                    taskQueue.put(task);
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Utils.L.e(TAG, e);
        }
    }
}
