package com.fenvoto.youpicandroid.view

import android.view.View

class PremiumOpenPaySubscribedViewInlinedVLambda1x1x1: View.OnClickListener {

    lateinit var next: () -> Unit

    override fun onClick(view: View) {
        next()
    }
}
