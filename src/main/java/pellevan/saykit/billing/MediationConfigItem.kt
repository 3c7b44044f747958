package pellevan.saykit.billing

/**
 * One entry of ads_groups.
 */
class MediationConfigItem
