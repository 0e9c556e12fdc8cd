package com.easyandroidanimations.library;

/**
 * Stand-in for easyandroidanimations' FoldLayout; only its Orientation, which UnfoldAnimation
 * takes, is used.
 */
public class FoldLayout {

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }
}
