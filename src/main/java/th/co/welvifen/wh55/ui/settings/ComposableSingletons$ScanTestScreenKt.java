/*
 * Holds four composable lambdas, each drawing one fixed Thai text label for the scan test screen.
 * They are built once when the class loads and handed out through getters, so callers receive the
 * same function objects every time. Two take only a Composer and change flags, and two also take a
 * RowScope receiver for row-content slots. Each body runs in the same order: record source
 * information, ask the composer whether to run, open a trace event if tracing is on, emit Text
 * with every optional argument defaulted, then close the trace, or else skip the group.
 */
package th.co.welvifen.wh55.ui.settings;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/** Static composable lambdas used by ScanTestScreen. */
public final class ComposableSingletons$ScanTestScreenKt {
    /**
     * Single shared instance through which callers reach the getters; the lambdas themselves sit
     * in static fields, so each exists once per loaded class.
     */
    public static final ComposableSingletons$ScanTestScreenKt INSTANCE = new ComposableSingletons$ScanTestScreenKt();

    /**
     * Label lambda for the Thai words meaning "scan test". The first argument to
     * composableLambdaInstance is its key, repeated in traceEventStart, and false creates it
     * untracked.
     */
    private static Function2<Composer, Integer, Unit> lambda_1313723088 = (Function2) ComposableLambdaKt.composableLambdaInstance(-1313723088, false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> {
                ComposerKt.sourceInformation(composer, "C67@2808L17:ScanTestScreen.kt#oc442w");
                // The body runs unless the low two change bits equal 2. With changed = 2, (2 & 3)
                // != 2 is false and changed & 1 is 0, so the composer may skip. With changed = 0,
                // the test is true and the label is drawn.
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(-1313723088, changed, -1, "th.co.welvifen.wh55.ui.settings.ComposableSingletons$ScanTestScreenKt.lambda$-1313723088.<anonymous> (ScanTestScreen.kt:67)");
                    // The final mask 0x3fffe sets bits 1 to 17, so all 17 parameters after the
                    // text take their defaults; the value 6 marks the literal text as a static
                    // argument.
                    TextKt.Text_Nvy7gAk("ทดสอบสแกน", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 0x3fffe);
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
                } else composer.skipToGroupEnd();
                return Unit.INSTANCE;
            });

    /**
     * Back label ("‹ กลับ", meaning back) that runs with a RowScope receiver it does not read.
     */
    private static Function3<RowScope, Composer, Integer, Unit> lambda1805177583 = (Function3) ComposableLambdaKt.composableLambdaInstance(1805177583, false,
            (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changed) -> {
                ComposerKt.sourceInformation(composer, "C68@2895L14:ScanTestScreen.kt#oc442w");
                // With the RowScope parameter present, the check uses mask 0x11. For changed = 16,
                // 16 != 16 is false and bit 0 is clear, so skipping is allowed. For changed = 17,
                // the masked value is 17 and the label is emitted again.
                if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(1805177583, changed, -1, "th.co.welvifen.wh55.ui.settings.ComposableSingletons$ScanTestScreenKt.lambda$1805177583.<anonymous> (ScanTestScreen.kt:68)");
                    TextKt.Text_Nvy7gAk("‹ กลับ", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 0x3fffe);
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
                } else composer.skipToGroupEnd();
                return Unit.INSTANCE;
            });

    /**
     * Row-content label for the Thai word meaning "clear"; it follows the same skip rule as the
     * back label above.
     */
    private static Function3<RowScope, Composer, Integer, Unit> lambda_244219266 = (Function3) ComposableLambdaKt.composableLambdaInstance(-244219266, false,
            (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changed) -> {
                ComposerKt.sourceInformation(composer, "C69@2983L12:ScanTestScreen.kt#oc442w");
                if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(-244219266, changed, -1, "th.co.welvifen.wh55.ui.settings.ComposableSingletons$ScanTestScreenKt.lambda$-244219266.<anonymous> (ScanTestScreen.kt:69)");
                    TextKt.Text_Nvy7gAk("ล้าง", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 0x3fffe);
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
                } else composer.skipToGroupEnd();
                return Unit.INSTANCE;
            });

    /**
     * Plain slot text asking the user to type into this field by hand and noting that typing must
     * work normally.
     */
    private static Function2<Composer, Integer, Unit> lambda255245777 = (Function2) ComposableLambdaKt.composableLambdaInstance(255245777, false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> {
                ComposerKt.sourceInformation(composer, "C94@4150L49:ScanTestScreen.kt#oc442w");
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(255245777, changed, -1, "th.co.welvifen.wh55.ui.settings.ComposableSingletons$ScanTestScreenKt.lambda$255245777.<anonymous> (ScanTestScreen.kt:94)");
                    TextKt.Text_Nvy7gAk("ลองพิมพ์ช่องนี้ด้วยมือ (ต้องพิมพ์ได้ปกติ)", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 0x3fffe);
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
                } else composer.skipToGroupEnd();
                return Unit.INSTANCE;
            });

    /**
     * Returning the same static object on every call keeps this slot argument identical across
     * recompositions.
     */
    public final Function2<Composer, Integer, Unit> getLambda$_1313723088$app() {
        return lambda_1313723088;
    }

    /**
     * Hands out the row-content "clear" label.
     */
    public final Function3<RowScope, Composer, Integer, Unit> getLambda$_244219266$app() {
        return lambda_244219266;
    }

    /**
     * Hands out the row-content back label.
     */
    public final Function3<RowScope, Composer, Integer, Unit> getLambda$1805177583$app() {
        return lambda1805177583;
    }

    /**
     * Hands out the manual-typing hint text.
     */
    public final Function2<Composer, Integer, Unit> getLambda$255245777$app() {
        return lambda255245777;
    }
}
