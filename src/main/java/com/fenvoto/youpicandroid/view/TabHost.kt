/*
 * Shows one of several pages above a bottom bar of tab icons, with optional badge counters over
 * the icons. Pages are built once and kept, and only the selected page's content is visible except
 * during a switch. Setting currentTab updates the icons, calls onHide and onShow on the pages, and
 * starts a 200 ms slide that computeScroll moves forward each frame until the offset reaches zero.
 * Measure and layout reserve tabHeight at the bottom for the bar that onDraw paints.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.Gravity
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.eventCounter
import com.fenvoto.youpicandroid.style.barBackground
import com.fenvoto.youpicandroid.style.borderColor
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.fastOutSlowInInterpolator
import com.fenvoto.youpicandroid.util.iconFont
import com.fenvoto.youpicandroid.util.v

import kotlin.math.max
import kotlin.math.min

class TabHost(
  val tabs: List<TabItem>,
  currentTab: Int = 0
): ViewGroup(App.context) {

  private val tabHeight = dp(44f)

  private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.FILL
    color = barBackground
  }

  private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.FILL
    color = borderColor
  }

  /**
   * One icon per tab, in tab order; a click selects that index through the currentTab setter.
   */
  private val icons = tabs.mapIndexed { i, t ->
    TextField().apply {
      text = t.icon
      addView(this)
      color = Color.DKGRAY
      gravity = Gravity.CENTER
      font = iconFont
      fontSize = 28f
      setOnClickListener { this@TabHost.currentTab = i }
    }
  }

  /**
   * Indexed like tabs, with null where a tab has no badge signal; counters start gone, and measure
   * and layout skip any that are gone.
   */
  private val badges = tabs.map { t ->
    t.badge?.let { s ->
      eventCounter(s).also { counter ->
        addView(counter)
        counter.isGone = true
      }
    }
  }.toTypedArray()

  private val pages = tabs.map { t ->
    t.page().also { p ->
      p.content.isGone = true
      v(p.content)
    }
  }.toTypedArray()

  private var previousTab = 0
  var currentTab = currentTab
    set(i) {
      // Out-of-range values are clamped, e.g. 7 with 4 pages gives 3; selecting the current tab
      // again does nothing.
      val n = min(pages.size - 1, max(0, i))
      if (field != n) {
        // A switch during a running slide first ends that slide: its outgoing page is hidden and
        // its incoming page gets onVisible.
        if (currentOffset != 0) {
          pages[previousTab].content.isGone = true
          pages[field].onVisible()
        }
        pages[field].onHide()
        pages[n].apply { onShow(); content.isVisible = true }
        icons[field].apply { text = tabs[field].icon; color = Color.DKGRAY }
        icons[n].apply { text = tabs[n].activeIcon; color = Color.BLACK }
        // The new page starts one width to the right when moving to a higher index, and one width
        // to the left otherwise.
        currentOffset = when { n > field -> width; else -> -width }.also {
          startOffset = it
        }
        previousTab = field
        field = n
        animationStart = AnimationUtils.currentAnimationTimeMillis()
        ViewCompat.postInvalidateOnAnimation(this)
        requestLayout()
      }
    }

  private var currentOffset = 0

  private var startOffset = 0

  private var animationStart = 0L

  init {
    // A ViewGroup skips onDraw by default, and the bar is painted there.
    setWillNotDraw(false)
    val p = pages[currentTab]
    p.content.isVisible = true
    p.onShow()
    p.onVisible()
    icons[currentTab].apply { text = tabs[currentTab].activeIcon; color = Color.BLACK }
  }

  fun onShow() {
    pages[currentTab].apply { onShow(); onVisible() }
  }

  fun onHide() {
    pages[currentTab].onHide()
  }

  fun onDetach() {
    pages.forEach { it.onDetach() }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val width = MeasureSpec.getSize(widthMeasureSpec)
    val height = MeasureSpec.getSize(heightMeasureSpec)
    val tabDim = exactMeasure(tabHeight)
    val widthDim = exactMeasure(width)
    val contentDim = exactMeasure(height - tabHeight)
    pages[currentTab].content.measure(widthDim, contentDim)
    if (previousTab != currentTab) {
      pages[previousTab].content.run { if (!isGone) measure(widthDim, contentDim) }
    }
    icons.forEach { it.measure(tabDim, tabDim) }
    badges.forEach {
      it?.run {
        if (!isGone) {
          val badgeDim = exactMeasure(dp(20f))
          measure(badgeDim, badgeDim)
        }
      }
    }
    setMeasuredDimension(width, height)
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    val width = (right - left)
    val height = (bottom - top - tabHeight)
    // The previous page sits one width beside the current one, because compareTo is -1 when its
    // index is lower. E.g. width 1080, switching from tab 0 to tab 2, offset 1080: the current
    // page spans 1080..2160 and the previous one 0..1080.
    pages[currentTab].content.layout(currentOffset, 0, width + currentOffset, height)
    if (previousTab != currentTab) {
      pages[previousTab].content.run {
        if (!isGone) layout(
          currentOffset + previousTab.compareTo(currentTab) * width,
          0,
          width + previousTab.compareTo(currentTab) * width + currentOffset,
          height
        )
      }
    }
    // Slot width is width/tabs.size clamped to between one and two tabHeights; the row of slots is
    // centered, and each icon is centered in its slot. E.g. width 1080, tabHeight 132, 4 tabs:
    // slot 264, x starts at 12, iconOffset 66, and the first icon spans 78..210.
    val wish = width / tabs.size.toFloat()
    val iconWidth = when {
      wish < tabHeight -> tabHeight
      wish > 2 * tabHeight -> 2 * tabHeight
      else -> wish.toInt()
    }
    var x = width / 2 - iconWidth * tabs.size / 2
    val iconOffset = iconWidth / 2 - tabHeight / 2
    icons.forEachIndexed { i, icon ->
      icon.layout(x + iconOffset, height, x + iconOffset + tabHeight, height + tabHeight)
      badges[i]?.run {
        if (!isGone) layout(
          x + iconOffset + tabHeight / 2,
          height + measuredHeight / 8,
          x + iconOffset + tabHeight / 2 + measuredWidth,
          height + measuredHeight / 8 + measuredHeight
        )
      }
      x += iconWidth
    }
  }

  /**
   * Called during drawing; it asks for another animation frame each time until the offset,
   * startOffset times one minus the interpolated progress, reaches zero.
   */
  override fun computeScroll() {
    if (currentOffset != 0) {
      val time = min(200L, AnimationUtils.currentAnimationTimeMillis() - animationStart)
      val transition = fastOutSlowInInterpolator.getInterpolation(time / 200f)
      val n = (startOffset * (1f - transition)).toInt()
      val change = n - currentOffset
      val p1 = pages[currentTab]
      val p2 = pages[previousTab]
      // Both contents shift by the same delta, so they stay one width apart without another layout
      // pass.
      p1.content.offsetLeftAndRight(change)
      p2.content.offsetLeftAndRight(change)
      currentOffset = n
      when(n) {
        // The slide is finished: the incoming page is told it is visible and the outgoing content
        // is hidden.
        0 -> {
          p1.onVisible()
          p2.content.isGone = true
        }
        else -> ViewCompat.postInvalidateOnAnimation(this)
      }
    }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val height = height.toFloat()
    canvas.drawRect(0f, height - tabHeight, width.toFloat(), height, backgroundPaint)
    canvas.drawRect(0f, height - tabHeight, width.toFloat(), height - tabHeight + 1, borderPaint)
  }

  companion object
}
