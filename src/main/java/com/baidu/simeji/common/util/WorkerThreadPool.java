/*
 * Runs tasks on at most four background threads, taken from a priority queue. WorkerRunnable
 * orders first by its priority flag and then by a sequence number drawn from a shared counter at
 * submission, so tasks with the same flag run in the order they came. Each submission returns its
 * WorkerRunnable, whose cancel only stops a task that has not begun. getInstance creates the one
 * pool lazily under the class lock.
 */
package com.baidu.simeji.common.util;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's background threads. Priority tasks are taken from the queue before the others, each
 * group in the order it came.
 */
public class WorkerThreadPool implements Executor {
    private static final int THREAD_COUNT = 4;
    private static WorkerThreadPool sInstance;

    private final AtomicLong mSequence = new AtomicLong();
    /**
     * Core and maximum are equal because the pool never grows past core with an unbounded queue.
     * PriorityBlockingQueue needs Comparable elements, and execute wraps every task in a
     * WorkerRunnable.
     */
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT,
            30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());

    private WorkerThreadPool() {
        // Lets even core threads end after 30 seconds idle, so an unused pool holds no threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public static synchronized WorkerThreadPool getInstance() {
        if (sInstance == null) {
            sInstance = new WorkerThreadPool();
        }
        return sInstance;
    }

    @Override
    public void execute(Runnable runnable) {
        execute(runnable, false);
    }

    public WorkerRunnable execute(Runnable runnable, boolean priority) {
        // getAndIncrement gives each task a distinct, rising number even when execute is called
        // from several threads at once.
        WorkerRunnable worker = new WorkerRunnable(runnable, priority, mSequence.getAndIncrement());
        // While fewer than four threads exist, the executor hands the task straight to a new
        // thread, so the queue's ordering only applies once all threads are busy.
        mExecutor.execute(worker);
        return worker;
    }

    public static class WorkerRunnable implements Runnable, Comparable<WorkerRunnable> {
        private final Runnable mRunnable;
        private final boolean mPriority;
        private final long mSequence;
        private volatile boolean mCanceled;

        WorkerRunnable(Runnable runnable, boolean priority, long sequence) {
            mRunnable = runnable;
            mPriority = priority;
            mSequence = sequence;
        }

        /**
         * A canceled task that has not yet begun is skipped.
         */
        public void cancel() {
            mCanceled = true;
        }

        @Override
        public void run() {
            // The volatile flag is read only at start; a cancel after this point does not stop the
            // task.
            if (!mCanceled) {
                mRunnable.run();
            }
        }

        @Override
        public int compareTo(WorkerRunnable other) {
            // Example: a normal task with sequence 1 and a priority task with sequence 5 give the
            // priority task first; two normal tasks with sequences 2 and 3 run 2 first.
            if (mPriority != other.mPriority) {
                return mPriority ? -1 : 1;
            }
            return Long.compare(mSequence, other.mSequence);
        }
    }
}
