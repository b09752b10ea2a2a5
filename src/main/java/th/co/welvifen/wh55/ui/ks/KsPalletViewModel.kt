/*
 * Declares one integer constant that only code in this file can see.
 */
package th.co.welvifen.wh55.ui.ks

/**
 * As a const val, each use is inlined at compile time.
 */
private const val STRAY_SCAN_LENGTH = 6
