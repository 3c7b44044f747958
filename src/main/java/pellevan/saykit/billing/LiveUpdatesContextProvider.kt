/*
 * Builds the per-name context sent with live updates. getContextJson holds the mutex and looks up
 * the named entry in the current config. For each ContextKey it merges value rules from the entry,
 * the global config and the defaults, resolves the enabled ones through resolveContextValue into a
 * JSON object, and flattens the entry's own extras rules into a string map. updateConfig holds the
 * same mutex to replace the session config, session id and ads list, then pushes per-key history
 * limits to responseParser. A failed resolution is logged and dropped, while cancellation
 * propagates.
 */
package pellevan.saykit.billing

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import pellevan.shared.util.emptyString
import pellevan.shared.util.isNotEmpty
import pellevan.shared.util.trimOrNullIfBlank

/**
 * Resolves context values for [ContextConfig] rules.
 * Fetches data from various SDK providers via ActivityComponent.
 */
internal class LiveUpdatesContextProvider(
    activity: ActivityComponent,
) : ContextProvider,
    ServiceLocator by activity {

    /**
     * Both suspend entry points lock this, so reads of config, sessionId and adsList and the
     * requestCount increment in resolveContextValue never interleave with an update.
     */
    private val mutex = Mutex()
    private var config: ContextConfig? = null
    private var sessionId: String? = null
    /**
     * Each resolution of SessionCounter increments it, so one call enabling that key in both the
     * values and extras passes advances it twice.
     */
    private var requestCount: Int = 0
    private var adsList: List<Int>? = null

    /**
     * Disabled baseline holding every ContextKey's default value rule; it is always the last
     * fallback in the merge order below.
     */
    private val defaultConfig = ContextConfig(
        enabled = false,
        values = ContextKey.entries.associate { it.key to it.defaultValue },
    )

    /**
     * Returns the enabled flag, the serialized JSON and the flattened extras. A disabled entry
     * still yields extras but a null json, because the two passes are gated independently.
     */
    suspend fun getContextJson(name: String): ContextResult = mutex.withLock {
        val entryConfig: ContextEntry? = config?.entries?.get(name)

        // Check if context disabled by config
        val contextJson = if (entryConfig?.disabled == true) {
            logger.debug("Context for $name is disabled")
            null
        } else {
            JsonObject()
        }

        // The map exists only when the entry declares at least one extras rule; otherwise extras
        // is null rather than empty.
        val extrasMap: MutableMap<String, String>? =
            if (entryConfig?.extras?.isNotEmpty() == true) mutableMapOf() else null

        // Precedence is entry flag, then global flag, then the default's false. For example, an
        // entry with no flag under a config with enabled = true gives true.
        val isEnabled = entryConfig?.enabled
            ?: config?.enabled
            ?: defaultConfig.enabled
            ?: false

        ContextKey.entries.forEach { contextKey ->
            if (contextJson != null) {
                // Rules are passed from most specific (this entry) to least specific (the global
                // default) for mergeFilters to combine.
                val valuesRule: ContextValue? = mergeFilters(
                    entryConfig?.values?.get(contextKey.key),
                    config?.values?.get(contextKey.key),
                    defaultConfig.entries[name]?.values?.get(contextKey.key),
                    defaultConfig.values[contextKey.key],
                )
                // Only keys whose merged rule is enabled are resolved and added; the rest are
                // absent from the object.
                if (valuesRule?.isEnabled == true) {
                    val value = resolveLogged(contextKey, valuesRule)
                    contextJson.add(contextKey.key, value)
                }
            }

            if (extrasMap != null) {
                // Extras rules come from the entry alone, with no merging against global or
                // default rules, and a null resolved value adds nothing to the map.
                val extrasRule: ContextValue? = entryConfig?.extras?.get(contextKey.key)
                if (extrasRule?.isEnabled == true) {
                    val value = resolveLogged(contextKey, extrasRule)
                    if (value != null) flattenInto(extrasMap, contextKey, value)
                }
            }
        }

        // json is serialized only when the entry is not disabled.
        ContextResult(
            enabled = isEnabled,
            json = contextJson?.let { gson.toJson(it) },
            extras = extrasMap,
        )
    }

    // Failures are logged and yield null; cancellation is passed on.
    private suspend inline fun resolveLogged(contextKey: ContextKey, contextValue: ContextValue?): JsonElement? {
        val result = try {
            Result.success(resolveContextValue(contextKey, contextValue))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        return result
            .onFailure { logger.logException("[LiveUpdates][ContextProvider]", it) }
            .getOrNull()
    }

    /**
     * Returns null when there is no data model or when every allowed text field is empty.
     */
    fun buildStatusJson(rule: ContextRule?): JsonObject? {
        val data = readDataModel() ?: return null
        return buildJsonObject(TextSource.entries, rule?.keys) { source -> textToJson(data, source) }
    }

    /**
     * Each field is overwritten only when the payload carries it, so a partial payload keeps
     * earlier values. Limits are recomputed on every call, and a null limit means no rule asked
     * for a positive one.
     */
    suspend fun updateConfig(payload: ConfigUpdate): Unit = mutex.withLock {
        payload.session?.contextConfig?.let { config = it }
        payload.session?.sessionId?.let { sessionId = it }
        payload.ads?.adsList?.let { adsList = it }

        responseParser.updateLimits(
            interstitialLimit = config?.maxLimitFor(ContextKey.LastInterstitialAds),
            rewardedLimit = config?.maxLimitFor(ContextKey.LastRvAds),
            bannerLimit = config?.maxLimitFor(ContextKey.LastBanners),
        )
    }

    /**
     * A null result means the key has no value: values adds it as null, extras skips it.
     */
    private suspend fun resolveContextValue(contextKey: ContextKey, contextValue: ContextValue?): JsonElement? = when (contextKey) {
        ContextKey.AppInstall ->
            JsonPrimitive(InstallTimeStore.firstStartTimestamp.toDuration(DurationUnit.SECONDS).inWholeSeconds)

        // Pre-increment, so the first resolution reports 1.
        ContextKey.SessionCounter -> JsonPrimitive(++requestCount)

        ContextKey.UserIdfv -> JsonPrimitive(userStore.idfv)
        ContextKey.UserIdfa -> JsonPrimitive(requestFactory.advertisingId)
        ContextKey.SDKVer -> JsonPrimitive(localeProvider.sdkVersionCode)
        ContextKey.SaypayEnv ->
            RemoteConfigManager.getConfig().runtime.saypay_env
                .trimOrNullIfBlank?.let { JsonPrimitive(it) }
        ContextKey.GameSessionId -> JsonPrimitive(sessionTracker.sessionId)
        ContextKey.EDID -> settings.edid?.let { JsonPrimitive(it) }
        ContextKey.AppTimer -> JsonPrimitive(eventBus.elapsed.inWholeSeconds)
        ContextKey.PeriodicAppTimer -> JsonPrimitive(currentDuration.value.inWholeSeconds)
        ContextKey.UserTzOff -> JsonPrimitive(currentDuration.snapshot.timeZoneOffset.inWholeMinutes)
        ContextKey.AppLaunchState -> JsonPrimitive(stateMachine.stateName)
        ContextKey.TrackerKey -> JsonPrimitive(counters.label)
        ContextKey.TrackerVal -> JsonPrimitive(counters.count)
        ContextKey.TotalAppTimer -> JsonPrimitive(adRegistry.getTotalDuration().inWholeSeconds)
        ContextKey.AppVis -> JsonPrimitive(if (taskRunner.visibleState.value) 1 else 0)
        ContextKey.AssetLoaded -> JsonPrimitive(if (placementStore.stateFlow.value) 1 else 0)
        ContextKey.AdState -> JsonPrimitive(configStore.flag)
        // Reports 1 once any session config has been received through updateConfig.
        ContextKey.AdCall -> JsonPrimitive(if (config == null) 0 else 1)
        ContextKey.R0 -> sessionId.trimOrNullIfBlank?.let { JsonPrimitive(it) }
        // The network country code wins when non-empty; otherwise the locally held code is used,
        // and null if neither exists.
        ContextKey.CC -> networkClient.getCountryCode(true).data
            ?.takeIf { it.isNotEmpty() }
            ?.let { JsonPrimitive(it) }
            ?: countryCode.value?.let { JsonPrimitive(it) }
        // Timers of the default ads group become an array of whole seconds, e.g. 90 s and 30 s
        // give [90,30].
        ContextKey.AdNotAvTimer -> RemoteConfigManager.getConfig().findDefaultAdsGroup()?.timers
            ?.asSequence()
            ?.map { timerSeconds(it) }
            ?.toJsonArray()
        ContextKey.AdNotAv -> adsList?.let { it.asSequence().toJsonArray() }
        ContextKey.MediationList -> MediationParser.parsedItems(RemoteConfigManager.getConfig().ads_settings.mediation)
            ?.flatten()
            ?.let { items -> items.map { it.type.id }.asSequence().toJsonArray() }
        ContextKey.TrackerPlatform -> JsonPrimitive(2)
        // 1 once the relaunch counter reaches the remote threshold, otherwise no value.
        ContextKey.BannerGroup0 ->
            if ((storage.privacy.adRelaunchCounter.value >= RemoteConfigManager.getConfig().runtime.ad_relauncher_times)) {
                JsonPrimitive(1)
            } else {
                null
            }
        // A value that is not a ContextRule becomes a null rule, meaning all keys and the default
        // limit of 1.
        ContextKey.AdDisplayStatus -> buildStatusJson(contextValue as? ContextRule)
        ContextKey.RevenueInfo -> buildRevenueJson(contextValue as? ContextRule)
        ContextKey.LastInterstitialAds -> buildAdsJson(AdType.Interstitial, contextValue as? ContextRule)
        ContextKey.LastRvAds -> buildAdsJson(AdType.Rewarded, contextValue as? ContextRule)
        ContextKey.LastBanners -> buildAdUnitsJson(contextValue as? ContextRule)
        ContextKey.AdFrequency -> buildFrequencyJson(contextValue as? ContextRule)
    }

    private suspend fun buildRevenueJson(rule: ContextRule?): JsonElement? {
        val metric = preferences.readRevenue() ?: return null
        val obj = buildJsonObject(MetricKind.entries, rule?.keys) { kind -> metric.toJson(kind) }
        return obj
    }

    private suspend fun buildAdsJson(adType: AdType, rule: ContextRule?): JsonElement? {
        val impressions = responseParser.getImpressions(adType, rule?.limit ?: 1)
        val array = JsonArray()
        impressions.forEach { adField ->
            val obj = buildJsonObject(AdFieldKind.entries, rule?.keys) { kind -> adField.toJson(kind) }
            array.add(obj)
        }
        // An empty history yields null instead of an empty array.
        return array.takeIf { !it.isEmpty }
    }

    private suspend fun buildAdUnitsJson(rule: ContextRule?): JsonElement? {
        val impressions = responseParser.getBannerImpressions(rule?.limit ?: 1)

        val array = JsonArray()
        impressions.forEach { adInfo ->
            val obj = buildJsonObject(AdInfoField.entries, rule?.keys) { kind -> adInfo.toJson(kind) }
            array.add(obj)
        }
        return array.takeIf { !it.isEmpty }
    }

    private suspend fun buildFrequencyJson(rule: ContextRule?): JsonElement? {
        val joInt = responseParser.getCounters(AdType.Interstitial)
        val joRv = responseParser.getCounters(AdType.Rewarded)

        val obj = buildJsonObject(CapKind.entries, rule?.keys) { kind -> capsToJson(joInt, joRv, kind) }
        return obj
    }

    private companion object {
        /**
         * A non-rule value or a missing limit counts as 0.
         */
        inline fun limitOf(contextValue: ContextValue?): Int =
            (contextValue as? ContextRule)?.limit ?: 0

        /**
         * Takes the largest limit for the key across global values and every entry's values and
         * extras. For example, global 3, entry A values 5 and entry B extras 2 give 5; all zero
         * gives null.
         */
        fun ContextConfig.maxLimitFor(key: ContextKey): Int? {
            val fromValues = limitOf(values[key.key])
            val fromKnown = entries.maxOfOrNull { limitOf(it.value?.values?.get(key.key)) } ?: 0
            val fromUnknown = entries.maxOfOrNull { limitOf(it.value?.extras?.get(key.key)) } ?: 0
            val maxLimit = maxOf(fromValues, fromKnown, fromUnknown)
            return if (maxLimit > 0) maxLimit else null
        }

        /**
         * A null allowedKeys keeps every field, while an empty list keeps none. Fields whose block
         * returns null are skipped, and an object left empty becomes null.
         */
        fun <T : JsonField> buildJsonObject(
            fields: Collection<T>,
            allowedKeys: List<String>?,
            block: (T) -> JsonElement?,
        ): JsonObject? {
            val obj = JsonObject()
            fields.asSequence()
                .filter { allowedKeys == null || it.key in allowedKeys }
                .forEach { field -> block(field)?.let { obj.add(field.key, it) } }
            return obj.takeIf { !it.isEmpty }
        }

        /**
         * Empty texts are dropped so they never appear as blank strings.
         */
        fun textToJson(data: AttributionData, source: TextSource): JsonElement? =
            when (source) {
                TextSource.Title -> data.title
                TextSource.Text -> data.text
                TextSource.Btn -> data.button
            }
                .takeIf { it.isNotEmpty() }
                ?.let { JsonPrimitive(it) }

        fun timerSeconds(timer: SkipDuration): Long =
            timer.duration.inWholeSeconds

        fun Metric.toJson(kind: MetricKind): JsonElement = when (kind) {
            MetricKind.LtvGlobal -> JsonPrimitive(ltv)
            MetricKind.EtvGlobal -> JsonPrimitive(etv)
            MetricKind.AtvGlobal -> JsonPrimitive(atv)
        }

        /**
         * Each cap is null when its counters or the specific global count are missing.
         */
        fun capsToJson(
            joInt: LoadsAndImpressions?,
            joRv: LoadsAndImpressions?,
            kind: CapKind,
        ): JsonElement? = when (kind) {
            CapKind.IntRa -> joInt?.loadsGlobal?.let { JsonPrimitive(it) }
            CapKind.IntRe -> joInt?.impressionsGlobal?.let { JsonPrimitive(it) }
            CapKind.RvRa -> joRv?.loadsGlobal?.let { JsonPrimitive(it) }
            CapKind.RvRe -> joRv?.impressionsGlobal?.let { JsonPrimitive(it) }
        }

        fun AdField.toJson(kind: AdFieldKind): JsonElement? = when (kind) {
            AdFieldKind.ImpressionRevenue -> JsonPrimitive(AdRevenueCalculator.calculate(record.ad))
            AdFieldKind.AdRevenuePartnerName -> JsonPrimitive(record.ad.networkName)
            AdFieldKind.AdRevenueFloorPrice -> record.price?.let { JsonPrimitive(it) }
            AdFieldKind.AdWasShown -> JsonPrimitive(if (isShown) 1 else 0)
            // The variant is reported only for the Full, Electric and Lite unit types; any other
            // type gives no value.
            AdFieldKind.AdAATKitVariant -> record.unitType
                .takeIf { it == AdNetworkTypes.Full || it == AdNetworkTypes.Electric || it == AdNetworkTypes.Lite }
                ?.label
                ?.let { JsonPrimitive(it) }
            AdFieldKind.AdsShownToday -> JsonPrimitive(counter.count)
            AdFieldKind.PreferredPostbackSourceID -> record.mediator?.let { JsonPrimitive(it) }
            AdFieldKind.Mediator -> JsonPrimitive(record.ad.adUnitId)
            AdFieldKind.AdvAvWOCE -> if (isCached) JsonPrimitive(1) else null
            AdFieldKind.AdNotAvTimer -> duration?.let { JsonPrimitive(it.inWholeSeconds) }
            AdFieldKind.AdNotAv -> text?.let { JsonPrimitive(it) }
        }

        fun AdInfo.toJson(kind: AdInfoField): JsonElement = when (kind) {
            AdInfoField.AdRevenue -> JsonPrimitive(AdRevenueCalculator.calculate(ad))
            AdInfoField.AdUnitId -> JsonPrimitive(ad.adUnitId)
        }
    }


    /**
     * Converts a resolved value into flat string entries. A primitive gives key -> "5", and an
     * object gives key.sub entries. A primitive array gives key -> "[1,2]". An object array uses
     * the first item's keys and joins each key's values across items, so [{"a":1,"b":2},{"a":3}]
     * gives key.a = "1,3" and key.b = "2,". An empty array adds nothing.
     */
    private fun flattenInto(map: MutableMap<String, String>, contextKey: ContextKey, element: JsonElement) {
        when (element) {
            is JsonPrimitive -> { map[contextKey.key] = element.asString }
            is JsonObject -> { element.asMap().entries.forEach { (key, value) -> map[contextKey.key + "." + key] = value.asString } }
            is JsonArray -> {
                val first = element.firstOrNull()
                if (first?.isJsonPrimitive == true) {
                    map[contextKey.key] = element.joinToString(",", "[", "]") { it.asString }
                } else if (first?.isJsonObject == true) {
                    val items = element.map { it.asJsonObject }
                    first.asJsonObject.keySet().forEach { key ->
                        map[contextKey.key + "." + key] = items.joinToString(",") { it[key]?.asString ?: emptyString }
                    }
                }
            }
        }
    }
}
