/*
 * Function2 that draws one dismiss button for a dialog, picked by $id. Each branch emits a
 * Material3 TextButton whose click runs $onDismiss and whose content is a fixed composable taken
 * from the About, Appearance or Element page singletons. The branches differ only in that content.
 * Before drawing, each branch checks the int it receives and may skip emitting anything.
 */
package com.galmeto.sysreadout.ui.settings;

import androidx.compose.material3.ButtonKt;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class AboutPageKt$TextDialog$1 implements Function2 {
    public final int $id;
    public final Function0 $onDismiss;

    /**
     * The callback comes first and the selector second; $id 0, 1 and 2 pick the About, Appearance
     * and ElementPageKt.lambda_4 content, any other value ElementPageKt.lambda_2.
     */
    public AboutPageKt$TextDialog$1(Function0 function0, int i) {
        this.$id = i;
        this.$onDismiss = function0;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object p0, Object p1) {
        switch (this.$id) {
            case 0:
                {
                    ComposerImpl $composer = (ComposerImpl) p0;
                    // Skips only when the low two bits of the int equal 2 and the composer reports
                    // it is skipping; for example 6 & 3 = 2 with skipping set jumps to the group
                    // end, while 0 or 1 always draws the button.
                    if ((((Number) p1).intValue() & 3) != 2 || !$composer.getSkipping()) {
                        ComposableLambdaImpl composableLambdaImpl = ComposableSingletons$AboutPageKt.lambda_1;
                        ButtonKt.TextButton(this.$onDismiss, null, false, null, null, null, null, null, null, composableLambdaImpl, $composer, 805306368, 510);
                    } else {
                        // skipToGroupEnd leaves the previously emitted button in place rather than
                        // drawing it again.
                        $composer.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    ComposerImpl $composer2 = (ComposerImpl) p0;
                    if ((((Number) p1).intValue() & 3) != 2 || !$composer2.getSkipping()) {
                        ComposableLambdaImpl composableLambdaImpl2 = ComposableSingletons$AppearancePageKt.lambda_2;
                        ButtonKt.TextButton(this.$onDismiss, null, false, null, null, null, null, null, null, composableLambdaImpl2, $composer2, 805306368, 510);
                    } else {
                        $composer2.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    ComposerImpl $composer3 = (ComposerImpl) p0;
                    if ((((Number) p1).intValue() & 3) != 2 || !$composer3.getSkipping()) {
                        ComposableLambdaImpl composableLambdaImpl3 = ComposableSingletons$ElementPageKt.lambda_4;
                        ButtonKt.TextButton(this.$onDismiss, null, false, null, null, null, null, null, null, composableLambdaImpl3, $composer3, 805306368, 510);
                    } else {
                        $composer3.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
            // Fallback for any $id other than 0, 1 or 2.
            default:
                {
                    ComposerImpl $composer4 = (ComposerImpl) p0;
                    if ((((Number) p1).intValue() & 3) != 2 || !$composer4.getSkipping()) {
                        ComposableLambdaImpl composableLambdaImpl4 = ComposableSingletons$ElementPageKt.lambda_2;
                        ButtonKt.TextButton(this.$onDismiss, null, false, null, null, null, null, null, null, composableLambdaImpl4, $composer4, 805306368, 510);
                    } else {
                        $composer4.skipToGroupEnd();
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
