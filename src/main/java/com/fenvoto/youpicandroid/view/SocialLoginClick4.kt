/*
 * Forwards every click to click, which must be assigned before the first click.
 */
package com.fenvoto.youpicandroid.view

import android.view.View

class SocialLoginClick4 : View.OnClickListener {
    lateinit var click: () -> Unit
    override fun onClick(view: View?) = click()
}
