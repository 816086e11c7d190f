/*
 * Exception type carrying an optional message and no other data.
 */
package com.fenvoto.youpicandroid.model

class TwitterError(message: String?) : Exception(message)
