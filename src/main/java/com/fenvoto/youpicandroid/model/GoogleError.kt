/*
 * The error a sign-in listener receives when Google sign-in returns no token.
 */
package com.fenvoto.youpicandroid.model

class GoogleError(message: String?) : Exception(message)
