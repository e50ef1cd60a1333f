/*
 * Listens to an animator and, once that animator ends, starts the layout's third-page animator
 * immediately with no delay. The other callbacks do nothing.
 */
package com.briratia.impl.view;

import android.animation.Animator;

final class ThirdPageAnimatorListener implements Animator.AnimatorListener {
    private ScrollFrameLayout layout;

    ThirdPageAnimatorListener(ScrollFrameLayout layout) {
        this.layout = layout;
    }

    public final void onAnimationStart(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        layout.thirdPageAnimator.start();
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationRepeat(Animator animator) {
    }
}
