/*
 * Listens to an animator and, once that animator ends, starts the layout's second-page animator
 * immediately. The first- and fourth-page listeners instead wait 1800 ms. The other callbacks are
 * empty.
 */
package com.briratia.impl.view;

import android.animation.Animator;

final class SecondPageAnimatorListener implements Animator.AnimatorListener {
    private ScrollFrameLayout layout;

    SecondPageAnimatorListener(ScrollFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onAnimationStart(Animator animator) {

    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        layout.secondPageAnimator.start();
    }

    @Override
    public final void onAnimationCancel(Animator animator) {

    }

    @Override
    public final void onAnimationRepeat(Animator animator) {

    }
}
