package th.co.welvifen.wh55.data.api

import kotlinx.serialization.Serializable

/** 1 เหตุการณ์ในประวัติพาเลท — ใคร/อะไร/ตอนไหน */
@Serializable
data class PalletEvent(
    val at: String? = null,
    val what: String = "",
    val who: String? = null,
)
