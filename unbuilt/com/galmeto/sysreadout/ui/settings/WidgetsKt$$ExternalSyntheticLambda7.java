/*
 * Wraps one callback and a boolean as a no-argument function whose behavior depends on which
 * constructor built it.
 */
package com.galmeto.sysreadout.ui.settings;

import kotlin.Function;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class WidgetsKt$$ExternalSyntheticLambda7 implements Function0 {
    public final /* synthetic */ int classId;
    public final /* synthetic */ boolean flag;
    public final /* synthetic */ Function callback;

    @Override
    public final Object invoke() {
        Boolean it;
        // classId is set only by the constructors, 0 for a Function1 and 1 for a Function0, so
        // each cast below matches the stored callback.
        switch (classId) {
            case 0:
                // The callback gets the opposite of flag: true yields false and false yields true.
                it = !flag;
                ((Function1) callback).invoke(it);
                return Unit.INSTANCE;
            default:
                // When flag is true nothing is called; the Function0 runs only while flag is
                // false.
                if (!flag) {
                    ((Function0) callback).invoke();
                }
                return Unit.INSTANCE;
        }
    }

    public /* synthetic */ WidgetsKt$$ExternalSyntheticLambda7(Function0 callback, boolean flag) {
        this.classId = 1;
        this.flag = flag;
        this.callback = callback;
    }

    public /* synthetic */ WidgetsKt$$ExternalSyntheticLambda7(Function1 callback, boolean flag) {
        this.classId = 0;
        this.callback = callback;
        this.flag = flag;
    }
}
