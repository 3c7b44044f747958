package pellevan.shared.catalogue

/**
 * The catalogue screen that SayKit opens (SayKit.NonPublic.SayCatalogue.show).
 */
internal class SayCatalogueActivity : CatalogueActivity()
