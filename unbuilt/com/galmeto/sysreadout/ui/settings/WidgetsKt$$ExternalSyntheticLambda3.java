/*
 * Keeps the title, subtitle and click callback of one ResultKt.Link call; invoke makes that call
 * with the composer it is given and returns Unit.
 */
package com.galmeto.sysreadout.ui.settings;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class WidgetsKt$$ExternalSyntheticLambda3 implements Function2 {
    public final /* synthetic */ String title;
    public final /* synthetic */ String subtitle;
    public final /* synthetic */ Function0 onClick;
    public final /* synthetic */ int changedFlags;
    /**
     * Forwarded to Link unchanged, unlike changedFlags, which is OR-ed with 1 first.
     */
    public final /* synthetic */ int extraFlags;

    public /* synthetic */ WidgetsKt$$ExternalSyntheticLambda3(String title, String subtitle, Function0 onClick, int changedFlags, int extraFlags) {
        this.title = title;
        this.subtitle = subtitle;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
        this.extraFlags = extraFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        ComposerImpl $composer = (ComposerImpl) composer;
        ((Integer) changed).intValue();
        // A captured 0 becomes 1 here. Link receives the result of updateChangedFlags, not the
        // changed argument of invoke.
        int $changed = AnchoredGroupPath.updateChangedFlags(this.changedFlags | 1);
        ResultKt.Link(this.title, this.subtitle, this.onClick, $composer, $changed, this.extraFlags);
        return Unit.INSTANCE;
    }
}
