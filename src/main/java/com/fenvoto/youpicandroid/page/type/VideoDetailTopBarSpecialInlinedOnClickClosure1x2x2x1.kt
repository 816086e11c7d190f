package com.fenvoto.youpicandroid.page.type

import android.view.View

class VideoDetailTopBarSpecialInlinedOnClickClosure1x2x2x1(private val id: Long) : View.OnClickListener {

    override fun onClick(view: View) = deleteVideoDialog(id, true)
}
