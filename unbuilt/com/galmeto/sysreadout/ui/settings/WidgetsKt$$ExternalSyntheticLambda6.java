/*
 * Captures the full argument set of one ResultKt.Cycle call: a title, the current value, the
 * option list, a selection callback and a formatter. invoke then makes that call with the composer
 * passed in. value is held as a plain Object and options as a raw List, so no element type is
 * checked here.
 */
package com.galmeto.sysreadout.ui.settings;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class WidgetsKt$$ExternalSyntheticLambda6 implements Function2 {
    public final /* synthetic */ String title;
    public final /* synthetic */ Object value;
    public final /* synthetic */ List options;
    public final /* synthetic */ Function1 onSelect;
    public final /* synthetic */ Function1 formatter;
    public final /* synthetic */ int changedFlags;
    public final /* synthetic */ int extraFlags;

    public /* synthetic */ WidgetsKt$$ExternalSyntheticLambda6(String title, Object value, List options, Function1 onSelect, Function1 formatter, int changedFlags, int extraFlags) {
        this.title = title;
        this.value = value;
        this.options = options;
        this.onSelect = onSelect;
        this.formatter = formatter;
        this.changedFlags = changedFlags;
        this.extraFlags = extraFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        ComposerImpl $composer = (ComposerImpl) composer;
        ((Integer) changed).intValue();
        // The lowest bit is forced on before updateChangedFlags, so 4 becomes 5; extraFlags is
        // passed along unchanged.
        int $changed = AnchoredGroupPath.updateChangedFlags(this.changedFlags | 1);
        ResultKt.Cycle(this.title, this.value, this.options, this.onSelect, this.formatter, $composer, $changed, this.extraFlags);
        return Unit.INSTANCE;
    }
}
