// Host stand-in: Android's hidden com.android.internal.util.Predicate, which Fresco 0.10 calls and
// which the SDK 35 that Robolectric runs no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
