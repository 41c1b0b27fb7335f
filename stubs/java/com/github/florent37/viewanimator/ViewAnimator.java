/*
 * Stand-in for florent37 ViewAnimator: ViewAnimator.animate(views) starts an AnimationBuilder;
 * its start() plays the built ObjectAnimators together in one AnimatorSet.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.List;

public class ViewAnimator {

    private final AnimatorSet animatorSet = new AnimatorSet();

    ViewAnimator(List<Animator> animators, long duration, Interpolator interpolator, final AnimationListener.Stop stopListener) {
        animatorSet.playTogether(animators);
        animatorSet.setDuration(duration);
        if (interpolator != null)
            animatorSet.setInterpolator(interpolator);
        if (stopListener != null)
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    stopListener.onStop();
                }
            });
    }

    public static AnimationBuilder animate(View... views) {
        return new AnimationBuilder(views);
    }

    /**
     * Package-private here, where the library's ViewAnimator.start() is public; the library's
     * cancel() has no counterpart in this stub.
     */
    ViewAnimator start() {
        animatorSet.start();
        return this;
    }
}
