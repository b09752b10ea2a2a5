/*
 * Private no-argument callback that does nothing and is visible only inside this file.
 */
package th.co.welvifen.wh55.ui.document

private object NextStageFirstNoOp : () -> Unit {
    override fun invoke() = Unit
}
