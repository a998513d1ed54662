/*
 * Base provider that runs a pluggable fetcher and hands its result to every registered observer.
 * In async mode, refresh submits the fetch to a worker pool and setData posts the result to the
 * main looper. In sync mode, the fetch and the notification run on the caller's thread, which must
 * then be the main thread or notifyDataChanged throws. Registering and unregistering observers is
 * also allowed only on the main thread.
 */
package com.talrabex.android.input.simeji.theme.common.data.provider;

import android.os.Handler;
import android.os.Looper;

import com.talrabex.android.input.simeji.theme.common.data.fetcher.DataFetcher;
import com.talrabex.android.input.simeji.theme.common.data.observer.DataObserver;
import com.baidu.simeji.common.util.ThreadUtils;
import com.baidu.simeji.common.util.WorkerThreadPool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractDataProvider<DATA> implements DataProvider<DATA> {
    /**
     * The copy-on-write list lets an observer unregister itself inside onDataChanged without
     * disturbing the loop in notifyDataChanged.
     */
    private final List<DataObserver> mObservers = new CopyOnWriteArrayList<>();
    private DataFetcher<DATA> mFetcher;
    private boolean mAsync;
    private WorkerThreadPool.WorkerRunnable mWorker;
    protected static Handler sHandler = new Handler(Looper.getMainLooper());

    public void setAsync(boolean async) {
        mAsync = async;
    }

    @Override
    public void setFetcher(DataFetcher<DATA> fetcher) {
        mFetcher = fetcher;
    }

    @Override
    public void refresh() {
        // Each new async refresh calls cancel on the previous worker before submitting another.
        // The worker reads mFetcher when it runs, not when it is submitted. A null fetch result is
        // still passed to observers.
        if (mAsync) {
            if (mWorker != null) {
                mWorker.cancel();
            }
            mWorker = WorkerThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (mFetcher != null) {
                        setData(mFetcher.fetch());
                    }
                }
            }, true);
        } else {
            if (mFetcher != null) {
                setData(mFetcher.fetch());
            }
        }
    }

    @Override
    public void registerDataObserver(DataObserver<DATA> observer) {
        checkMainThread();
        mObservers.add(observer);
    }

    @Override
    public void unregisterDataObserver(DataObserver<DATA> observer) {
        checkMainThread();
        mObservers.remove(observer);
    }

    /**
     * Async results move to the main looper through the shared static handler so that
     * checkMainThread passes in notifyDataChanged.
     */
    protected void setData(final DATA data) {
        if (mAsync) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataChanged(data);
                }
            });
        } else {
            notifyDataChanged(data);
        }
    }

    public void notifyDataChanged(final DATA data) {
        checkMainThread();
        for (DataObserver observer : mObservers) {
            observer.onDataChanged(data);
        }
    }

    protected final void checkMainThread() {
        if (!ThreadUtils.isMain()) {
            throw new RuntimeException("Should run on main thread.");
        }
    }
}
