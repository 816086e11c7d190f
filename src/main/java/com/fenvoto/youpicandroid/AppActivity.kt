/*
 * Hosts the page stack in a PageController and connects Android callbacks to it and to the shared
 * model. On creation it restores the saved pages from the bundle. With nothing saved, it pushes
 * MainPage when a session exists and OnboardingPage otherwise. On save it writes each page's
 * parceler back. Activity and permission results both reach callbacks registered through
 * resultCallback, each run at most once. Pause, resume and stop are passed on to App.model.
 */
package com.fenvoto.youpicandroid

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.SparseArray
import androidx.appcompat.app.AppCompatActivity
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.page.PageController
import com.fenvoto.youpicandroid.page.PageParceler
import com.fenvoto.youpicandroid.page.type.MainPage
import com.fenvoto.youpicandroid.page.type.OnboardingPage

class AppActivity : AppCompatActivity() {
    var controller: PageController? = null
    private val callbacks = SparseArray<(Int, Intent?) -> Unit>()
    private var nextRequest = 1

    /**
     * Stores cb under a fresh request code and returns that code, which starts at 1 and only
     * grows, e.g. 1 on the first call and 2 on the next. The result only finds cb if the request
     * is started with this code.
     */
    fun resultCallback(cb: (resultCode: Int, data: Intent?) -> Unit): Int {
        callbacks.put(nextRequest, cb)
        return nextRequest++
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.activity = this
        val controller = PageController(this)
        this.controller = controller
        setContentView(controller)
        val pages = savedInstanceState?.getParcelableArrayList<PageParceler>("pages")?.filterNotNull()
        // Null without saved state and empty when nothing was saved; either way a new stack is
        // started.
        if (pages.isNullOrEmpty())
            controller.pushView(if (App.model.auth.currentSession != null) MainPage.open(0) else OnboardingPage.open())
        else pages.forEach { controller.pushView(it.page) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        controller?.let { outState.putParcelableArrayList("pages", ArrayList(it.pages.map(Page::parceler))) }
    }

    override fun onBackPressed() {
        controller?.onBack()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Codes with no registered callback are ignored. Removing the entry before calling it
        // keeps a callback from running twice.
        val cb = callbacks[requestCode] ?: return
        callbacks.remove(requestCode)
        cb(resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grant array counts as refused, as does any single denial. The outcome reaches
        // the callback as RESULT_OK or RESULT_CANCELED with no data.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        onActivityResult(requestCode, if (granted) RESULT_OK else RESULT_CANCELED, null)
    }

    override fun onPause() {
        super.onPause()
        App.model.onSleep()
    }

    override fun onResume() {
        super.onResume()
        // The model starts awake, so only a resume after a pause wakes it
        if (!App.model.awake) App.model.onWake()
    }

    override fun onStop() {
        super.onStop()
        App.model.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared slot only if no other instance has taken it since.
        if (App.activity === this) App.activity = null
    }
}
