/*
 * Carries the arguments for either a ResultKt.Toggle or a ResultKt.Arrow call, chosen by classId,
 * and makes the chosen call from invoke with the composer it receives. Both branches share the
 * title, the checked flag and changedFlags; only the type of the callback differs.
 */
package com.galmeto.sysreadout.ui.settings;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;

import kotlin.Function;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Callers must pair classId 0 with a Function1 and any other classId with a Function0. invoke
 * casts callback on that basis, so a mismatch throws ClassCastException.
 */
public final class WidgetsKt$$ExternalSyntheticLambda8 implements Function2 { public /* synthetic */ WidgetsKt$$ExternalSyntheticLambda8(String title, boolean checked, Function callback, int changedFlags, int classId) {
        this.classId = classId;
        this.title = title;
        this.checked = checked;
        this.callback = callback;
        this.changedFlags = changedFlags;
    }
    public final /* synthetic */ String title;
    public final /* synthetic */ boolean checked;
    public final /* synthetic */ Function callback;
    public final /* synthetic */ int changedFlags;
    public final /* synthetic */ int classId;

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (classId) {
            case 0:
                ComposerImpl $composer = (ComposerImpl) composer;
                ((Integer) changed).intValue();
                // Bit 0 is set before updateChangedFlags, so 8 becomes 9; the default branch does
                // the same.
                int $changed = AnchoredGroupPath.updateChangedFlags(this.changedFlags | 1);
                ResultKt.Toggle(title, checked, (Function1) callback, $composer, $changed);
                return Unit.INSTANCE;
            default:
                ComposerImpl $composer2 = (ComposerImpl) composer;
                ((Integer) changed).intValue();
                int $changed2 = AnchoredGroupPath.updateChangedFlags(this.changedFlags | 1);
                ResultKt.Arrow(title, checked, (Function0) callback, $composer2, $changed2);
                return Unit.INSTANCE;
        }
    }

}
