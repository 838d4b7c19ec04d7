/*
 * Function2 that calls Trace.AboutPage with the saved changed flags, lowest bit set, and the
 * composer passed in; the int argument is unboxed but ignored.
 */
package com.galmeto.sysreadout.ui.settings;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;
import androidx.tracing.Trace;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AboutPageKt$$ExternalSyntheticLambda8 implements Function2 {
    public final int changed;

    public AboutPageKt$$ExternalSyntheticLambda8(int i) {
        this.changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p0, Object p1) {
        final ComposerImpl composer = (ComposerImpl) p0;
        ((Integer) p1).intValue();
        final int changedFlags = AnchoredGroupPath.updateChangedFlags(this.changed | 1);
        // Flags come before the composer here, the reverse of the other calls of this kind.
        Trace.AboutPage(changedFlags, composer);
        return Unit.INSTANCE;
    }
}
