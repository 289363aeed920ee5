/*
 * Static helpers that each build one platform object (a resources loader, a close guard or a
 * delegate-last class loader) or read a cached value for a class, holding no state of their own.
 */
package com.google.android.gms.common.util;

import android.content.res.loader.ResourcesLoader;
import android.util.CloseGuard;

import dalvik.system.DelegateLastClassLoader;

import kotlinx.coroutines.internal.ClassValueCtorCache$cache$1;

public final /* synthetic */ class zzb$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void m_3() {
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ ResourcesLoader m() {
        return new ResourcesLoader();
    }

    public static /* synthetic */ CloseGuard m_2() {
        return new CloseGuard();
    }

    /**
     * The new loader searches str before deferring to parent.
     */
    public static /* synthetic */ DelegateLastClassLoader m(String str, ClassLoader parent) {
        return new DelegateLastClassLoader(str, parent);
    }

    /**
     * The cached value for kClass is returned as is.
     */
    public static /* synthetic */ Object m(ClassValueCtorCache$cache$1 cache, Class kClass) {
        Object obj = cache.get(kClass);
        return obj;
    }
}
