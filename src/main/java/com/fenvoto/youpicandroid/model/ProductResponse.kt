/*
 * Carries only a product's id.
 */
package com.fenvoto.youpicandroid.model

data class ProductResponse(val id: Long)
