/*
 * Shared ARGB colours and a header colour filter, plus sizes in dp that callers convert with dp(),
 * as HomeHeader does with tabBarHeight.
 */
package com.fenvoto.youpicandroid.style

import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter

const val baseBackground = 0xFFF2F2F2.toInt()
const val barBackground = 0xFFFAFAFA.toInt()
const val borderColor = 0xFFDDDDDD.toInt()
const val courseBorderColor = 0xFFE0E0E0.toInt()
/**
 * Black at alpha 0x66, about 40% opacity. It fits in an Int without toInt, unlike the 0xFF
 * colours.
 */
const val headerOverlayColor = 0x66000000
/**
 * SRC_ATOP draws about 30% black only over pixels that are already opaque, so it darkens without
 * changing transparency.
 */
val headerFilter: ColorFilter = PorterDuffColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP)

const val blueColor = 0xFF1E88E5.toInt()
const val linkColor = 0xFF2B7BC9.toInt()
const val favColor = 0xFFE8405C.toInt()
const val repicColor = 0xFF43B581.toInt()
const val goldColor = 0xFFF5B700.toInt()
const val crownColor = 0xFFF2C230.toInt()
const val rightColor = 0xFF5CB85C.toInt()
const val wrongColor = 0xFFD9534F.toInt()
const val fbColor = 0xFF3B5998.toInt()
const val googleColor = 0xFFDB4437.toInt()
const val twitterColor = 0xFF1DA1F2.toInt()

const val actionBarHeight = 56f
const val barHeight = 48f
const val tabBarHeight = 48f
const val statsHeaderBarHeight = 48f
const val commentHeight = 48f
const val messageHeight = 56f
const val sidebarWidth = 320f
const val defaultDialogWidth = 350f
const val uploadImagePreviewHeight = 240f
