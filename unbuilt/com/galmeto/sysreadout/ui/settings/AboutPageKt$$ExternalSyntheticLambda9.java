/*
 * Function2 that calls Trace.TextDialog with a title, message and dismiss callback captured at
 * construction. It also passes the composer it receives and the saved changed flags with the
 * lowest bit set; the int argument is ignored.
 */
package com.galmeto.sysreadout.ui.settings;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;
import androidx.tracing.Trace;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class AboutPageKt$$ExternalSyntheticLambda9 implements Function2 {
    public final String $title;
    public final String $message;
    public final Function0 $onDismiss;
    public final int $changed;

    /**
     * Arguments are stored unchanged; the last int becomes the changed flags.
     */
    public AboutPageKt$$ExternalSyntheticLambda9(String str, String str2, Function0 function0, int i) {
        this.$title = str;
        this.$message = str2;
        this.$onDismiss = function0;
        this.$changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p0, Object p1) {
        final ComposerImpl composer = (ComposerImpl) p0;
        ((Integer) p1).intValue();
        final int changedFlags = AnchoredGroupPath.updateChangedFlags(this.$changed | 1);
        Trace.TextDialog(this.$title, this.$message, this.$onDismiss, composer, changedFlags);
        return Unit.INSTANCE;
    }
}
