/*
 * Runs AsyncTask subclasses on a shared thread pool that is built on first use and sized from the
 * CPU count, in place of AsyncTask's default executor. Subclasses start through executeTask, which
 * supplies that pool.
 */
package app.media2;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程.
 */
public abstract class MultiTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    
    private static final int CORE_POOL_SIZE;
    
    public static final int  CPU_COUNT = Runtime.getRuntime().availableProcessors();
    
    private static final int KEEP_ALIVE_SECONDS    = 10;
    
    private static final ThreadFactory THREAD_FACTORY;
    
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE;
    
    private static final int MAX_POOL_SIZE;
    
    static {
        // On a 4-core device this gives 4+1=5 core threads and at most 4+3=7.
        CORE_POOL_SIZE = CPU_COUNT + 1;
        MAX_POOL_SIZE = CPU_COUNT + 3;
        THREAD_FACTORY = new ThreadFactory() {
            
            private final AtomicInteger threadNumber = new AtomicInteger(1);
            
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "AlxMultiTask #" + threadNumber.getAndIncrement());
                // Pool threads run at the lowest priority.
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            }
            
        };
        
        // Bounded at 1024. ThreadPoolExecutor starts threads beyond the core count only once this
        // queue is full, and rejects tasks once both the queue and the pool are at their limits.
        POOL_WORK_QUEUE = new LinkedBlockingQueue<>(1024);
    }
    
    public static Executor THREAD_POOL_EXECUTOR = null;
    
    public static void initThreadPool() {
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);
    }
    
    /**
     * The pool is created on the first call. As with any AsyncTask, each instance can be executed
     * only once.
     */
    public void executeTask(Params... params) {
        if (THREAD_POOL_EXECUTOR == null) {
            initThreadPool();
        }
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
