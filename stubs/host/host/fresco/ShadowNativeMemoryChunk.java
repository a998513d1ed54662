// Host stand-in (Robolectric shadow): the native memory under Fresco's NativeMemoryChunk. On a phone
// Fresco loads its libmemchunk.so; the JVM can't, so these blocks live on the Java heap. Each block
// is addressed as (block number << 32) + offset, as Fresco adds offsets to the pointer.
package host.fresco;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {
    private static final Map<Long, byte[]> BLOCKS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_BLOCK = new AtomicLong(1);

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static long nativeAllocate(int size) {
        long block = NEXT_BLOCK.getAndIncrement();
        BLOCKS.put(block, new byte[size]);
        return block << 32;
    }

    @Implementation
    protected static void nativeFree(long address) {
        BLOCKS.remove(address >>> 32);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(BLOCKS.get(address >>> 32), (int) address, array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(array, offset, BLOCKS.get(address >>> 32), (int) address, count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        System.arraycopy(BLOCKS.get(from >>> 32), (int) from, BLOCKS.get(to >>> 32), (int) to, count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        return BLOCKS.get(address >>> 32)[(int) address];
    }
}
