/*
 * Each click calls action, which must be assigned before the first click.
 */
package com.fenvoto.youpicandroid.page.type

import android.view.View

class SettingsButtonClick2 : View.OnClickListener {
    lateinit var action: () -> Unit
    override fun onClick(view: View) {
        action()
    }
}
