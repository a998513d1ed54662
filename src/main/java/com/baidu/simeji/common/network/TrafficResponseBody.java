package com.baidu.simeji.common.network;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * A response body already read into memory, which keeps the content type of the body it replaces
 * and, unlike it, knows its length.
 */
public class TrafficResponseBody extends ResponseBody {
    private final MediaType mContentType;
    private final long mLength;
    private final Buffer mSource;

    /**
     * source() hands back this same buffer each time, so the bytes can be read only once in all;
     * the original body is asked only for its content type.
     */
    public TrafficResponseBody(ResponseBody original, byte[] bytes) {
        mContentType = original.contentType();
        mLength = bytes.length;
        mSource = new Buffer().write(bytes);
    }

    @Override
    public MediaType contentType() {
        return mContentType;
    }

    @Override
    public long contentLength() {
        return mLength;
    }

    @Override
    public BufferedSource source() {
        return mSource;
    }
}
