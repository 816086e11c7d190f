// Stand-in for the Facebook SDK's error
package com.facebook

class FacebookException(message: String?) : RuntimeException(message)
