/*
 * Holds at most one ad loader, created by the first init with an enabled item; any later init is
 * ignored. The loader's events are relayed into events, and each signal passed to observeLoads
 * tries the item's floors in turn until one load succeeds. show looks up the ready loader by the
 * ad's unit id, or else tracks sk_error. A signal that arrives before init is dropped, because
 * item is still null.
 */
package pellevan.saykit.billing

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import pellevan.saykit.internal.AdType

/**
 * The lite loader of an ad type (LiteMediation): one ad unit that loads beside the waterfall, each
 * time the waterfall loads, its floors in order.
 */
class ExternalLoaderGroup(
    private val adType: AdType,
    services: ActivityComponent,
) : ActivityComponent by services {
    private var item: LiteMediation? = null
    val loaders = ConcurrentHashMap<String, AdLoader>()
    /**
     * Up to 8 events wait for slow collectors, and past that the oldest is dropped, so the relay's
     * emit never suspends.
     */
    private val _events = MutableSharedFlow<AdEvent2>(extraBufferCapacity = 8, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val events: SharedFlow<AdEvent2> = _events.asSharedFlow()

    val config: MediationSettings?
        get() = item?.config

    val loadedAds: List<AdInfo>
        get() = loaders.values.mapNotNull { it.loadedAd }

    suspend fun init(item: LiteMediation?) {
        if (item == null || this.item != null || item.disabled?.value == true) return
        logger.debug("[ExternalLoaderGroup][$adType][init] item=$item")
        this.item = item
        val loader = mediationAdapterProvider.forNetwork(item.mediationType).create(adType, item.id)
        loader.initialize()
        adScope.launch { loader.events.collect { _events.emit(it) } }
        loaders[item.id] = loader
    }

    /**
     * Loads on each signal, unless the lite unit already holds an ad.
     */
    suspend fun observeLoads(signal: Flow<Unit>) = signal.collect {
        val item = item ?: return@collect
        val loader = loaders[item.id]?.takeUnless { it.isReady() } ?: return@collect
        // With no floors configured, one load runs with a null floor and a null floorIndex. With
        // floors [a, b], a failure on a waits item.delay, then tries b with floorIndex 1.
        val floors = item.floors ?: listOf(null)
        for ((index, floor) in floors.withIndex()) {
            val options = LoadOptions(adUnitType = LiteTier.INSTANCE, floor = floor, floorIndex = floor?.let { index })
            if (loader.load(options) is LoadSuccess) break
            item.delay?.let { delay(it) }
        }
    }

    suspend fun show(adInfo: AdInfo, placement: String, reason: SelectReason) {
        // Loaders are keyed by item.id, so the ad's unit id must equal that id to be found.
        val loader = loaders[adInfo.ad.adUnitId]?.takeIf { it.isReady() } ?: run {
            analytics.trackEvent("sk_error", strParam1 = "Can\u2019t find actual lite ${adType.key} loader for adUnit=${adInfo.ad.adUnitId}")
            return
        }
        loader.show(ShowRequest(placement, adInfo.floor, adInfo.floorIndex, reason))
    }
}
