/*
 * Builds the account upgrade screen. A gradient header holds monthly and annual tabs, each a grid
 * of every plan, and below it sits a paged list of the selected plan's features, a row of
 * indicator dots and a buy button. Two signals link the parts: `selectedPlan` rebuilds the feature
 * pager, the dots, the texts and the button whenever a plan is chosen, and `pageIndex` recolours
 * the dots as the feature pager moves. `tabIndex` is read only when the buy button is clicked, to
 * pick the billing period.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Parcel
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.tabs.TabLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.util.BorderBackground
import com.fenvoto.youpicandroid.util.PageAdapter
import com.fenvoto.youpicandroid.util.PageTab
import com.fenvoto.youpicandroid.util.Pager
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.util.viewPager
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.layout.GridLayout
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.openPay
import com.fenvoto.youpicandroid.view.planView
import com.fenvoto.youpicandroid.view.plans

object BuyPage : Page.Type() {
    /**
     * The parcel is ignored, so a restored page is built fresh from the default selection rather
     * than from saved state.
     */
    override fun build(parcel: Parcel) = open()

    fun open(): Page {
        val view = LinearLayout(App.context)
        view.orientation = LinearLayout.VERTICAL
        view.setBackgroundColor(Color.WHITE)
        view.v(backTitleBar(Signal("Upgrade your account"), right = TextView(App.context).apply {
            text = "SKIP"
            setOnClickListener { popPage() }
            setFontSize(15f)
            setTextColor(Color.LTGRAY)
        }, rightMargin = dp(16f)))

        // Shared between the plan pager and the buy button; index 0 means the monthly tab, any
        // other value the annual one.
        val tabIndex = Signal(0)
        // The default selection reads the third plan, so `plans` must hold at least three entries.
        val selectedPlan = Signal(plans[2])

        val pageMargin = dp(16f)

        val header = VBox()
        view.addView(header)
        header.setBackgroundDrawable(GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(Color.rgb(27, 134, 197), Color.rgb(126, 206, 253))
        ))
        val tabs = TabLayout(App.context)
        header.addView(tabs)
        tabs.setTabTextColors(Color.LTGRAY, Color.WHITE)
        tabs.setSelectedTabIndicatorColor(Color.WHITE)
        // Both tabs show the same plans and write to the same `selectedPlan`, so picking a plan in
        // either grid drives one shared feature area; only the month count passed to `planView`
        // differs (1 or 12).
        val planPager = viewPager(arrayOf(PageTab(R.string.monthly) {
            GridLayout(3, 8f).apply {
                plans.forEach { plan ->
                    v(planView(plan, 1, selectedPlan))
                }
            }
        }, PageTab(R.string.annually) {
            GridLayout(3, 8f).apply {
                plans.forEach { plan ->
                    v(planView(plan, 12, selectedPlan))
                }
            }
        }), tabIndex)
        header.addView(planPager, ViewGroup.LayoutParams.MATCH_PARENT, dp(164f))
        // Called after the pager is added to the header, so the tabs are created from the pager's
        // pages and follow its swipes.
        tabs.setupWithViewPager(planPager)
        planPager.setPadding(pageMargin, pageMargin, pageMargin, pageMargin)

        val pageIndex = Signal(0)
        val hbox = HBox(12f)
        val name = TextField()
        name.text = ""
        val description = TextField()
        description.text = ""
        val pager = Pager(pageIndex)

        val contentParams = linearLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            pageMargin, pageMargin, pageMargin, pageMargin
        )
        // The weight lets the feature area take whatever height is left, which keeps the dots and
        // the buy button at the bottom of the screen.
        contentParams.weight = 1f
        val content = FrameLayout(App.context)
        view.addView(content, contentParams)
        val texts = VBox(8f)
        content.addView(texts)
        texts.addView(name)
        name.fontSize = 20f
        texts.addView(description)
        description.fontSize = 14f
        texts.v(pager)

        val dotsFrame = FrameLayout(App.context)
        view.addView(dotsFrame, linearLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, 0, pageMargin
        ))
        dotsFrame.v(hbox, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)

        val b = Button(App.context)
        b.text = ""
        view.addView(b, linearLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            pageMargin, pageMargin, 0, pageMargin
        ))
        b.setBackgroundDrawable(BorderBackground(Color.rgb(72, 168, 223), 0f, 4f))
        b.setTextColor(Color.WHITE)

        // Runs on each plan change and replaces the feature pages, dots, heading and button
        // together, so they always describe the same plan.
        selectedPlan.subscribe { i ->
            pager.adapter = PageAdapter(i.features.map { feature ->
                PageTab(0) {
                    featureView(feature)
                }
            }.toTypedArray())

            // One indicator dot per feature page
            hbox.removeAllViews()
            // One dot is made per feature page, so a page index from `pageIndex` is also the index
            // of its dot in `hbox`.
            i.features.forEach { _ ->
                val dot = View(App.context)
                hbox.addView(dot, dp(8f), dp(8f))
                dot.setBackgroundDrawable(BorderBackground(Color.GRAY, 0f, 4f))
            }

            name.text = "${i.name} Includes"

            // This relies on `index` being the plan's position in `plans`; for example, a plan
            // with index 2 gets "Everything in" followed by the name of `plans[1]`, while the
            // first plan has no predecessor and its description is hidden.
            if (i.index > 0) {
                description.visibility = View.VISIBLE
                val prev = plans[i.index - 1]
                description.text = "Everything in ${prev.name}, and:"
            } else
                description.visibility = View.GONE

            // A plan with no monthly price gets no buy button, and its listener is cleared so the
            // button cannot start a payment for the previous plan.
            if (i.monthPrice > 0) {
                b.visibility = View.VISIBLE
                b.text = "Buy ${i.name}"
                b.setOnClickListener {
                    // The tab is read at click time, so switching tabs after choosing a plan still
                    // buys 1 or 12 months to match the tab shown.
                    openPay(i, if (tabIndex.value == 0) 1 else 12)
                }
            } else {
                b.visibility = View.GONE
                b.setOnClickListener(null)
            }
        }

        // Highlight the dot of the current feature page
        pageIndex.subscribe { i ->
            for (index in 0 until hbox.childCount) {
                // The safe cast skips any child whose background is not a `BorderBackground`.
                val background = hbox.getChildAt(index).background as? BorderBackground
                if (index == i)
                    background?.paint?.color = Color.GRAY
                else
                    background?.paint?.color = Color.LTGRAY

                // The paint colour is changed in place, so the drawable must be invalidated or the
                // dot would keep its old colour on screen.
                background?.invalidateSelf()
            }
        }

        return Page(PremiumPage, view)
    }
}
