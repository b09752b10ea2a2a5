/*
 * Supplies eight fixed text labels for the settings screen, mostly Thai with two English ones, as
 * composable lambdas created once when the class loads. Five are plain Composer slots and three
 * run with a RowScope receiver. Screens fetch them through the getters on INSTANCE, so the same
 * function objects are passed on every recomposition. Inside each body, the composer first decides
 * from the change flags whether to draw or skip the whole group. Drawing is wrapped in an optional
 * trace start and end, so trace events stay paired.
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

/** Static composable lambdas used by SettingsScreen. */
public final class ComposableSingletons$SettingsScreenKt {
    /**
     * Lone instance carrying the getters; it holds no instance state, since every lambda is
     * static.
     */
    public static final ComposableSingletons$SettingsScreenKt INSTANCE = new ComposableSingletons$SettingsScreenKt();

    /**
     * Screen title label, the Thai word for settings. The key passed to composableLambdaInstance
     * matches the one given to traceEventStart, and false builds it without tracking.
     */
    private static Function2<Composer, Integer, Unit> lambda_1628563183 = (Function2) ComposableLambdaKt.composableLambdaInstance(-1628563183, false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> {
                // Registers a source-location record with the composer for tooling; it does not
                // change what is drawn.
                ComposerKt.sourceInformation(composer, "C83@3376L15:SettingsScreen.kt#oc442w");
                // The change flags decide the work. Only when the low two bits are exactly 2, with
                // the force bit (bit 0) clear, may the composer skip. For changed = 3, (3 & 3) !=
                // 2 holds, so the text is emitted.
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    // The trace start here and the end below share the same isTraceInProgress
                    // guard, so a begin event is never written without its end.
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(-1628563183, changed, -1, "th.co.welvifen.wh55.ui.settings.ComposableSingletons$SettingsScreenKt.lambda$-1628563183.<anonymous> (SettingsScreen.kt:83)");
                    // Eighteen arguments precede the composer. The mask 0x3fffe has bits 1 through
                    // 17 set, which defaults everything except the label, and 6 flags that label
                    // as static.
                    TextKt.Text_Nvy7gAk("ตั้งค่า", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 0x3fffe);
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
                } else composer.skipToGroupEnd();
                return Unit.INSTANCE;
            });

    /**
     * Back label ("‹ กลับ") for a slot whose content runs inside a RowScope; the receiver is not
     * read.
     */
    private static Function3<RowScope, Composer, Integer, Unit> lambda_1397880841 = (Function3) ComposableLambdaKt.composableLambdaInstance(-1397880841, false,
            (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changed) -> {
                ComposerKt.sourceInformation(composer, "C85@3501L14:SettingsScreen.kt#oc442w");
                // The 0x11 mask tests bit 4 and the force bit, and a skip is possible only when
                // the masked result is exactly 16. For example, 48 & 0x11 = 16 may skip, while 49
                // & 0x11 = 17 draws.
                if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(-1397880841, changed, -1, "th.co.welvifen.wh55.ui.settings.ComposableSingletons$SettingsScreenKt.lambda$-1397880841.<anonymous> (SettingsScreen.kt:85)");
                    TextKt.Text_Nvy7gAk("‹ กลับ", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 0x3fffe);
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
                } else composer.skipToGroupEnd();
                return Unit.INSTANCE;
            });

    /**
     * Row-content label for running the scan test with the settings already saved.
     */
    private static Function3<RowScope, Composer, Integer, Unit> lambda99545976 = (Function3) ComposableLambdaKt.composableLambdaInstance(99545976, false,
            (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changed) -> {
                ComposerKt.sourceInformation(composer, "C117@4658L39:SettingsScreen.kt#oc442w");
                if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(99545976, changed, -1, "th.co.welvifen.wh55.ui.settings.ComposableSingletons$SettingsScreenKt.lambda$99545976.<anonymous> (SettingsScreen.kt:117)");
                    TextKt.Text_Nvy7gAk("ทดสอบสแกน (ใช้ค่าที่บันทึกแล้ว)", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 0x3fffe);
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
                } else composer.skipToGroupEnd();
                return Unit.INSTANCE;
            });

    /**
     * Row-content label reading "check for updates".
     */
    private static Function3<RowScope, Composer, Integer, Unit> lambda1936209707 = (Function3) ComposableLambdaKt.composableLambdaInstance(1936209707, false,
            (Function3<RowScope, Composer, Integer, Unit>) (rowScope, composer, changed) -> {
                ComposerKt.sourceInformation(composer, "C172@7357L20:SettingsScreen.kt#oc442w");
                if (composer.shouldExecute((changed & 0x11) != 16, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(1936209707, changed, -1, "th.co.welvifen.wh55.ui.settings.ComposableSingletons$SettingsScreenKt.lambda$1936209707.<anonymous> (SettingsScreen.kt:172)");
                    TextKt.Text_Nvy7gAk("ตรวจหาอัปเดต", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 0x3fffe);
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
                } else composer.skipToGroupEnd();
                return Unit.INSTANCE;
            });

    /**
     * Plain slot label for the server URL field, written in English unlike most labels here.
     */
    private static Function2<Composer, Integer, Unit> lambda886783822 = (Function2) ComposableLambdaKt.composableLambdaInstance(886783822, false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> {
                ComposerKt.sourceInformation(composer, "C187@7789L18:SettingsScreen.kt#oc442w");
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(886783822, changed, -1, "th.co.welvifen.wh55.ui.settings.ComposableSingletons$SettingsScreenKt.lambda$886783822.<anonymous> (SettingsScreen.kt:187)");
                    TextKt.Text_Nvy7gAk("URL server", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 0x3fffe);
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
                } else composer.skipToGroupEnd();
                return Unit.INSTANCE;
            });

    /**
     * Plain slot label saying the device token may be left blank.
     */
    private static Function2<Composer, Integer, Unit> lambda_2088928649 = (Function2) ComposableLambdaKt.composableLambdaInstance(-2088928649, false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> {
                ComposerKt.sourceInformation(composer, "C197@8229L35:SettingsScreen.kt#oc442w");
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(-2088928649, changed, -1, "th.co.welvifen.wh55.ui.settings.ComposableSingletons$SettingsScreenKt.lambda$-2088928649.<anonymous> (SettingsScreen.kt:197)");
                    TextKt.Text_Nvy7gAk("Token เครื่อง (เว้นว่างได้)", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 0x3fffe);
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
                } else composer.skipToGroupEnd();
                return Unit.INSTANCE;
            });

    /**
     * Plain slot label, in English, for the broadcast action field.
     */
    private static Function2<Composer, Integer, Unit> lambda359378377 = (Function2) ComposableLambdaKt.composableLambdaInstance(359378377, false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> {
                ComposerKt.sourceInformation(composer, "C285@11729L24:SettingsScreen.kt#oc442w");
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(359378377, changed, -1, "th.co.welvifen.wh55.ui.settings.ComposableSingletons$SettingsScreenKt.lambda$359378377.<anonymous> (SettingsScreen.kt:285)");
                    TextKt.Text_Nvy7gAk("Broadcast action", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 0x3fffe);
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
                } else composer.skipToGroupEnd();
                return Unit.INSTANCE;
            });

    /**
     * Plain slot label for the extra key that carries the barcode value.
     */
    private static Function2<Composer, Integer, Unit> lambda674576256 = (Function2) ComposableLambdaKt.composableLambdaInstance(674576256, false,
            (Function2<Composer, Integer, Unit>) (composer, changed) -> {
                ComposerKt.sourceInformation(composer, "C293@12050L32:SettingsScreen.kt#oc442w");
                if (composer.shouldExecute((changed & 3) != 2, changed & 1)) {
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(674576256, changed, -1, "th.co.welvifen.wh55.ui.settings.ComposableSingletons$SettingsScreenKt.lambda$674576256.<anonymous> (SettingsScreen.kt:293)");
                    TextKt.Text_Nvy7gAk("Extra key ของค่าบาร์โค้ด", null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 0x3fffe);
                    if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd();
                } else composer.skipToGroupEnd();
                return Unit.INSTANCE;
            });

    /**
     * Each getter returns its static field as is, so every caller and every recomposition receives
     * the identical lambda object.
     */
    public final Function3<RowScope, Composer, Integer, Unit> getLambda$_1397880841$app() {
        return lambda_1397880841;
    }

    /**
     * Hands out the settings title label.
     */
    public final Function2<Composer, Integer, Unit> getLambda$_1628563183$app() {
        return lambda_1628563183;
    }

    /**
     * Hands out the optional-token label.
     */
    public final Function2<Composer, Integer, Unit> getLambda$_2088928649$app() {
        return lambda_2088928649;
    }

    /**
     * Hands out the check-for-updates row content.
     */
    public final Function3<RowScope, Composer, Integer, Unit> getLambda$1936209707$app() {
        return lambda1936209707;
    }

    /**
     * Hands out the broadcast action label.
     */
    public final Function2<Composer, Integer, Unit> getLambda$359378377$app() {
        return lambda359378377;
    }

    /**
     * Hands out the barcode extra-key label.
     */
    public final Function2<Composer, Integer, Unit> getLambda$674576256$app() {
        return lambda674576256;
    }

    /**
     * Hands out the server URL label.
     */
    public final Function2<Composer, Integer, Unit> getLambda$886783822$app() {
        return lambda886783822;
    }

    /**
     * Hands out the saved-settings scan test row content.
     */
    public final Function3<RowScope, Composer, Integer, Unit> getLambda$99545976$app() {
        return lambda99545976;
    }
}
