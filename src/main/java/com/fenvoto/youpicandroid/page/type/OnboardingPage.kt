/*
 * Builds the first screen: a full-screen black frame with a CoverFader behind a large logo at the
 * top left and two text buttons at the top right. Explore pushes the main page on its first tab,
 * and Sign in opens the login dialog. The page's show and hide events are passed to the fader.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.layoutParams
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.loginDialog

object OnboardingPage : Page.Type() {
  fun open(): Page {
    // Runs update(3) on the cover/history flow each time the page is opened, before any view
    // exists.
    App.model.flow.forEndpoint("cover/history").update(3)

    val layout = FrameLayout(App.context)

    return object : Page(this, layout) {
      // Created with the page object, so the show and hide overrides below always reach the same
      // fader instance.
      private val fader = CoverFader()

      init {
        layout.layoutParams = layoutParams(MATCH_PARENT, MATCH_PARENT)
        layout.setBackgroundColor(Color.BLACK)

        layout.v(fader, MATCH_PARENT, MATCH_PARENT)

        val logo = ImageView(App.context).apply {
          setImageResource(R.drawable.logo_large)
        }
        layout.v(logo, dp(110f), dp(68f), Gravity.TOP or Gravity.LEFT, 4f)

        val buttons = HBox(16f, 16f)
        layout.v(buttons, WRAP_CONTENT, dp(68f), Gravity.TOP or Gravity.RIGHT)

        val exploreButton = TextView(App.context).apply {
          text = "Explore"
          buttons.v(this)
          setTextColor(Color.WHITE)
          setFontSize(17f)
          setOnClickListener {pushPage(MainPage.open(0))}
        }

        val signInButton = TextView(App.context).apply {
          text = "Sign in"
          buttons.v(this)
          setTextColor(Color.WHITE)
          setFontSize(17f)
          setOnClickListener {loginDialog(1)}
        }
      }

      override fun onShow() {fader.onShow()}
      override fun onHide() {fader.onHide()}
    }
  }

  /**
   * Nothing is written to the parcel, so a restored page is simply opened again.
   */
  override fun build(parcel: Parcel) = open()
}
