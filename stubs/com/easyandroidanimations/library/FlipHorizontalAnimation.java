package com.easyandroidanimations.library;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Stand-in for easyandroidanimations' FlipHorizontalAnimation: turns the view once around its
 * vertical axis.
 */
public class FlipHorizontalAnimation {

    private final View view;

    public FlipHorizontalAnimation(View view) {
        this.view = view;
    }

    public void animate() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION_Y, 0f, 360f);
        animator.setDuration(500);
        animator.start();
    }
}
