/*
 * Shows a white vertical screen with a back title bar above a list fed from the private
 * me/notifications endpoint and drawn with notificationRenderer.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.AuthType
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.render.notificationRenderer

object NotificationsPage : Page.Type() {
  fun open(): Page {
    val view = VBox().apply {
      setBackgroundColor(Color.WHITE)
      v(backTitleBar(R.string.notifications))
      v(flowView(App.model.flow.forEndpoint("me/notifications", authType = AuthType.private), notificationRenderer))
    }

    return Page(this, view)
  }

  /**
   * Nothing is stored for this page, so rebuilding ignores the parcel and opens a fresh list.
   */
  override fun build(parcel: Parcel) = open()
}
