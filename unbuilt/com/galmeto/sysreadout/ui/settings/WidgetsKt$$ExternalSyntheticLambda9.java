/*
 * Carries a title, a summary and two no-argument callbacks for either a ResultKt.Stepper or a
 * ResultKt.SettingRow call, picked by classId. invoke then makes that call with the composer
 * passed in. Both targets take the same argument list, so the branches differ only in which
 * function is called.
 */
package com.galmeto.sysreadout.ui.settings;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * classId comes from the caller: 0 selects Stepper and every other value selects SettingRow.
 */
public final class WidgetsKt$$ExternalSyntheticLambda9 implements Function2 { public /* synthetic */ WidgetsKt$$ExternalSyntheticLambda9(String title, String summary, Function0 onIncrement, Function0 onDecrement, int changedFlags, int classId) {
        this.classId = classId;
        this.title = title;
        this.summary = summary;
        this.onIncrement = onIncrement;
        this.onDecrement = onDecrement;
        this.changedFlags = changedFlags;
    }
    public final /* synthetic */ String title;
    public final /* synthetic */ String summary;
    public final /* synthetic */ Function0 onIncrement;
    public final /* synthetic */ Function0 onDecrement;
    public final /* synthetic */ int changedFlags;
    public final /* synthetic */ int classId;

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (classId) {
            case 0:
                ComposerImpl $composer = (ComposerImpl) composer;
                ((Integer) changed).intValue();
                // The captured flags have their lowest bit set first, so 0 becomes 1, and
                // updateChangedFlags turns that into the $changed value; the default branch
                // repeats this.
                int $changed = AnchoredGroupPath.updateChangedFlags(this.changedFlags | 1);
                ResultKt.Stepper(title, summary, onIncrement, onDecrement, $composer, $changed);
                return Unit.INSTANCE;
            default:
                // Both branches cast the first argument to ComposerImpl, so any other type throws
                // ClassCastException.
                ComposerImpl $composer2 = (ComposerImpl) composer;
                ((Integer) changed).getClass();
                int $changed2 = AnchoredGroupPath.updateChangedFlags(this.changedFlags | 1);
                ResultKt.SettingRow(title, summary, onIncrement, onDecrement, $composer2, $changed2);
                return Unit.INSTANCE;
        }
    }

}
