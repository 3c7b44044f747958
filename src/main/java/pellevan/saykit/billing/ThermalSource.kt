package pellevan.saykit.billing

/**
 * Where thermal and power-save changes come from.
 */
interface ThermalSource
