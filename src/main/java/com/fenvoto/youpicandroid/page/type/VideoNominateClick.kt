package com.fenvoto.youpicandroid.page.type

import android.view.View

class VideoNominateClick(private val id: Long) : View.OnClickListener {

    /**
     * Each click nominates the stored video id; the clicked view is ignored.
     */
    override fun onClick(view: View) = nominate(id)
}
