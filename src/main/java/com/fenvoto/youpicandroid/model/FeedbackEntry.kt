/*
 * Holds a name with four scores; highest returns their maximum, and value maps indexes 0 to 3 to
 * them, giving 0 otherwise.
 */
package com.fenvoto.youpicandroid.model

class FeedbackEntry(val name: String, private val composition : Int, private val creativity : Int,
                    private val quality : Int, private val content: Int) {
    fun highest() = Math.max(composition, Math.max(creativity, Math.max(quality, content)))
    fun value(i: Int) = when(i) {
        0 -> composition
        1 -> creativity
        2 -> quality
        3 -> content
        else -> 0
    }
}
