// Stand-in for the Facebook SDK's access token: the last signed-in account's token, kept for the process
package com.facebook

class AccessToken(val token: String) {
    companion object {
        private var current: AccessToken? = null

        fun getCurrentAccessToken() = current

        fun setCurrentAccessToken(token: AccessToken?) {
            current = token
        }
    }
}
