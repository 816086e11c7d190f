/*
 * Exception type that passes its nullable message to Exception and also exposes it as a property.
 */
package com.fenvoto.youpicandroid.model

class FacebookError(override val message: String?): Exception(message)
