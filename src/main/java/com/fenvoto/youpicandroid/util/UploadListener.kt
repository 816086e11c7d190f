/*
 * Callbacks for the end of an upload; only onComplete must be implemented, while failure and
 * progress do nothing by default.
 */
package com.fenvoto.youpicandroid.util

interface UploadListener<T> {
  fun onComplete(result: T)
  fun onFailure(message: String?) {}
  fun onProgress(progress: Int) {}
}
