/*
 * Listens to an animator and, once that animator ends, schedules the layout's first-page animator
 * to run; the other three callbacks do nothing.
 */
package com.briratia.impl.view;

import android.animation.Animator;

final class FirstPageAnimatorListener implements Animator.AnimatorListener {
    private ScrollFrameLayout layout;

    FirstPageAnimatorListener(ScrollFrameLayout layout) {
        this.layout = layout;
    }

    public final void onAnimationStart(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        // startDelayed ignores a null animator and otherwise starts it 1800 ms later through the
        // view's message queue.
        layout.startDelayed(layout.firstPageAnimator);
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationRepeat(Animator animator) {
    }
}
