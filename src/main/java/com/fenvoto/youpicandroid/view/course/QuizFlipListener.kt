/*
 * Two-phase flip listener: the first half-turn's end runs `then` while the view is edge-on, jumps
 * to -90° on the same axis and turns back to 0° over 200 ms.
 */
package com.fenvoto.youpicandroid.view.course

import android.animation.Animator
import android.view.ViewGroup

// Runs `then` once the view is flipped away, then flips it back in
class QuizFlipListener(private val thisFlip: ViewGroup, private val isX: Boolean, private val then: (ViewGroup) -> Unit) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        then(thisFlip)
        if (isX) {
            thisFlip.rotationX = -90f
        } else {
            thisFlip.rotationY = -90f
        }
        // The listener is set to null so this handler does not run again when the return turn
        // ends.
        animateAxis(thisFlip, 0f, isX).setDuration(200L).setListener(null).start()
    }
}
