/*
 * Weak reference base with a null referent, constructible only by subclasses.
 */
package com.fenvoto.youpicandroid.util

import java.lang.ref.WeakReference

class KeyReference<K, V> protected constructor() : WeakReference<V>(null)
