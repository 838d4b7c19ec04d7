/*
 * Captures a label, a color and a click callback so that invoke can call ResultKt.ColorRow with
 * them and the given composer, then return Unit.
 */
package com.galmeto.sysreadout.ui.settings;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class WidgetsKt$$ExternalSyntheticLambda2 implements Function2 {
    public final /* synthetic */ String label;
    public final /* synthetic */ long color;
    public final /* synthetic */ Function0 onClick;
    public final /* synthetic */ int changedFlags;

    public /* synthetic */ WidgetsKt$$ExternalSyntheticLambda2(String label, long color, Function0 onClick, int changedFlags) {
        this.label = label;
        this.color = color;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // The first argument must be a ComposerImpl; any other type makes this cast throw
        // ClassCastException.
        ComposerImpl $composer = (ComposerImpl) composer;
        ((Integer) changed).intValue();
        // Bit 0 of the captured flags is set before updateChangedFlags derives the value passed as
        // $changed, so 2 becomes 3.
        int $changed = AnchoredGroupPath.updateChangedFlags(this.changedFlags | 1);
        ResultKt.ColorRow(this.label, this.color, this.onClick, $composer, $changed);
        return Unit.INSTANCE;
    }
}
