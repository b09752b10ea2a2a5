package th.co.welvifen.wh55.data.api

import kotlinx.serialization.json.Json

/**
 * The one Json every API wrapper decodes with. The DTOs hold only the fields the app reads, so
 * unknown keys are skipped, and a JSON null for a field that has a default takes the default.
 */
val apiJson: Json = Json {
    ignoreUnknownKeys = true
    coerceInputValues = true
}
