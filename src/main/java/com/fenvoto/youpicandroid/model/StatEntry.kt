/*
 * Holds an optional name with favorite, repic and view counts.
 */
package com.fenvoto.youpicandroid.model

class StatEntry(val name: String?, val favorites: Int, val repics: Int, val views: Int)
