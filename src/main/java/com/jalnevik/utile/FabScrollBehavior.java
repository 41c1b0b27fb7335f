/*
 * Attached to a FloatingActionButton inside a CoordinatorLayout, it hides the button while content
 * scrolls down and shows it again on upward or zero scroll.
 */
package com.jalnevik.utile;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FabScrollBehavior extends FloatingActionButton.Behavior{
    /**
     * The Context and AttributeSet constructor lets CoordinatorLayout create this behavior when it
     * is named in a layout file; both arguments go unused.
     */
    public FabScrollBehavior(Context context, AttributeSet attrs) {
        super();
    }
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        if(dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onShown(FloatingActionButton fab) {
                    super.onShown(fab);
                }

                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    // INVISIBLE replaces the GONE state set by hide, since CoordinatorLayout stops
                    // sending nested-scroll events to GONE children and the button could never
                    // reappear.
                    child.setVisibility(View.INVISIBLE);
                }
            });
        } else if(dyConsumed <= 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are accepted, so horizontal scrolling never reaches
        // onNestedScroll.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
