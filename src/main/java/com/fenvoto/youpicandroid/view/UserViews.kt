/*
 * Builds profile widgets: a mini header with avatar, name and premium crown, a cover image view
 * and a stat cell. Each view subscribes weakly to its signal through the singleton binders, so it
 * redraws whenever the user or image emits.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.style.barBackground
import com.fenvoto.youpicandroid.style.crownColor
import com.fenvoto.youpicandroid.style.headerFilter
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.iconFont
import com.fenvoto.youpicandroid.util.layoutParams
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.textView
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.layout.VBox

fun profileMiniHeader(
		user: Signal<UserResponse>,
		height: Float,
		color: Int,
		showUnreads: Boolean
): HBox {
	val box = HBox(8f)
	box.layoutParams = layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(height))
	// Header clicks are bound only when showUnreads is set.
	if (showUnreads) user.subscribeWeak(box, MiniHeaderClickBinder)
	// The avatar is a square 12 less than the bar height, e.g. height 48 gives 36dp.
	val avatarSize = dp(height - 12f)
	box.v(UserAvatar(user, ImageSize.small, showUnreads), avatarSize, avatarSize)
	val name = textView(user.map(MiniHeaderName))
	box.addView(name)
	name.setTextColor(color)
	name.setSingleLine()
	name.ellipsize = TextUtils.TruncateAt.END
	name.setFontSize(15f)
	box.v(premiumCrown(user), dp(24f), dp(24f))
	return box
}

/**
 * The crown shows if status has bit 1 or bit 8 set (9 = 8 | 1). Bit 8 picks the premium icon and
 * name, else the learn icon and ENTHUSIAST, e.g. status 1 is visible as ENTHUSIAST.
 */
fun UserResponse.premiumVisible() = status and 9 != 0
fun UserResponse.premiumIcon() = if (status and 8 != 0) Icons.premium else Icons.learn
fun UserResponse.premiumName() = if (status and 8 != 0) "PREMIUM" else "ENTHUSIAST"

fun premiumCrown(user: Signal<UserResponse>?): TextField {
	val field = TextField()
	field.text = Icons.premium
	field.color = crownColor
	field.font = iconFont
	field.fontSize = 13f
	// Hidden until a user is bound, so with a null signal it stays hidden.
	field.visibility = View.GONE
	field.gravity = Gravity.CENTER
	if (user != null) user.subscribeWeak(field, PremiumCrownBinder)
	return field
}

fun TextField.updatePremiumCrown(user: UserResponse) {
	val visibility = if (user.premiumVisible()) View.VISIBLE else View.GONE
	// Writes only on change. The icon is compared by reference, so it matches only the same Icons
	// instance.
	if (this.visibility != visibility) this.visibility = visibility
	val icon = user.premiumIcon()
	if (this.text !== icon) this.text = icon
}

fun userCover(image: Signal<ImageResponse>): SimpleDraweeView {
	val view = SimpleDraweeView(App.context)
	// The bar background color fills the view while loading or when the binder clears the uri.
	view.hierarchy = GenericDraweeHierarchyBuilder(App.context.resources)
			.setPlaceholderImage(ColorDrawable(barBackground)).build()
	view.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
	view.colorFilter = headerFilter
	image.subscribeWeak(view, UserCoverBinder)
	return view
}

fun userStatElement(
		label: String,
		value: Signal<String?>,
		align: Int
): VBox {
	val box = VBox(4f, align = align)
	// Weight 1 makes sibling stat cells in a row share its width equally.
	box.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
	// The value sits above the fixed label and follows the value signal.
	val valueField = textField(value)
	box.addView(valueField)
	valueField.color = Color.DKGRAY
	valueField.fontSize = 20f
	valueField.gravity = Gravity.CENTER
	val labelField = TextField()
	labelField.text = label
	box.addView(labelField)
	labelField.color = Color.GRAY
	labelField.fontSize = 11f
	labelField.gravity = Gravity.CENTER
	return box
}
