package pellevan.saykit.billing

/**
 * The part of a mediation SDK the ad manager drives: its init, its debugger and the loaders of its
 * ad units.
 */
interface MediationLoader {
    val loaderFactory: LoaderFactory

    suspend fun initialize(item: ItemDto)

    suspend fun showMediationDebugger()
}

/**
 * The mediation SDKs this SDK can drive, one adapter each.
 */
class MediationAdapterProvider(private val deps: ActivityComponent) {
    private val max by lazy { MaxMediationAdapter(deps) }
    private val levelPlay by lazy { LevelPlayMediator(deps) }

    fun getAdapter(network: AdNetwork): MediationLoader = when (network) {
        AdNetwork.Max -> max
        AdNetwork.LevelPlay -> levelPlay
    }

    fun forNetwork(network: AdNetwork): LoaderFactory = getAdapter(network).loaderFactory
}
