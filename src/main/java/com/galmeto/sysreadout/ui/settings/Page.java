package com.galmeto.sysreadout.ui.settings;

/** Settings-menu pages. */
public interface Page {
    /**
     * Display title. Root returns an empty string rather than null.
     */
    String getTitle();
}
