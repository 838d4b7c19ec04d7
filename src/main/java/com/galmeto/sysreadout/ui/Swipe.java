package com.galmeto.sysreadout.ui;

/** A swipe direction. */
public enum Swipe {
    /**
     * Only the four directions. There is no neutral value.
     */
    UP,
    DOWN,
    LEFT,
    RIGHT;
}
