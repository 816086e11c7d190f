/*
 * Builds a full-screen page for one image, either paged through a flow or shown alone in a
 * zoomable view. Two signals tie it together: imageId holds the current id, and image holds the
 * loaded response that the top and bottom bars read. Only while the page is shown, each imageId
 * value is loaded through the model and pushed into image. The pager changes imageId as the user
 * swipes. Saving writes only an id, and restoring rebuilds with no flow.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.util.Pager
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.Subscription
import com.fenvoto.youpicandroid.util.openModal
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.ZoomImageView
import com.fenvoto.youpicandroid.view.list.FlowPager

object ImagePage : Page.Type() {
    /**
     * If flow is null or does not contain id (position below zero), the page falls back to a
     * single zoomable image.
     */
    fun withId(id: Long, flow: Flow?): Page {
        val imageId = Signal(id)
        val image = Signal<ImageResponse>()

        val top = detailTopBar(image) {
            openModal("Photo information") { sidebar(imageId, image) }
        }

        val bottom = detailBottomBar(image) {
            // imageId.value is read when the modal opens, so comments follow the pager's current
            // item.
            openModal(string(R.string.comments)) { commentFlow(imageId.value, ResourceType.Image) }
        }

        val autoHide = autoHideHud(top, bottom)

        val contents = FrameLayout(App.context)
        contents.setBackgroundColor(Color.BLACK)

        val position = findPosition(flow, id)
        // Page through the flow when the image is part of it, otherwise show the single image
        if(flow != null && position >= 0) {
            val pager = Pager(null)
            contents.addView(pager)
            pager.adapter = FlowPager(flow, renderer(autoHide))
            // Passing false jumps straight to the item without a smooth scroll. The listener is
            // added afterwards, and imageId already holds id.
            pager.setCurrentItem(position, false)
            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    // When no id is found for the position, the previous id stays.
                    getImageId(flow, position)?.let { imageId.update(it) }
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

            })
        } else {
            contents.v(ZoomImageView(image, ImageSize.large, autoHide, { popPage() }), MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER)
        }

        // FrameLayout draws children in insertion order, so the bars are added last to sit above
        // the image.
        contents.v(top, MATCH_PARENT, WRAP_CONTENT, Gravity.TOP)
        contents.v(bottom, MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM)

        return object : Page(this, contents, true) {
            override val animation = 1
            override val contentTint get() = 1
            override fun store(parcel: Parcel) = parcel.writeLong(id)

            private var subscription: Subscription? = null

            override fun onShow() {
                super.onShow()
                // Each new imageId value starts a load, and its result replaces image.
                subscription = imageId.then { App.model.resource.image(it) }.subscribe {
                    image.update(it)
                }
            }

            override fun onHide() {
                super.onHide()
                // Releasing here stops loads while hidden. The next onShow subscribes again.
                subscription?.release()
                subscription = null
            }
        }
    }

    /**
     * The flow is not stored, so a restored page shows the saved id as a single image.
     */
    override fun build(parcel: Parcel) = withId(parcel.readLong(), null)
}
