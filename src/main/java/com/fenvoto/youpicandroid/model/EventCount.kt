/*
 * Four counts; fanflow is private, unlike noti, msg and msghire.
 */
package com.fenvoto.youpicandroid.model

data class EventCount(val noti: Int,
                      val msg: Int,
                      val msghire: Int,
                      private val fanflow: Int)
