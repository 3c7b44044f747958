package pellevan.saykit.billing

import com.google.gson.annotations.SerializedName

data class AdPlacementConfig(
    @SerializedName("dc") val defaultRules: PlacementRules? = null,
    @SerializedName("pc") val placements: Map<String, PlacementRules> = emptyMap(),
) {
    companion object {

        @Suppress("MagicNumber")
        fun resolvePlacement(
            config: AdPlacementConfig,
            placement: String,
        ): PlacementRules {
            val placement2 = config.placements[placement]
            val global2 = config.defaultRules

            // Each field takes the placement value first, then the default. probability falls back
            // to 100. A set interval is raised to at least 5, so 2 becomes 5. Other fields stay null
            // when neither rule sets them.
            return PlacementRules(
                probability = placement2?.probability ?: global2?.probability ?: 100,
                safeIntervalSeconds = (placement2?.safeIntervalSeconds ?: global2?.safeIntervalSeconds)?.coerceAtLeast(5),
                levelStart = placement2?.levelStart ?: global2?.levelStart,
                levelEvery = placement2?.levelEvery ?: global2?.levelEvery,
                scopeType = placement2?.scopeType ?: global2?.scopeType,
                rwLevelSkip = placement2?.rwLevelSkip ?: global2?.rwLevelSkip,
            )
        }
    }
}
