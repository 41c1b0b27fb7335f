/*
 * Stand-in for florent37 ViewAnimator's AnimationBuilder: collects property animations
 * (ObjectAnimators) of its views, with one duration, interpolator and end listener for all;
 * start() plays them together.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {

    private final View[] views;
    private final List<Animator> animators = new ArrayList<>();
    private long duration = 300;
    private Interpolator interpolator;
    private AnimationListener.Stop stopListener;

    AnimationBuilder(View[] views) {
        this.views = views;
    }

    private AnimationBuilder property(String propertyName, float... values) {
        for (View view : views)
            animators.add(ObjectAnimator.ofFloat(view, propertyName, values));
        return this;
    }

    /** Scales the views vertically through values (one value: from the current scale to it). */
    public AnimationBuilder scaleY(float... values) {
        return property("scaleY", values);
    }

    /** The views fade in while growing past their size and settling back to it. */
    public AnimationBuilder bounceIn() {
        property("alpha", 0f, 1f, 1f, 1f);
        property("scaleX", 0.3f, 1.05f, 0.9f, 1f);
        return property("scaleY", 0.3f, 1.05f, 0.9f, 1f);
    }

    /** The views swell a little, then shrink and fade out. */
    public AnimationBuilder bounceOut() {
        property("scaleY", 1f, 0.9f, 1.05f, 0.3f);
        property("scaleX", 1f, 0.9f, 1.05f, 0.3f);
        return property("alpha", 1f, 1f, 1f, 0f);
    }

    /** The views blink twice. */
    public AnimationBuilder flash() {
        return property("alpha", 1f, 0f, 1f, 0f, 1f);
    }

    public AnimationBuilder duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /** stop is called when the animation ends. */
    public AnimationBuilder onStop(AnimationListener.Stop stop) {
        stopListener = stop;
        return this;
    }

    public ViewAnimator start() {
        return new ViewAnimator(animators, duration, interpolator, stopListener).start();
    }
}
