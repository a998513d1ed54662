/*
 * Checks the order of the shared WorkerThreadPool's queue while every thread is held. Priority
 * tasks run before normal tasks already waiting, and normal tasks keep their submission order. A
 * priority task canceled while it waits never runs.
 */
package com.baidu.simeji.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WorkerThreadPoolTest {

    @Test
    public void waitingPriorityTasksRunFirstAndCanceledOnesNever() throws Exception {
        // The pool is a singleton, so the test frees every thread it holds before it ends;
        // otherwise later users of the pool would find it full.
        WorkerThreadPool pool = WorkerThreadPool.getInstance();
        // hold all four threads, then free one, which takes the waiting tasks one by one
        CountDownLatch releaseOne = new CountDownLatch(1);
        CountDownLatch releaseRest = new CountDownLatch(1);
        CountDownLatch busy = new CountDownLatch(4);
        for (int i = 0; i < 4; i++) {
            CountDownLatch release = i == 0 ? releaseOne : releaseRest;
            pool.execute(() -> {
                busy.countDown();
                await(release);
            });
        }
        // Only once all four tasks are running do the next submissions have to queue. The order
        // checked below is therefore the queue's, not a race between idle threads.
        assertTrue(busy.await(5, TimeUnit.SECONDS));

        List<String> ran = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(3);
        pool.execute(() -> { ran.add("normal"); done.countDown(); });
        // Executing with true marks a task as priority and returns a handle. Canceling it here,
        // while it still waits, keeps it out of ran.
        pool.execute(() -> ran.add("canceled"), true).cancel();
        pool.execute(() -> { ran.add("priority"); done.countDown(); }, true);
        pool.execute(() -> { ran.add("later"); done.countDown(); });
        // Freeing just one thread makes the three waiting tasks run one after another on it, so
        // ran records the queue's order.
        releaseOne.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        releaseRest.countDown();
        assertEquals(Arrays.asList("priority", "normal", "later"), ran);
    }

    /**
     * Runnable cannot throw InterruptedException, so it is rethrown unchecked.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
