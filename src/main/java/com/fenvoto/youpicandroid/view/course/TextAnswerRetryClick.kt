/*
 * Text-answer retry: clears the shared answered flag so another choice can be made, turns the
 * container 90° about X, redraws the question while it is edge-on, then swings it from -90° back
 * to 0°.
 */
package com.fenvoto.youpicandroid.view.course

import android.animation.Animator
import android.view.View
import android.view.ViewGroup

// "Try again": clears the answer and flips the question back in
internal class TextAnswerRetryClick(private val parent: TextAnswerResult) : View.OnClickListener {
    override fun onClick(view: View) {
        parent.answered.update(false)
        val container: ViewGroup = parent.container
        animateAxis(container, 90f, true).setDuration(200L).setListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                parent.drawQuestion()
                container.rotationX = -90f
                // The listener is cleared so this end handler does not rerun when the return turn
                // finishes and flip the row again.
                animateAxis(container, 0f, true).setDuration(200L).setListener(null).start()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        }).start()
    }

}
