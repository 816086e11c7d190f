/*
 * Holds the error message that the login callbacks decode from failed HTTP responses.
 */
package com.fenvoto.youpicandroid.model

class BackendError {
    var error: String? = null
        private set
}
