/*
 * Turns an optional Location into a flag drawable id or a display string.
 */
package com.fenvoto.youpicandroid.data

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.Location

class Country(val code: String, val name: String, val index: Int)

/**
 * Looks up a drawable named flag_ plus the lowercased code, e.g. flag_de for DE. Gives 0 when
 * there is no location, no code or no such drawable.
 */
fun countryFlag(location: Location?): Int = location?.countryCode?.let {
    App.context.resources.getIdentifier("flag_" + it.lowercase(), "drawable", App.context.packageName)
} ?: 0

/**
 * Joins city and country with a comma, taking the country name from countries by code when country
 * is null. Blank parts are dropped.
 */
fun formatLocation(location: Location?): String = location?.run {
    listOfNotNull(city, country ?: countries.find { it.code == countryCode }?.name)
        .filter { it.isNotBlank() }.joinToString(", ")
} ?: ""
