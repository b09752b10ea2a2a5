package th.co.welvifen.wh55.alert

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * [Alerts] backed by the Android ToneGenerator, Ringtone and Vibrator.
 */
class DeviceAlerts(context: Context) : Alerts {
    // Services go through the application context so we don't leak an Activity.
    private val appContext = context.applicationContext
    /**
     * Every alert is posted here, so it plays on the main thread whatever thread calls it. Delayed
     * generator releases use it too.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun documentArrived() {
        // Runs on the main looper.
        handler.post {
            playSound()
            // Plays once: 0 ms wait, 250 ms on, 150 ms off, 250 ms on, 650 ms in all.
            vibrate(longArrayOf(0, 250, 150, 250)) // wait, on, off, on
        }
    }

    override fun scanOk() {
        handler.post { tone(ToneGenerator.TONE_PROP_BEEP, 120) } // short confirmation chirp
    }

    override fun scanError() {
        handler.post {
            tone(ToneGenerator.TONE_SUP_ERROR, 400) // distinct error tone
            vibrate(longArrayOf(0, 450)) // single buzz
        }
    }

    // Short tone on the music stream at volume 90; the generator is released after it ends.
    private fun tone(type: Int, durationMs: Int) {
        // Audio failures, such as a ToneGenerator that cannot be created, are swallowed so an
        // alert never throws.
        runCatching {
            val gen = ToneGenerator(AudioManager.STREAM_MUSIC, 90)
            gen.startTone(type, durationMs)
            // Released 200 ms after the tone ends, e.g. a 120 ms tone is freed at 320 ms, so the
            // tone is not cut short.
            handler.postDelayed({ gen.release() }, durationMs + 200L)
        }
    }

    // Plays the default notification sound. Falls back to a tone if no default notification
    // is set or playback fails.
    private fun playSound(): Unit {
        val played = runCatching {
            val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                ?: return@runCatching false
            val ringtone = RingtoneManager.getRingtone(appContext, uri) ?: return@runCatching false
            ringtone.audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            ringtone.play()
            true
        }.getOrDefault(false)
        if (!played) beep()
    }

    // Loud fallback tone if no notification sound could be played.
    private fun beep() {
        runCatching {
            val gen = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100)
            gen.startTone(ToneGenerator.TONE_PROP_BEEP2, 400)
            // 600 ms is the 400 ms tone plus the same 200 ms margin used in tone().
            handler.postDelayed({ gen.release() }, 600L)
        }
    }

    private fun vibrate(pattern: LongArray) {
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            appContext.getSystemService(VibratorManager::class.java)?.defaultVibrator
        } else {
            @Suppress("DEPRECATION") appContext.getSystemService(Vibrator::class.java)
        }
        // A missing vibrator service or hardware skips vibration silently.
        if (vibrator?.hasVibrator() != true) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(pattern, -1)
        }
    }
}
