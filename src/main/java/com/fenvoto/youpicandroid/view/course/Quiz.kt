/*
 * Builds an interactive quiz question from an `Element`: a bordered vertical box holding the
 * question title and one view per child answer. If any answer carries an "image" attribute, all
 * answers go into a `GridLayout`; otherwise they are stacked in the box itself. The answers of one
 * question share a `Signal<Boolean>` that records whether a choice is pending. Image answers flip
 * 90° about the Y axis, swap in a right or wrong panel while edge-on, then turn back from -90° to
 * 0°. Text answers hand their result drawing and clicks to `TextAnswerResult` and
 * `TextAnswerClick`.
 */
package com.fenvoto.youpicandroid.view.course

import android.animation.Animator
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import android.widget.TextView

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.courseBorderColor
import com.fenvoto.youpicandroid.style.rightColor
import com.fenvoto.youpicandroid.style.wrongColor
import com.fenvoto.youpicandroid.util.BorderBackground
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.layoutParams
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.layout.GridLayout
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.layout.alignLeft

/**
 * The lambda builds the question view and returns it as its last expression; `unlock` is passed
 * down so that a correct answer can call it.
 */
fun renderQuestion(group: ViewGroup, element: Element, context: ChapterContext) {
    unlockElement(group, context) { unlock ->
        val q = VBox(12f, 12f, alignLeft).apply {
            setBackgroundDrawable(BorderBackground(courseBorderColor, 1f, 4f))
        }
        // The first "text" pair wins, and "Question" is shown when the element has none.
        val text = element.attributes.find { it.first == "text" }?.second ?: "Question"
        val title = TextView(App.context).apply {
            this.text = text
        }
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the title spans the box width and is as
        // tall as its text.
        q.addView(title, -1, -2)
        title.setFontSize(22f)
        // Image answers are laid out in a grid, text answers in a column
        if (element.children.any { it.attributes.any { it.first == "image" } }) {
            val answerGrid = GridLayout(2, 3f)
            q.addView(answerGrid)
            renderAnswers(answerGrid, element, context, unlock)
        } else {
            renderAnswers(q, element, context, unlock)
        }
        q
    }
}

private fun renderAnswers(
    group: ViewGroup,
    element: Element,
    context: ChapterContext,
    unlockNext: () -> Unit
) {
    // One flag is created per question and shared by every answer. The image click handler ignores
    // taps while it is true, and only "Try again" sets it back to false.
    val hasSelected = Signal(false)

    element.children.forEach { answerElement ->
        renderAnswer(group, answerElement, context, hasSelected, unlockNext)
    }
}

/**
 * Returns the animator without starting it, so callers chain duration and listener and then call
 * `start()`; `isX` picks rotationX over rotationY.
 */
internal fun animateAxis(group: ViewGroup, rotation: Float, isX: Boolean): ViewPropertyAnimator =
    if (isX) {
        group.animate().rotationX(rotation)
    } else {
        group.animate().rotationY(rotation)
    }

fun renderAnswer(
    group: ViewGroup,
    element: Element,
    context: ChapterContext,
    hasSelected: Signal<Boolean>,
    unlockNext: () -> Unit
) {
    // An answer with an "image" attribute is rendered as an image even if it also has text. An
    // answer with neither attribute adds no view. `correct` holds only for the exact value "true".
    val imageAttr = element.attributes.find { it.first == "image" }
    val textAttr = element.attributes.find { it.first == "text" }
    val correct = element.attributes.any { it.first == "correct" && it.second == "true" }
    if (imageAttr != null) {
        val answer = FrameLayout(App.context)
        group.addView(answer)
        // Moves the camera back in proportion to screen density so the 3D flip keeps the same
        // perspective on every screen; at density 2.0 the distance is 8000.
        answer.cameraDistance = 2000f * 2f * answer.context.resources.displayMetrics.density
        // Kept in a variable so that "Try again" can put the same image view back after
        // `removeAllViews()`.
        val image = answer.v(imageContainer(imageAttr.second, 0.7f))

        // Replaces the image with the result of the answer
        fun drawAnswered() {
            // Fixes the frame at its current pixel size before the image is removed, so the
            // smaller result content does not shrink the tile.
            answer.layoutParams = layoutParams(answer.width, answer.height)
            answer.removeAllViews()
            answer.setBackgroundColor(
                if (correct) {
                    rightColor
                } else {
                        wrongColor
                }
            )
            if (correct) {
                // A correct answer gets no retry button and leaves `hasSelected` true, so no other
                // image answer of this question can be picked afterwards.
                unlockNext()
                val correctText = TextView(App.context).apply {
                    text = "Correct!"
                }
                // Centers the text with zero margins; when the helper returns null, the view is
                // added with the frame's default params.
                val params = frameLayoutParams(-2, -2, Gravity.CENTER, dp(0f), dp(0f), dp(0f), dp(0f))
                if (params == null) {
                    answer.addView(correctText)
                } else {
                    answer.addView(correctText, params)
                }
                correctText.setTextColor(Color.WHITE)
            } else {
                val box = VBox(12f)
                val params = frameLayoutParams(-2, -2, Gravity.CENTER, dp(0f), dp(0f), dp(0f), dp(0f))
                if (params == null) {
                    answer.addView(box)
                } else {
                    answer.addView(box, params)
                }
                val incorrectText = TextView(App.context).apply {
                    text = "Incorrect"
                }
                box.addView(incorrectText)
                incorrectText.setTextColor(Color.WHITE)
                val retry = FrameLayout(App.context)
                box.addView(retry)
                val padding = dp(8f)
                retry.setPadding(padding, dp(7f), padding, padding)
                retry.setBackgroundDrawable(BorderBackground(Color.WHITE, 1f, 4f))
                retry.setOnClickListener {
                    // The flag is cleared before the flip starts, so every answer of the question
                    // can be chosen again.
                    hasSelected.update(false)
                    animateAxis(answer, 90f, false).setDuration(200L)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationCancel(animation: Animator) {}

                            override fun onAnimationRepeat(animation: Animator) {}

                            override fun onAnimationStart(animation: Animator) {}

                            // At 90° the tile is edge-on and invisible, so the content swap is
                            // hidden. It then restarts at -90° and turns to 0° so the image seems
                            // to finish the rotation.
                            override fun onAnimationEnd(animation: Animator) {
                                answer.removeAllViews()
                                answer.setBackgroundDrawable(null)
                                answer.addView(image)
                                answer.rotationY = -90f
                                answer.animate().rotationY(0f)
                                    .setDuration(200L)
                                    .setListener(null).start()
                            }
                        }).start()
                }
                val retryText = TextView(App.context).apply {
                    text = "Try again"
                }
                retry.addView(retryText)
                retryText.setTextColor(Color.WHITE)
            }
        }

        answer.setOnClickListener {
            // The flag is set before the 200 ms flip starts, so repeated taps during the animation
            // are ignored.
            if (!hasSelected.value) {
                hasSelected.update(true)
                val flipListener: Animator.AnimatorListener =
                    object : Animator.AnimatorListener {
                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            // Swaps content at the edge-on point, like the retry flip, then brings
                            // the result in from -90°.
                            drawAnswered()
                            answer.rotationY = -90f
                            animateAxis(answer, 0f, false).setDuration(200L).setListener(null).start()
                        }
                    }
                answer.animate().rotationY(90f).setDuration(200L)
                    .setListener(flipListener).start()
            }
        }
    } else if (textAttr != null) {
        // One height is shared by the letter circle and the label, so every text row has the same
        // size.
        val height = dp(36f)
        val answer = HBox(12f, 0f)
        group.addView(answer, -1, -2)

        fun drawQuestion() {
            answer.removeAllViews()
            // The letter comes from the answer's position: childIndex 0 gives "A" and 2 gives "C".
            answer.v(QuizCircle(('A' + element.childIndex).toString(), Color.rgb(233, 233, 233), Color.LTGRAY, false), height, height)
            val label = TextView(App.context).apply {
                text = textAttr.second
            }
            answer.addView(label, -1, height)
            label.gravity = Gravity.CENTER_VERTICAL
            label.setFontSize(16f)
        }

        // `::drawQuestion` is passed so that the retry path can redraw this row's question state.
        val drawAnswered = TextAnswerResult(answer, answer, ::drawQuestion, element, height, textAttr, correct, unlockNext, hasSelected)
        // The row is drawn once before the click listener is attached, so the first tap sees the
        // question.
        drawQuestion()
        answer.setOnClickListener(TextAnswerClick(answer, drawAnswered, element, height, textAttr, correct, unlockNext, hasSelected))
    }
}
