/*
 * Maps the four skills, by index 0 to 3, to display names, colors and the matching fields of the
 * count and context-feedback models, so callers can read or raise a skill's value by index alone.
 * Every array and when-branch here keeps the same order: composition, creativity, technical,
 * content.
 */
package com.fenvoto.youpicandroid.data

import android.graphics.Color
import com.fenvoto.youpicandroid.model.ImageContextFeedback
import com.fenvoto.youpicandroid.model.ImageCount
import com.fenvoto.youpicandroid.model.ImageResponse

val skillNames = arrayOf("COMPOSITION", "CREATIVITY", "TECHNICAL QUALITY", "CONTENT")

private val serverSkillNames = arrayOf("composition", "creativity", "technical", "content")

private val skillColors = intArrayOf(Color.rgb(13, 114, 192), Color.rgb(251, 101, 148), Color.rgb(137, 60, 169), Color.rgb(69, 179, 118))

/**
 * Each lambda calls copy with just one field raised by i; for example, skillAddContext[1](ctx, 2)
 * adds 2 to creativity.
 */
val skillAddContext = arrayOf<(ImageContextFeedback, Int) -> ImageContextFeedback>(
    { context: ImageContextFeedback, i: Int -> context.copy(composition = context.composition + i) },
    { context: ImageContextFeedback, i: Int -> context.copy(creativity = context.creativity + i) },
    { context: ImageContextFeedback, i: Int -> context.copy(technical = context.technical + i) },
    { context: ImageContextFeedback, i: Int -> context.copy(content = context.content + i) }
)

val skillAddCount = arrayOf<(ImageCount, Int) -> ImageCount>(
    { count: ImageCount, i: Int -> count.copy(composition = count.composition + i) },
    { count: ImageCount, i: Int -> count.copy(creativity = count.creativity + i) },
    { count: ImageCount, i: Int -> count.copy(technical = count.technical + i) },
    { count: ImageCount, i: Int -> count.copy(content = count.content + i) }
)

/**
 * Indices outside 0..3, negatives included, give Color.WHITE instead of throwing.
 */
fun skillColor(skillIndex: Int) = if (skillIndex <= skillColors.lastIndex  && skillIndex>=0) skillColors[skillIndex] else Color.WHITE

/**
 * Returns the skill's value from the response's count; any other index gives 0.
 */
fun feedback(lastResponse: ImageResponse, skill: Int):Int{
        return when(skill){
            0 -> lastResponse.count.composition
            1 -> lastResponse.count.creativity
            2 -> lastResponse.count.technical
            3 -> lastResponse.count.content
            else -> 0
        }
    }

/**
 * Same index mapping as feedback, but reads contextFeedback instead of count.
 */
fun userFeedback(lastResponse: ImageResponse, skill: Int):Int{
    return when(skill){
        0 -> lastResponse.contextFeedback.composition
        1 -> lastResponse.contextFeedback.creativity
        2 -> lastResponse.contextFeedback.technical
        3 -> lastResponse.contextFeedback.content
        else -> 0
    }
}
