package com.fenvoto.youpicandroid.model

import com.fenvoto.youpicandroid.util.Signal

/**
 * Callback that pushes non-null values into signal and ignores errors; signal must be assigned
 * before the first invoke.
 */
internal class NetworkSignalUpdater<T>: (T?, Throwable?) -> Unit {
    lateinit var signal: Signal<T>

    override fun invoke(value: T?, error: Throwable?) {
        if (value != null)
            signal.update(value)
    }
}
