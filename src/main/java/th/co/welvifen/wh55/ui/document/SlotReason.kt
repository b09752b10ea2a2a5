package th.co.welvifen.wh55.ui.document

/**
 * Slot-picker reason chips; [warning] marks the reasons to flag.
 */
enum class SlotReason(val label: String, val warning: Boolean = false) {
    /**
     * Only OUT_OF_ZONE and OTHER_PRODUCT set warning; every other reason keeps the false default.
     */
    PRIMARY("โซนหลัก"),
    SECONDARY("โซนรอง"),
    OUT_OF_ZONE("นอกโซน", warning = true),
    SAME_PRODUCT("มีสินค้านี้"),
    /** The slot already holds another product. */
    OTHER_PRODUCT("มีสินค้าอื่น", warning = true),
    EMPTY("ว่าง"),
}
