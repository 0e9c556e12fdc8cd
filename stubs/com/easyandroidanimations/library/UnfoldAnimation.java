package com.easyandroidanimations.library;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Stand-in for easyandroidanimations' UnfoldAnimation: shows the view and opens it from nothing
 * to its full width (HORIZONTAL) or height (VERTICAL) in as many steps as it has folds.
 */
public class UnfoldAnimation {

    private final View view;
    private int numOfFolds = 1;
    private FoldLayout.Orientation orientation = FoldLayout.Orientation.HORIZONTAL;

    public UnfoldAnimation(View view) {
        this.view = view;
    }

    public UnfoldAnimation setNumOfFolds(int numOfFolds) {
        this.numOfFolds = numOfFolds;
        return this;
    }

    public UnfoldAnimation setOrientation(FoldLayout.Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public void animate() {
        float[] steps = new float[numOfFolds + 1];
        for (int i = 0; i <= numOfFolds; i++) {
            steps[i] = (float) i / numOfFolds;
        }
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view,
                orientation == FoldLayout.Orientation.HORIZONTAL ? View.SCALE_X : View.SCALE_Y, steps);
        animator.setDuration(500);
        animator.start();
    }
}
