/*
 * A click listener that runs the next callback assigned to it.
 */
package com.fenvoto.youpicandroid.view

import android.view.View

class PremiumContinueClick: View.OnClickListener {

    /**
     * This must be assigned before the first click, or onClick throws.
     */
    lateinit var next: () -> Unit

    override fun onClick(view: View) {
        next()
    }
}
