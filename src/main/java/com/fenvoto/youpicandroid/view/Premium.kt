/*
 * Builds the premium upgrade screens: a fixed table of plans, selectable plan cards, a checkout
 * view that charges through the store's billing, a dialog flow from checkout to a success screen,
 * and a confirmation for existing subscribers. In openPay, a dialog hosts paymentView. When
 * billing reports the purchase as paid, the plan's flag is added to the cached current user, the
 * pay dialog closes, and a success dialog opens whose Continue button resets navigation to the
 * main page. Plan cards share one Signal<Plan>: a click writes the selection, and every card's
 * subscription redraws its highlight from it. Prices are whole hundredths, shown as dollars and
 * cents.
 */
package com.fenvoto.youpicandroid.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import billing.Billing
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.type.MainPage
import com.fenvoto.youpicandroid.style.repicColor
import com.fenvoto.youpicandroid.util.BorderBackground
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.iconFont
import com.fenvoto.youpicandroid.util.layoutParams
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.tryDismiss
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.layout.VBox

/**
 * The three tiers in display order. planView compares the selection to these exact instances by
 * identity, so a selection must hold one of these objects, not an equal copy.
 */
val plans = arrayOf(
        Plan("Free", 0, 0, 0, 0, "", "", arrayOf(
                PlanFeature(Icons.stats, "Feedback and stats"),
                PlanFeature(Icons.premiumLevel, "Level up and get awards"),
                PlanFeature(Icons.globe, "Global exposure"))),
        Plan("Enthusiast", 1, 1, 999, 499, "enthusiast-monthly", "enthusiast-yearly", arrayOf(
                PlanFeature(Icons.premiumCourses, "Access to all basic courses"),
                PlanFeature(Icons.premiumCourses, "Access to all expert courses"),
                PlanFeature(Icons.premiumBlog, "Publish unlimited stories"),
                PlanFeature(Icons.premiumSearch, "Advanced search"))),
        Plan("Premium", 2, 9, 1999, 999, "courses1m", "courses1y", arrayOf(
                PlanFeature(Icons.upload, "Unlimited photo uploads"),
                PlanFeature(Icons.globe, "Increased reach and boosted exposure on your photos"),
                PlanFeature(Icons.premiumCustomers, "Priority to customers and new clients"),
                PlanFeature(Icons.premiumCuration, "Priority curation of your photos"),
                PlanFeature(Icons.premiumLevel, "Get premium awards"),
                PlanFeature(Icons.share, "Social promotions"),
                PlanFeature(Icons.premiumAlbum, "Group your photos in albums"),
                PlanFeature(Icons.premiumVideo, "Unlimited video uploads")))
)

fun openPay(plan: Plan, period: Int) {

    val activity = App.activity
    // Without a current activity no dialog can be created, so openPay silently does nothing.
    if (activity != null) {

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Receives the dialog it will be shown in, so its Continue button can close that dialog;
        // it is only called after a successful payment.
        val paySuccessfulContent = fun(successDialog: Dialog): View {
            val layout = FrameLayout(App.context)

            layout.v(userCover(App.model.resource.coverImage() then { id: Long -> App.model.resource.image(id) }),
                    frameLayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER, dp(0f), dp(0f), dp(0f), dp(0f))) {
                // Multiplying by grey scales each channel to 140/255, darkening the cover beneath
                // the white title.
                setColorFilter(Color.rgb(140, 140, 140), PorterDuff.Mode.MULTIPLY)
                minimumWidth = dp(500f)
                minimumHeight = dp(400f)
            }

            layout.v(TextView(App.context).apply { text = Icons.checkmark },
                    frameLayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER, dp(0f), dp(0f), dp(0f), dp(0f))) {
                typeface = iconFont
                setFontSize(80f)
                setTextColor(repicColor)
            }

            layout.v(TextView(App.context).apply { text = "Welcome to FenvoTo Premium!" },
                    frameLayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL, dp(24f), dp(24f), dp(32f), dp(0f))) {
                setFontSize(24f)
                gravity = Gravity.CENTER_HORIZONTAL
                setTextColor(Color.WHITE)
            }

            layout.v(Button(App.context).apply { text = "Continue" },
                    frameLayoutParams(dp(200f), WRAP_CONTENT, Gravity.CENTER or Gravity.BOTTOM, dp(0f), dp(0f), dp(0f), dp(32f))) {
                setBackgroundColor(Color.rgb(19, 136, 201))
                setTextColor(Color.WHITE)
                setOnClickListener {
                    // The dialog is dismissed first, so it closes even when the activity or
                    // controller below turns out to be null.
                    tryDismiss(successDialog)
                    val activity = App.activity ?: return@setOnClickListener
                    val controller = activity.controller ?: return@setOnClickListener
                    controller.resetStack(MainPage.open(0))
                }
            }

            return layout
        }

        // The lambda only runs later, from the billing callback; at that point the outer dialog
        // already holds this view.
        val contentView = paymentView(plan, period) {

            // Add the bought plan's flag to the cached current user
            val me = App.model.me
            val session = me.auth.currentSession
            if (session != null) {
                val cell = me.model.resource.userCache[session.id]
                if (cell != null) {
                    val current = cell.get()
                    if (current != null) {
                        // OR keeps the flags the user already has and adds this plan's, so
                        // repeating the same plan changes nothing. A missing session, cache cell
                        // or cached value skips the update without error.
                        cell.update(current.copy(status = current.status or plan.userFlag))
                    }
                }
            }

            // This still refers to the outer payment dialog, because the inner dialog below is
            // declared afterwards and shadows the name only from that point.
            tryDismiss(dialog)
            val activity = App.activity ?: return@paymentView

            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(paySuccessfulContent(dialog))
            dialog.show()
        }

        dialog.setContentView(LinearLayout(App.context).apply {

            orientation = LinearLayout.VERTICAL

            minimumWidth = dp(350f)
            setBackgroundColor(Color.WHITE)

            // The close icon dismisses without paying, so onPaid never runs.
            v(backTitleBar(Signal("Upgrade your account"), { tryDismiss(dialog) }, Icons.close, shadow = false))

            v(contentView)

        })

        dialog.show()
    }
}

fun planView(plan: Plan, period: Int, selected: Signal<Plan>): VBox {
    // Period 1 is monthly billing, anything else is yearly
    val isMonthly = period == 1
    val box = VBox(8f, 14f)
    box.layoutParams = layoutParams(MATCH_PARENT, dp(132f))

    val price = if (isMonthly) plan.monthPrice else plan.yearPrice
    // For yearly, yearPrice is a per-month amount and the bill is twelve times it: 499 gives 5988,
    // shown as "$59.88 billed annually".
    val expire = if (isMonthly) plan.monthPrice else plan.yearPrice * 12
    val title = if (isMonthly) "monthly" else "annually"

    box.apply {
        v(TextField().apply { text = plan.name }) {
            color = Color.WHITE
            fontSize = 14f
        }

        v(HBox(3f)) {
            v(TextField().apply { text = "$" }, WRAP_CONTENT, dp(30f)) { color = Color.WHITE; fontSize = 14f }
            // Whole dollars come from integer division: 999 shows "9" here and "99" in the smaller
            // cents field below.
            v(TextField().apply { text = "${price / 100}" }) { color = Color.WHITE; fontSize = 30f }
            // The cents field is skipped for a zero price, so a free plan reads just "$0".
            if (price > 0) v(TextField().apply { text = "${price % 100}" }) { color = Color.WHITE; fontSize = 16f }
        }

        // A total of zero or less reads "Free forever". Otherwise the total is shown in dollars,
        // e.g. 999 monthly gives "$9.99 billed monthly".
        v(TextView(App.context).apply { text = if (expire <= 0) "Free forever" else "$${expire.toFloat() / 100} billed $title" }) {
            setTextColor(Color.WHITE)
            setFontSize(13f)
            gravity = Gravity.CENTER_HORIZONTAL
        }
    }

    selected.subscribeWeak(box) { view, current ->
        if (plan === current) {
            view.setBackgroundDrawable(BorderBackground(Color.argb(50, 255, 255, 255), 0f, 4f))
        } else {
            view.setBackgroundDrawable(null)
        }
    }

    box.setOnClickListener {
        // Writing the shared signal re-runs every card's subscription, which moves the highlight
        // to this card.
        selected.update(plan)
    }

    return box
}

// Checkout of a plan through the store's billing: onPaid runs only once the purchase went through
fun paymentView(plan: Plan, period: Int, onPaid: () -> Unit): View = VBox(16f, 16f).apply {
    val monthly = period == 1
    // This is the same total planView shows as its billed amount, so the card and the checkout
    // agree.
    val price = if (monthly) plan.monthPrice else plan.yearPrice * 12
    v(TextView(App.context).apply { text = "${plan.name}: $${price.toFloat() / 100} billed ${if (monthly) "monthly" else "annually"}" }) {
        setFontSize(16f)
        setTextColor(Color.DKGRAY)
    }
    v(Button(App.context).apply { text = "Pay" }, dp(200f), WRAP_CONTENT) {
        setBackgroundColor(Color.rgb(19, 136, 201))
        setTextColor(Color.WHITE)
        setOnClickListener {
            // The product id is chosen by the same period as the price. On failure a toast is
            // shown and nothing dismisses the dialog, so the user can press Pay again.
            Billing.purchase(if (monthly) plan.monthlyId else plan.yearlyId) { paid ->
                if (paid) onPaid() else toast("The payment did not go through")
            }
        }
    }
}

// What a subscriber sees of the membership; next leaves it
fun subscribedView(next: () -> Unit): View = VBox(16f, 32f).apply {
    setBackgroundColor(Color.WHITE)
    v(TextView(App.context).apply { text = Icons.checkmark }) {
        typeface = iconFont
        setFontSize(80f)
        setTextColor(repicColor)
    }
    v(TextView(App.context).apply { text = "You are a FenvoTo Premium member" }) {
        setFontSize(20f)
        setTextColor(Color.DKGRAY)
    }
    v(Button(App.context).apply { text = "Continue" }, dp(200f), WRAP_CONTENT) {
        setBackgroundColor(Color.rgb(19, 136, 201))
        setTextColor(Color.WHITE)
        // also() assigns next before the listener is attached, so next is initialized before any
        // click can reach onClick.
        setOnClickListener(PremiumContinueClick().also { it.next = next })
    }
}
