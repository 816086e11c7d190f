/*
 * Sets up process-wide state at startup. It publishes the application context and one Model
 * through the companion object, configures Fresco and UserVoice, and keeps a slot for the live
 * AppActivity, which that activity sets and clears.
 */
package com.fenvoto.youpicandroid

import android.app.Application
import android.content.Context
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.fenvoto.youpicandroid.model.Model
import com.uservoice.uservoicesdk.Config
import com.uservoice.uservoicesdk.UserVoice

class App : Application() {
    companion object {
        /**
         * Assigned first in onCreate. Reading it earlier throws, as with any unset lateinit
         * property.
         */
        lateinit var context: Context
        lateinit var model: Model
        var activity: AppActivity? = null
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
        // Images decode in Java memory: no native pipeline code
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .apply { experiment().setNativeCodeDisabled(true) }
            .build(), null, false)
        UserVoice.init(Config("fenvoto.uservoice.com"), this)
        model = Model()
    }
}
