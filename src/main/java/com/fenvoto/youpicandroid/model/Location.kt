/*
 * Holds six nullable address parts, ordered from country code down to place.
 */
package com.fenvoto.youpicandroid.model

/**
 * JvmField exposes each property to Java as a public field, without getters.
 */
data class Location(@JvmField val countryCode: String?,
                    @JvmField val country: String?,
                    @JvmField val region: String?,
                    @JvmField val city: String?,
                    @JvmField val street: String?,
                    @JvmField val place: String?
)
