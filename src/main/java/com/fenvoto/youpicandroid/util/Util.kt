/*
 * Small app-wide helpers built on App.context and App.activity: string lookup, toasts, posting to
 * the main thread, relative time text, dialog dismissal, hiding the keyboard, background threads
 * and permission requests.
 */
package com.fenvoto.youpicandroid.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.format.DateUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.fenvoto.youpicandroid.App
import java.util.Date
import kotlin.concurrent.thread

fun string(@StringRes id: Int): String = App.context.getString(id)

fun toast(text: String, long: Boolean = false) =
  Toast.makeText(App.context, text, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()

@JvmName("toastText")
fun String.toast(long: Boolean = false) = toast(this, long)

fun uiThread(f: () -> Unit) {
  // A new Handler is made each call; f runs later on the main thread even when the caller is
  // already on it.
  Handler(Looper.getMainLooper()).post(f)
}

@JvmName("uiThreadOf")
fun (() -> Unit).uiThread() = uiThread(this)

/**
 * A null date gives ""; any other gives relative text against now, such as "5 minutes ago".
 */
fun timeSince(date: Date?): String = date?.let { DateUtils.getRelativeTimeSpanString(it.time).toString() } ?: ""

/**
 * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached; that
 * case is swallowed.
 */
fun Dialog?.tryDismiss() {
  try {
    this?.dismiss()
  } catch (e: IllegalArgumentException) {
  }
}

@JvmName("tryDismissDialog")
fun tryDismiss(dialog: Dialog?) = dialog.tryDismiss()

/**
 * The receiver is the window token of the view whose keyboard should close.
 */
fun IBinder?.clearKeyboard() {
  (App.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(this, 0)
}

fun asyncTask(f: () -> Unit) {
  // Starts a new thread at once for each call.
  thread(block = f)
}

/**
 * onGranted runs at once when the permission is already held; otherwise it runs only if the
 * callback given through resultCallback reports Activity.RESULT_OK, and without an activity
 * nothing happens.
 */
fun requestPermission(permission: String, onGranted: () -> Unit) {
  if (ContextCompat.checkSelfPermission(App.context, permission) == PackageManager.PERMISSION_GRANTED) onGranted()
  else App.activity?.let {
    ActivityCompat.requestPermissions(it, arrayOf(permission), it.resultCallback { code, _ -> if (code == Activity.RESULT_OK) onGranted() })
  }
}
