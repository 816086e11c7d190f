/*
 * Holder lifecycle: free when cached, attached when shown, detached awaiting removal.
 */
package com.fenvoto.youpicandroid.view.list

enum class ElementState { free, attached, detached }
