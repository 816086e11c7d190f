package com.fenvoto.youpicandroid.page.type

import android.view.View

class VideoDetailViewSpecialInlinedOnClickClosure1x3x3x1(private val id: Long) : View.OnClickListener {

    override fun onClick(view: View) = nominate(id)
}
