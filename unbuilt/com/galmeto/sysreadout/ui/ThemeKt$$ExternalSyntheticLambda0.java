/*
 * Function2 that, when called with a Compose composer and an int, calls one of three composables
 * with a value captured at construction and the saved changed flags. The $id field picks the
 * target: 0 calls Trace.SysReadoutTheme with the argument as a ComposableLambdaImpl, 1 calls
 * ResultKt.Section with it as a String, and any other value calls ResultKt.Note. The int parameter
 * is unboxed but not used.
 */
package com.galmeto.sysreadout.ui;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.tracing.Trace;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ThemeKt$$ExternalSyntheticLambda0 implements Function2 {
    public final int $id;
    public final Object argument;
    public final int changed;

    /**
     * Parameter order differs from field order: the first int becomes changed, the second selects
     * the target.
     */
    public ThemeKt$$ExternalSyntheticLambda0(int i, int i2, Object obj) {
        this.$id = i2;
        this.argument = obj;
        this.changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p0, Object p1) {
        switch (this.$id) {
            case 0:
                {
                    final ComposerImpl composer = (ComposerImpl) p0;
                    ((Integer) p1).intValue();
                    // Sets the lowest bit of the saved flags before passing them on; every branch
                    // repeats this step.
                    final int changedFlags = AnchoredGroupPath.updateChangedFlags(this.changed | 1);
                    Trace.SysReadoutTheme((ComposableLambdaImpl) this.argument, composer, changedFlags);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    final ComposerImpl composer2 = (ComposerImpl) p0;
                    ((Integer) p1).intValue();
                    final int changedFlags2 = AnchoredGroupPath.updateChangedFlags(this.changed | 1);
                    ResultKt.Section((String) this.argument, composer2, changedFlags2);
                    return Unit.INSTANCE;
                }
            default:
                {
                    final ComposerImpl composer3 = (ComposerImpl) p0;
                    ((Integer) p1).intValue();
                    final int changedFlags3 = AnchoredGroupPath.updateChangedFlags(this.changed | 1);
                    ResultKt.Note((String) this.argument, composer3, changedFlags3);
                    return Unit.INSTANCE;
                }
        }
    }
}
