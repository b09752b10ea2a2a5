/*
 * Pairs each count mode with its lowercase wire string.
 */
package th.co.welvifen.wh55.data.api

enum class CountMode(val wire: String) { ADD("add"), REPLACE("replace") }
