/*
 * Stores the arguments of one ResultKt.Swatch call so that invoke can make that call later with
 * the composer it receives.
 */
package com.galmeto.sysreadout.ui.settings;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.ui.Modifier;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class WidgetsKt$$ExternalSyntheticLambda12 implements Function2 {
    public final /* synthetic */ long color;
    public final /* synthetic */ int index;
    public final /* synthetic */ Modifier modifier;
    public final /* synthetic */ boolean enabled;
    public final /* synthetic */ int changedFlags;
    public final /* synthetic */ int extraFlags;

    public /* synthetic */ WidgetsKt$$ExternalSyntheticLambda12(long color, int index, Modifier modifier, boolean enabled, int changedFlags, int extraFlags) {
        this.color = color;
        this.index = index;
        this.modifier = modifier;
        this.enabled = enabled;
        this.changedFlags = changedFlags;
        this.extraFlags = extraFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        ComposerImpl $composer = (ComposerImpl) composer;
        ((Integer) changed).intValue();
        // OR-ing with 1 always sets the lowest bit of the captured flags, so a stored 6 becomes 7
        // and a stored 7 stays 7. AnchoredGroupPath.updateChangedFlags then turns that into the
        // value passed as $changed.
        int $changed = AnchoredGroupPath.updateChangedFlags(this.changedFlags | 1);
        // extraFlags is forwarded as stored; only changedFlags is adjusted before the call.
        ResultKt.Swatch(this.color, this.index, this.modifier, this.enabled, $composer, $changed, this.extraFlags);
        return Unit.INSTANCE;
    }
}
