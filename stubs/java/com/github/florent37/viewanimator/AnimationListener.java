/*
 * Stand-in for florent37 ViewAnimator's AnimationListener: the callbacks of an animation.
 */
package com.github.florent37.viewanimator;

public class AnimationListener {

    /** Told when the animation has ended. */
    public interface Stop {
        void onStop();
    }
}
