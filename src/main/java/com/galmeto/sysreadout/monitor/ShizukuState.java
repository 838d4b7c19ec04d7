/*
 * Enumerates the Shizuku connection states the app can report; each constant stores a fixed
 * display string in its public label field.
 */
package com.galmeto.sysreadout.monitor;

/** Shizuku availability, each with a display label. */
public enum ShizukuState {
    OFF("off"),
    NOT_INSTALLED("not installed"),
    NOT_RUNNING("installed, not running"),
    UNSUPPORTED("too old, update Shizuku"),
    NO_PERMISSION("needs permission"),
    CONNECTING("connecting…"),
    FAILING("helper keeps failing, retrying"),
    READY("connected");

    public final String label;

    ShizukuState(String label) {
        this.label = label;
    }
}
