package com.easyandroidanimations.library;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Stand-in for easyandroidanimations' ShakeAnimation: moves the view left and right the given
 * number of times, each shake taking the given duration.
 */
public class ShakeAnimation {

    private final View view;
    private int numOfShakes = 2;
    private long duration = 300;

    public ShakeAnimation(View view) {
        this.view = view;
    }

    public ShakeAnimation setNumOfShakes(int numOfShakes) {
        this.numOfShakes = numOfShakes;
        return this;
    }

    public ShakeAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void animate() {
        float[] offsets = new float[numOfShakes * 2 + 1];
        for (int i = 0; i < numOfShakes * 2; i++) {
            offsets[i] = i % 2 == 0 ? 20f : -20f;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, offsets);
        animator.setDuration(duration * numOfShakes);
        animator.start();
    }
}
