/*
 * Builds the completion message by appending the given course name to a fixed sentence.
 */
package com.fenvoto.youpicandroid.view.course

internal object FinishedCourseText : (String) -> String {
	override fun invoke(s: String) = "You have finished the course $s"
}
