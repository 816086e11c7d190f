/*
 * Holds the fixed photo category list, where each entry's id and index both equal its position.
 * Provides lookups by either, plus an ImageResponse extension that gives the category name.
 */
package com.fenvoto.youpicandroid.data

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ImageResponse

class Category(val id: Int, val name: String, val index: Int)

object Categories {
    val list = listOf("Uncategorized", "Abstract", "Animals", "Aerial", "Architecture", "Astrophotography",
        "Black & White", "Celebrities", "Cityscape", "Concert", "Family", "Fashion", "Film", "Fine Art", "Food",
        "HDRI", "Industrial", "Interior", "Journalism", "Landscape", "Lomo", "Macro", "Nature", "Nude", "People",
        "Portrait", "Publicity", "Rural", "Sea & Sand", "Sports", "Still Life", "Street", "Travel", "Underwater",
        "Urban", "Vehicles", "Vintage", "Wedding").mapIndexed { i, name -> Category(i, name, i) }
    val default = list[0]
    /**
     * Found by name when the object initializes; if no entry were named Nude, first would throw.
     */
    val nudeId = list.first { it.name == "Nude" }.id

    /**
     * Unknown ids fall back to entry 0, e.g. byId(99) gives Uncategorized. byIndex has no fallback
     * and throws when out of range.
     */
    fun byId(id: Int) = list.find { it.id == id } ?: default
    fun byIndex(i: Int) = list[i]
}

val ImageResponse.category get() = Categories.byId(categoryId).name

val ImageResponse.categoryIcon: Drawable? get() = ContextCompat.getDrawable(App.context, R.drawable.icon_camera)
