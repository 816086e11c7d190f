/*
 * An I/O failure carrying an HTTP status code and its error text, which also serves as the
 * message.
 */
package com.fenvoto.youpicandroid.model

import java.io.IOException

class HttpException(val code: Int, val error: String) : IOException(error)
