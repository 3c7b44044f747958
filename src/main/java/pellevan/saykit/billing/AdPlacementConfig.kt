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

            // Each field takes the placement value first, then the default. chance falls back to
            // 100. A set interval is raised to at least 5, so 2 becomes 5. Other fields stay null
            // when neither rule sets them.
            return PlacementRules(
                chance = placement2?.chance ?: global2?.chance ?: 100,
                interval = (placement2?.interval ?: global2?.interval)?.coerceAtLeast(5),
                startDelay = placement2?.startDelay ?: global2?.startDelay,
                maxCount = placement2?.maxCount ?: global2?.maxCount,
                minLevel = placement2?.minLevel ?: global2?.minLevel,
                sessionLimit = placement2?.sessionLimit ?: global2?.sessionLimit,
            )
        }
    }
}
