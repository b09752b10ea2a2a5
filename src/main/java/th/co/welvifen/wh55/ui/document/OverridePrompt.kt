package th.co.welvifen.wh55.ui.document

/** Override prompt asking for a PIN and a reason. */
data class OverridePrompt(
    val message: String,
    val pin: String = "",
    val reason: String = "",
    val error: String? = null,
) {
    /**
     * The PIN is masked so logging or printing the prompt never shows it.
     */
    override fun toString(): String =
        "OverridePrompt(message=$message, pin=***, reason=$reason, error=$error)"
}
