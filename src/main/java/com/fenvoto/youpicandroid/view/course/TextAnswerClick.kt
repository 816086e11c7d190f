/*
 * Answers a text quiz row once. The first tap sets the shared answered signal and turns the row 90
 * degrees on its X axis over 200 ms. drawAnswered then swaps in the result while the row is
 * edge-on, and the row turns back from -90 to 0 over another 200 ms.
 */
package com.fenvoto.youpicandroid.view.course

import android.animation.Animator
import android.view.View
import android.view.ViewGroup
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.view.layout.HBox

internal class TextAnswerClick(
    private val target: HBox,
    private val drawAnswered: TextAnswerResult,
    private val e: Element,
    private val height: Int,
    private val text: Pair<String, String>,
    private val correct: Boolean,
    private val unlock: () -> Unit,
    private val answered: Signal<Boolean>
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Setting answered before the animation starts makes every later tap do nothing until
        // answered is false again, including taps made during the 400 ms flip.
        if (!answered.value) {
            answered.update(true)
            val group: ViewGroup = target
            val isX = true
            // Turn the row away, swap in the result, then turn it back
            animateAxis(group, 90f, isX)
                .setDuration(200L)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        drawAnswered()
                        // The return turn starts from -90 rather than 90, so the row keeps turning
                        // the same way and the new content seems to be on its back face.
                        if (isX) {
                            group.rotationX = -90f
                        } else {
                            group.rotationY = -90f
                        }
                        animateAxis(group, 0f, isX).setDuration(200L).setListener(null).start()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                .start()
        }
    }
}
