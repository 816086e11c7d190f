package com.fenvoto.youpicandroid

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import stub.backend.StubBackend

/** Robolectric as the app's host, with one stub backend per JVM behind the app's backend settings. */
class AppRunner(test: Class<*>) : RobolectricTestRunner(test) {
    companion object {
        /**
         * Runs once per JVM, when the runner class first loads.
         */
        init {
            // Set before any test starts the app, so the app's backend and upload hosts point at
            // the stub.
            System.setProperty("youpic.backend", StubBackend.start(0))
            System.setProperty("youpic.upload", StubBackend.uploadHost)
        }
    }

    // The tests read the same backend the app talks to
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("stub.backend").build()
}
