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
            val rules = config.placements[placement]
            val defaults = config.defaultRules

            // Each field takes the placement value first, then the default. probability falls back
            // to 100. A set interval is raised to at least 5, so 2 becomes 5. Other fields stay null
            // when neither rule sets them.
            return PlacementRules(
                probability = rules?.probability ?: defaults?.probability ?: 100,
                safeIntervalSeconds = (rules?.safeIntervalSeconds ?: defaults?.safeIntervalSeconds)?.coerceAtLeast(5),
                levelStart = rules?.levelStart ?: defaults?.levelStart,
                levelEvery = rules?.levelEvery ?: defaults?.levelEvery,
                scopeType = rules?.scopeType ?: defaults?.scopeType,
                rwLevelSkip = rules?.rwLevelSkip ?: defaults?.rwLevelSkip,
            )
        }
    }
}
