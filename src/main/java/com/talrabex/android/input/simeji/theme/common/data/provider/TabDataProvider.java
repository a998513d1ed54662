/*
 * Base for paged tab providers whose data is a JSON object fetched from an address plus a page
 * number. Subclasses map refreshData(page) onto refresh(url, page), which installs a fresh
 * HTTP-to-JSON-object fetcher chain and runs it asynchronously. Separately, PreloadRunnable
 * fetches page 1 of a listing and prefetches each entry's preview image into Fresco's disk cache.
 */
package com.talrabex.android.input.simeji.theme.common.data.provider;

import android.content.Context;
import android.net.Uri;

import com.talrabex.android.input.simeji.theme.common.data.converter.ServerJsonConverter;
import com.talrabex.android.input.simeji.theme.common.data.converter.String2JSONObjectConverter;
import com.talrabex.android.input.simeji.theme.common.data.fetcher.DataFetcher;
import com.talrabex.android.input.simeji.theme.common.data.fetcher.HttpFetcher;
import com.baidu.simeji.common.util.WorkerThreadPool;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TabDataProvider extends AbstractDataProvider<JSONObject> {

    /**
     * Tab data is always fetched off the main thread, with results posted back to it.
     */
    public TabDataProvider() {
        setAsync(true);
    }

    protected synchronized static DataFetcher<JSONObject> buildOnlineSkinFetcher(String url, int page) {
        StringBuilder sb = new StringBuilder();
        // The caller's address must end with '?' or '&', since only page=N is appended. For
        // example, a base ending in '?' with page 2 gives '...?page=2'.
        sb.append(url)
                .append("page=").append(page);
        return new String2JSONObjectConverter(new ServerJsonConverter(new HttpFetcher(sb.toString())));
    }

    public void refresh(String url, int page) {
        // The fetcher is replaced before refresh runs, and the async worker reads the fetcher when
        // it runs, so it uses this page. The previous worker has cancel called on it first.
        setFetcher(buildOnlineSkinFetcher(url, page));
        refresh();
    }

    public abstract void refreshData(int page);

    /**
     * Runs on the worker pool. The context is held weakly, so the preload is skipped if that
     * context is gone by then.
     */
    public synchronized static void preload(Context context, String url) {
        WorkerThreadPool.getInstance().execute(new PreloadRunnable(context, url), true);
    }

    public static class PreloadRunnable implements Runnable {
        private WeakReference<Context> mContextRef;
        private String mUrl;

        public PreloadRunnable(Context context, String url) {
            mContextRef = new WeakReference<>(context);
            mUrl = url;
        }

        @Override
        public void run() {
            if (mContextRef.get() != null) {
                Context context = mContextRef.get().getApplicationContext();
                // Always requests page 1. Entries are read from the list key, and entries without
                // apk_preview_img are skipped.
                DataFetcher<JSONObject> fetcher = buildOnlineSkinFetcher(mUrl, 1);
                JSONObject json = fetcher.fetch();
                if (json != null) {
                    JSONArray array = json.optJSONArray("list");
                    if (array != null) {
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject obj = array.optJSONObject(i);
                            if (obj != null && context != null && obj.has("apk_preview_img")) {
                                String previewImg = obj.optString("apk_preview_img", null);
                                Uri uri = Uri.parse(previewImg);
                                // The key is derived from the preview URI by the default cache key
                                // factory and is checked against both disk caches below.
                                CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri));
                                ImagePipelineFactory imagePipelineFactory = ImagePipelineFactory.getInstance();
                                // Only prefetch previews not already in either disk cache
                                if (!imagePipelineFactory.getMainDiskStorageCache().hasKey(cacheKey) &&
                                        !imagePipelineFactory.getSmallImageDiskStorageCache().hasKey(cacheKey)) {
                                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
                                    imagePipeline.prefetchToDiskCache(imageRequest, context);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
