/*
 * Lazily creates and caches two shared executors: a three-thread pool, and a single-thread
 * executor that runs tasks in submission order. The getters are synchronized, so racing first
 * calls still share one instance.
 */
package cn.com.britevel.oa.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：短任务池与单线程池
 */
public class ThreadManager {
    private static ExecutorService shortPool;
    private static ExecutorService singlePool;

    public static synchronized ExecutorService getShortPool() {
        if (shortPool == null) {
            shortPool = Executors.newFixedThreadPool(3);
        }
        return shortPool;
    }

    public static synchronized ExecutorService getSinglePool() {
        if (singlePool == null) {
            singlePool = Executors.newSingleThreadExecutor();
        }
        return singlePool;
    }
}
