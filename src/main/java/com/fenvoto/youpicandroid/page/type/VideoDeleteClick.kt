/*
 * On any click, calls deleteVideoDialog with the stored id and true.
 */
package com.fenvoto.youpicandroid.page.type

import android.view.View

class VideoDeleteClick(private val id: Long) : View.OnClickListener {

    override fun onClick(view: View) = deleteVideoDialog(id, true)
}
