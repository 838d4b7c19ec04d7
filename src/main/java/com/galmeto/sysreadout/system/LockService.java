/*
 * Accessibility service that ignores all events and only publishes its connected instance for
 * other code to reach.
 */
package com.galmeto.sysreadout.system;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;

/** Accessibility service whose connected instance is kept in {@link #instance}. */
public final class LockService extends AccessibilityService {
    /**
     * Null until onServiceConnected and again after onUnbind; held weakly, so callers must check
     * both the field and get().
     */
    public static WeakReference<LockService> instance;

    @Override public final void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {}

    @Override public final void onInterrupt() {}

    @Override public final void onServiceConnected() {
        instance = new WeakReference<>(this);
    }

    @Override public final boolean onUnbind(Intent intent) {
        instance = null;
        return super.onUnbind(intent);
    }
}
