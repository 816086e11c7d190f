// Stand-in for the Facebook SDK's result callback
package com.facebook

interface FacebookCallback<T> {
    fun onSuccess(result: T)
    fun onCancel()
    fun onError(error: FacebookException)
}
