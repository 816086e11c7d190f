// Stand-in for the UserVoice SDK: a contact form dialog whose messages are kept in memory
package com.uservoice.uservoicesdk

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText

class Config(val site: String)

object UserVoice {
    private lateinit var config: Config

    /** The sent messages, as (site, text) */
    val sent = ArrayList<Pair<String, String>>()

    fun init(config: Config, context: Context) {
        this.config = config
    }

    fun launchContactUs(context: Context?) {
        context ?: return
        val input = EditText(context).apply { hint = "How can we help you?" }
        AlertDialog.Builder(context)
            .setTitle("Contact us")
            .setView(input)
            .setPositiveButton("Send") { _, _ -> input.text.toString().trim().ifEmpty { null }?.let { sent += config.site to it } }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
