/*
 * Kinds of scanned data, each with a label for display.
 */
package th.co.welvifen.wh55.scan

/** ประเภทข้อมูลที่สแกน พร้อมชื่อที่ใช้แสดง */
enum class ScanKind(val label: String) {
    DOCUMENT("เอกสาร"),
    LOCATION("Location"),
    PALLET("พาเลส"),
    PRODUCT("Barcode/รหัสสินค้า"),
}
