/*
 * Holds nullable url and file strings, exposed to Java as fields.
 */
package com.fenvoto.youpicandroid.model

data class ImageUrl(@JvmField val url: String?, @JvmField val file: String?)
