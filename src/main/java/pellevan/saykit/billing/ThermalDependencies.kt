/*
 * Gives its holder an Analytics and a ThermalSource, which is the thermal and power-save feed.
 */
package pellevan.saykit.billing

interface ThermalDependencies {
    val analytics: Analytics
    val thermalSource: ThermalSource
}
