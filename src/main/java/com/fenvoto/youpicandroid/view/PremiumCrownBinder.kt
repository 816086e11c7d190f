/*
 * Applies each emitted user to the crown field through updatePremiumCrown.
 */
package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.model.UserResponse

internal object PremiumCrownBinder : (TextField, UserResponse) -> Unit {
	override fun invoke(field: TextField, user: UserResponse) {
		field.updatePremiumCrown(user)
	}
}
