/*
 * Maps a vehicle type to a label and a pallet cap: 10 for company, otherwise 20.
 */
package th.co.welvifen.wh55.data.api

fun vehicleLabel(type: String?): String = when (type) {
    "company" -> "รถบริษัท"; "hired" -> "รถจ้าง"; else -> "รถ"
}

fun maxPalletsFor(type: String?): Int = if (type == "company") 10 else 20
