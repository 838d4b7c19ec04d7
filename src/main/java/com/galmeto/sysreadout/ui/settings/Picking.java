package com.galmeto.sysreadout.ui.settings;

/** Which side is being picked. */
public enum Picking {
    /**
     * Two sides only. A switch over it must handle both.
     */
    LEFT, RIGHT;
}
