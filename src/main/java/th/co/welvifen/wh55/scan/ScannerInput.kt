/*
 * Turns raw scanner input into ScanBus events, with the paths chosen by the scannerMode from the
 * latest settings passed to apply. onResume and onPause decide whether the broadcast receiver may
 * stay registered, and updateReceiver brings the registration in line with the stored action/extra
 * pair. The activity's key events either go straight to the bus as a multi-character block or pass
 * through the wedge, which uses the main-thread handler for its idle checks.
 */
package th.co.welvifen.wh55.scan

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent

import androidx.core.content.ContextCompat

import th.co.welvifen.wh55.data.settings.AppSettings
import th.co.welvifen.wh55.data.settings.ScannerMode

/**
 * รับผลสแกนจากสองทางแล้วส่งเข้า [ScanBus]:
 *   - broadcast ตาม action/extra ที่ตั้งไว้ใน [AppSettings] (ลงทะเบียนเฉพาะตอน resume)
 *   - คีย์บอร์ด (key wedge) ผ่าน [KeyboardWedge] ซึ่งรวมคีย์ที่พิมพ์เร็วเป็นก้อนเดียว
 *
 * key ที่ไม่ใช่สแกนจะถูกส่งต่อให้ [passThrough]
 */
class ScannerInput(
    private val context: Context,
    private val bus: ScanBus,
    /** รับ key ที่ wedge ตัดสินว่าไม่ใช่สแกน เพื่อส่งต่อให้ระบบตามปกติ */
    private val passThrough: (KeyEvent) -> Boolean,
) {
    /**
     * Stays null until apply is first called, and while it is null both keyboard and broadcast
     * paths count as disabled.
     */
    private var settings: AppSettings? = null
    private var resumed = false
    /**
     * Holds the action and extra the receiver is registered for, or null when it is not
     * registered, which also guards unregisterReceiver.
     */
    private var registeredFor: Pair<String, String>? = null

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Passes the current uptime, the same clock that KeyEvent.eventTime uses, so the wedge can
     * compare the idle time with key timestamps.
     */
    private val idleCheck = Runnable { wedge.onIdle(SystemClock.uptimeMillis()) }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast that arrives after unregistration finds null and is dropped, and only
            // the extra name is needed because the filter already matched the action.
            val (_, extraKey) = registeredFor ?: return
            val text = readExtra(intent, extraKey)
            if (text != null) {
                bus.emit(text, ScanSource.BROADCAST)
                return
            }
            // ไม่พบ extra ที่ตั้งไว้ — แจ้ง key ที่มีเพื่อช่วยตั้งค่า
            val keys = intent.extras?.keySet()?.sorted()?.joinToString().orEmpty()
            bus.diagnose(
                "ได้ broadcast \"${intent.action}\" แต่ไม่มี extra \"$extraKey\" · key ที่มี: ${keys.ifEmpty { "(ไม่มี)" }}",
            )
        }
    }

    /**
     * scheduleIdle cancels any pending idle check before posting, so at most one is queued, and
     * replay feeds buffered non-scan keys to passThrough in order, ignoring its results.
     */
    private val wedge: KeyboardWedge<KeyEvent> = KeyboardWedge(
        onScan = { value -> bus.emit(value, ScanSource.KEYBOARD) },
        replay = { events -> events.forEach { passThrough(it) } },
        scheduleIdle = { delayMs ->
            handler.removeCallbacks(idleCheck)
            handler.postDelayed(idleCheck, delayMs)
        },
    )

    fun apply(newSettings: AppSettings) {
        settings = newSettings
        if (!keyboardEnabled) wedge.reset()
        updateReceiver()
    }

    fun onResume() {
        resumed = true
        updateReceiver()
    }

    fun onPause() {
        resumed = false
        wedge.reset()
        updateReceiver()
    }

    /**
     * เรียกจาก Activity.dispatchKeyEvent: คืน true = ใช้ key นี้แล้ว, false = ปล่อยให้ระบบจัดการต่อ
     *
     * ACTION_MULTIPLE ที่มี keyCode เป็น KEYCODE_UNKNOWN และมี characters ตั้งแต่ 4 ตัว
     * ถือเป็นผลสแกนทั้งก้อน ส่วน key อื่นส่งเข้า wedge
     */
    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // With the mode set to BROADCAST, or no settings yet, every key is left for the system.
        if (!keyboardEnabled) return false
        if (event.action == KeyEvent.ACTION_MULTIPLE &&
            event.keyCode == KeyEvent.KEYCODE_UNKNOWN
        ) {
            val text = event.characters ?: return false
            // A shorter block such as "ab", or null characters, returns false instead of being
            // emitted.
            if (text.length >= 4) {
                bus.emit(text, ScanSource.KEYBOARD)
                return true
            }
            return false
        }
        return wedge.onKey(event, event.toWedgeKey(), event.eventTime)
    }

    private fun KeyEvent.toWedgeKey(): WedgeKey {
        val down = action == KeyEvent.ACTION_DOWN
        return when {
            // Terminators are checked first, so Ctrl+Enter or Alt+Tab still ends a block rather
            // than becoming Other.
            keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
                keyCode == KeyEvent.KEYCODE_TAB -> WedgeKey.Terminator(down)
            KeyEvent.isModifierKey(keyCode) -> WedgeKey.Modifier(down)
            isCtrlPressed || isAltPressed -> WedgeKey.Other(down)
            else -> {
                val printable = unicodeChar
                // unicodeChar is 0 for keys with no character, and control codes are excluded too,
                // so only visible characters become Printable.
                if (printable > 0 && !Character.isISOControl(printable)) {
                    WedgeKey.Printable(printable.toChar(), down)
                } else {
                    WedgeKey.Other(down)
                }
            }
        }
    }

    private val keyboardEnabled: Boolean
        get() = settings?.scannerMode in setOf(ScannerMode.AUTO, ScannerMode.KEYBOARD)

    private val broadcastEnabled: Boolean
        get() = settings?.scannerMode in setOf(ScannerMode.AUTO, ScannerMode.BROADCAST)

    private fun updateReceiver() {
        val s = settings
        // Requires every condition, but a blank extra name is still accepted.
        val shouldListen = resumed &&
            s != null && broadcastEnabled && s.broadcastAction.isNotBlank()
        val target = if (shouldListen) s!!.broadcastAction to s.broadcastExtra else null
        if (target == registeredFor) return
        // Any change, even to the extra name alone, unregisters first, so the receiver holds one
        // registration at a time.
        if (registeredFor != null) {
            context.unregisterReceiver(receiver)
            registeredFor = null
        }
        if (target != null) {
            // exported: ต้องรับ broadcast จากแอปสแกนเนอร์ของเครื่อง
            ContextCompat.registerReceiver(
                context,
                receiver,
                IntentFilter(target.first),
                ContextCompat.RECEIVER_EXPORTED,
            )
            registeredFor = target
        }
    }

    private fun readExtra(intent: Intent, key: String): String? {
        val extras = intent.extras ?: return null
        // Only String, CharSequence or UTF-8 bytes are read, and any other type, such as an Int,
        // returns null and leads to the diagnose message.
        val value = extras.get(key) ?: return null
        return when (value) {
            is String -> value
            is CharSequence -> value.toString()
            is ByteArray -> String(value, Charsets.UTF_8)
            else -> null
        }
    }

}
