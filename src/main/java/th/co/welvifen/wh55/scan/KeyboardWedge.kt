package th.co.welvifen.wh55.scan

/**
 * Keyboard-wedge demultiplexer: separates a scanner's keystroke burst from ordinary typing.
 *
 *  - Modifier keys pass through untouched.
 *  - Printable key-downs accumulate the scan; their events are held so they can be replayed if the
 *    burst turns out to be typing.
 *  - A terminator key-down that follows a burst of at least [minLength] chars within [idleMs]
 *    submits the scan; its paired key-up is swallowed too.
 *  - A terminator arriving within [lateTerminatorMs] after an idle-emitted scan is swallowed.
 *  - Any other terminator passes through and flushes the buffer as typing.
 *  - A char gap > [charGapMs] ends the current burst (emitted as a scan if long enough, otherwise
 *    replayed as typing) and starts a fresh one with the current char.
 *
 * Time is injected (`now` ms); the caller runs the idle timer requested via [scheduleIdle].
 */
class KeyboardWedge<K>(
    private val onScan: (String) -> Unit,
    private val replay: (List<K>) -> Unit,
    private val scheduleIdle: (delayMs: Long) -> Unit,
    private val charGapMs: Long = 60,
    private val idleMs: Long = 120,
    private val minLength: Int = 4,
    private val lateTerminatorMs: Long = 500,
) {
    private val chars = StringBuilder()
    /**
     * Holds key-ups as well as key-downs. It is always cleared together with chars, so replay and
     * scan never overlap.
     */
    private val held = mutableListOf<K>()     // events consumed for the pending scan (replayed on rejection)
    private var lastCharAt = 0L
    private var idleScanAt: Long? = null
    private var swallowTerminatorUp = false

    fun onKey(event: K, key: WedgeKey, now: Long): Boolean = when (key) {
        is WedgeKey.Modifier -> false
        is WedgeKey.Printable -> {
            if (key.down) {
                // Any new char closes the late-terminator window of an earlier idle-emitted scan.
                idleScanAt = null
                // The gap check runs before the append. With the 60 ms default, chars at 0, 30 and
                // 100 ms end the first two as typing because they are under minLength, and the
                // third char starts a fresh burst.
                if (chars.isNotEmpty() && now - lastCharAt > charGapMs) finish() // slow = typing, not a scan
                chars.append(key.char)
                lastCharAt = now
                // Every char schedules its own timer. Earlier, stale timers fire too soon and are
                // ignored by the age check in onIdle.
                scheduleIdle(idleMs)               // flush after the last char
                held.add(event)
                true                               // consume the scan chars (they must not type)
            } else {
                // A held scan's key-up events are part of the scan and must not reach the field.
                if (held.isNotEmpty()) { held.add(event); true } else false
            }
        }
        is WedgeKey.Terminator -> when {
            !key.down && swallowTerminatorUp -> {
                swallowTerminatorUp = false
                true
            }
            // The terminator must come within idleMs of the last char. For example, "ABCD" ending
            // at 1000 with Enter at 1100 is submitted here. By 1120, onIdle would already have
            // emitted it.
            key.down && chars.length >= minLength && now - lastCharAt <= idleMs -> {
                emitScan()
                swallowTerminatorUp = true
                true // whole burst consumed; the paired key-up is swallowed above
            }
            // Only after the buffer is empty. An Enter within 500 ms of an idle scan belongs to
            // that scan, so both its down and up are swallowed.
            key.down && chars.isEmpty() &&
                idleScanAt?.let { now - it <= lateTerminatorMs } == true -> {
                idleScanAt = null
                swallowTerminatorUp = true
                true
            }
            else -> { flushAsTyping(); false }
        }
        is WedgeKey.Other -> { finish(); false }   // end any pending burst
    }

    /** Called when the idle timer fires. If no further char arrived since a char
     *  was fed, the burst is a scan — emit it without waiting for a trailing Enter. */
    fun onIdle(now: Long) {
        if (chars.isNotEmpty() && now - lastCharAt >= idleMs) {
            if (chars.length >= minLength) {
                emitScan()
                // Starts the window in which a trailing Enter is swallowed rather than passed on.
                idleScanAt = now
            } else {
                flushAsTyping()     // too short to be a scanner burst -> typing
            }
        }
    }

    /** Discard any pending burst without emitting it as a scan; held events are replayed as typing. */
    fun reset() {
        flushAsTyping()
        // Also drops a pending key-up swallow, so the next terminator key-up reaches the field.
        swallowTerminatorUp = false
    }

    private fun finish() {
        if (chars.length >= minLength) {
            emitScan()
        } else flushAsTyping()
    }

    private fun emitScan() {
        val scan = chars.toString()
        // Held events are dropped, not replayed, because they were consumed as the scan. State is
        // cleared before onScan so a re-entrant call sees an empty burst.
        held.clear()
        chars.clear()
        onScan(scan)
    }

    private fun flushAsTyping() {
        if (held.isEmpty()) {
            chars.clear()
            return
        }
        // Copied and cleared before replay, so a replayed event that re-enters onKey starts from
        // empty state.
        val toReplay = held.toList()
        held.clear()
        chars.clear()
        replay(toReplay)
    }
}
