/*
 * The relation to a user, holding only whether they are followed.
 */
package com.fenvoto.youpicandroid.model

data class UserContext(val following: Boolean)
