/*
 * Builds skill categories from skillNames, with ids matching positions and names in sentence case,
 * e.g. PORTRAIT becomes Portrait.
 */
package com.fenvoto.youpicandroid.data

class SkillCategory(val id: Int, val name: String)

object SkillCategories {
    val list = skillNames.mapIndexed { i, name -> SkillCategory(i, name.lowercase().replaceFirstChar { it.uppercase() }) }

    fun byId(id: Int) = list.find { it.id == id } ?: list[0]
    fun byIndex(i: Int) = list[i]
}
