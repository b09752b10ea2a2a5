package th.co.welvifen.wh55.data.settings

/** โหมดหน้าหลักของแอป */
enum class HomeMode { WH55, KS }
