package pellevan.saykit.billing

/**
 * What sets the catalogue up (CatalogueInitLambda) reaches through its host.
 */
interface CatalogueHost {
    val dependencies: Dependencies

    interface Dependencies {
        val catalogueInitializer: CatalogueInitializerImpl
    }
}
