/*
 * Draws the outcome of a text answer into the target row, replacing its contents with a check or
 * cross circle and a message. A correct answer calls unlock. A wrong one adds a bordered "Try
 * again" control whose click handler gets this whole object, so that handler can reach
 * drawQuestion, answered and the other fields kept here.
 */
package com.fenvoto.youpicandroid.view.course

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.rightColor
import com.fenvoto.youpicandroid.style.wrongColor
import com.fenvoto.youpicandroid.util.BorderBackground
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.layout.HBox

internal class TextAnswerResult(
    val target: HBox,
    val container: HBox,
    val drawQuestion: () -> Unit,
    val e: Element,
    val height: Int,
    val text: Pair<String, String>,
    val correct: Boolean,
    val unlock: () -> Unit,
    val answered: Signal<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Clearing the row first makes the result replace the question's children instead of being
        // added after them.
        target.removeAllViews()
        target.v(
            QuizCircle(
                if (correct) Icons.checkmark else Icons.close,
                if (correct) rightColor else wrongColor,
                Color.WHITE,
                true
            ),
            height,
            height
        )

        if (correct) {
            // unlock runs on every invocation with a correct answer. TextAnswerClick calls this
            // once per answered round, so unlock runs once per round.
            unlock()
            target.addView(TextView(App.context).apply {
                text = "Correct!"
                setTextColor(rightColor)
            })
        } else {
            target.addView(TextView(App.context).apply {
                text = "Incorrect"
                setTextColor(wrongColor)
            })
            target.addView(FrameLayout(App.context).apply {
                val p = dp(8f)
                val topP = dp(7f)
                setPadding(p, topP, p, p)
                setBackgroundDrawable(
                    BorderBackground(
                        wrongColor,
                        1f,
                        4f
                    )
                )
                setOnClickListener(TextAnswerRetryClick(this@TextAnswerResult))

                addView(TextView(App.context).apply {
                    text = "Try again"
                    setTextColor(wrongColor)
                })
            })
        }

    }
}
