/*
 * Keeps the page stack as layers, each a Container with its own list of pages, and shows only the
 * top page of the top layer. Pushing hides the current top, popping detaches pages and reveals the
 * one below, and popping the last page finishes the activity instead.
 */
package com.fenvoto.youpicandroid.page

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fenvoto.youpicandroid.App

/**
 * Returns null without pushing when no activity or controller is available.
 */
fun pushPage(page: Page) = App.activity?.controller?.pushView(page)

fun popPage() = App.activity?.controller?.popView()

fun popLayer() = App.activity?.controller?.popLayer()

/**
 * The page stack: a Container per layer, a page with animation 1 opens a new layer over the others
 */
class PageController(private val activity: Activity) : FrameLayout(App.context) {
    private val layers = ArrayList<Pair<Container, ArrayList<Page>>>()

    val pages: List<Page> get() = layers.flatMap { it.second }

    private val top: Page? get() = layers.lastOrNull()?.second?.lastOrNull()

    fun pushView(page: Page) {
        top?.apply { onHide(); content.visibility = View.INVISIBLE }
        if (page.animation == 1 || layers.isEmpty()) {
            layers.lastOrNull()?.first?.visibility = View.INVISIBLE
            layers += Pair(Container().also { addView(it) }, ArrayList())
        }
        (page.content.parent as? ViewGroup)?.removeView(page.content)
        layers.last().first.append(page)
        layers.last().second += page
        page.onShow()
        page.onVisible()
    }

    fun popView() {
        // With one page or fewer left, back finishes the activity instead of emptying the stack.
        if (pages.size <= 1) return activity.finish()
        val (container, stack) = layers.last()
        stack.removeAt(stack.size - 1).also { it.onHide(); detach(it, container) }
        if (stack.isEmpty()) removeLayer()
        reveal()
    }

    fun popLayer() {
        if (layers.size <= 1) return activity.finish()
        val (container, stack) = layers.last()
        top?.onHide()
        // Only the top page gets onHide, since pushView already hid the ones below; all are
        // detached, topmost first.
        stack.asReversed().forEach { detach(it, container) }
        removeLayer()
        reveal()
    }

    fun resetStack(page: Page) {
        top?.onHide()
        layers.forEach { (container, stack) -> stack.forEach { it.onDetach() }; container.removeAll() }
        layers.clear()
        removeAllViews()
        pushView(page)
    }

    fun onBack() {
        if (top?.onBack() != true) popView()
    }

    private fun detach(page: Page, container: Container) {
        page.onDetach()
        container.removePage(page)
    }

    private fun removeLayer() = removeView(layers.removeAt(layers.size - 1).first)

    private fun reveal() {
        val (container, stack) = layers.last()
        val page = stack.last()
        container.visibility = View.VISIBLE
        page.content.visibility = View.VISIBLE
        container.activate(page.content)
        page.onShow()
        page.onVisible()
    }
}
