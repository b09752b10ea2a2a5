/*
 * Module-visible no-argument callback that does nothing when invoked.
 */
package th.co.welvifen.wh55.ui.document

internal object NextStageSecondNoOp : () -> Unit {
    override fun invoke() = Unit
}
