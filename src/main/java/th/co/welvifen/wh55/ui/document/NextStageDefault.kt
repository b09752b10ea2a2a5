/*
 * Function object that returns null for any input, including null.
 */
package th.co.welvifen.wh55.ui.document

internal object NextStageDefault : (Any?) -> Any? {

    override fun invoke(item: Any?) = null
}
