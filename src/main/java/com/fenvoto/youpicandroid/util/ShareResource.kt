/*
 * Opens the system share chooser with a plain-text link to a resource, built from its id, or from
 * the username for users and albums.
 */
package com.fenvoto.youpicandroid.util

import android.content.Intent
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ResourceType

fun shareResource(id: Long, username: String?, type: ResourceType) {
  val intent = Intent(Intent.ACTION_SEND).apply { this.type = "text/plain" }
  val resourceURL = when (type) {
    ResourceType.Image -> "https://photoshare.example/image/$id"
    // A null username is written into the link as the text null.
    ResourceType.User -> "https://photoshare.example/photographer/${username}"
    ResourceType.Album -> "https://photoshare.example/photographer/${username}?album=$id"
    ResourceType.Blog -> "https://photoshare.example/learn/$id"
    ResourceType.Video -> "https://photoshare.example/video/$id"
    else -> "https://photoshare.example"
  }
  intent.putExtra(Intent.EXTRA_TEXT, resourceURL)
  // Nothing happens if App has no current activity.
  App.activity?.startActivity(Intent.createChooser(intent, string(R.string.share_via)))
}
