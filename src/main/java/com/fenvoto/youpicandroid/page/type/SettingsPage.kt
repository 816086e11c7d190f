/*
 * Rebuilds nothing from the parcel; restoring always yields a freshly built page.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel
import android.widget.LinearLayout

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.backTitleBar

object SettingsPage : Page.Type() {
    fun create(): Page {
        val layout = LinearLayout(App.context)
        layout.orientation = LinearLayout.VERTICAL

        layout.v(backTitleBar(R.string.settings))
        layout.v(settingsView())

        return Page(this, layout)
    }

    /**
     * Builds the settings page as one vertical column, a back title bar stacked above the settings
     * view, wrapped in a Page of this type.
     */
    override fun build(parcel: Parcel): Page = create()
}
