/*
 * Marker type for menu entries that MenuItemsBinder turns into rows.
 */
package com.fenvoto.youpicandroid.page

interface MenuItem
