/*
 * Declares the Room database for billing data as an abstract RoomDatabase with one accessor per
 * DAO, and keeps the table names as companion constants. The generated implementation passes the
 * same constants to the invalidation tracker and to table clearing, so one name drives both.
 */
package pellevan.saykit.feature.purchase.data.db

import androidx.room.RoomDatabase
import pellevan.saykit.feature.purchase.data.db.dao.AmazonPurchaseDao
import pellevan.saykit.feature.purchase.data.db.dao.BillingProductInfoDao
import pellevan.saykit.feature.purchase.data.db.dao.FailedConfirmationDao
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseAnalyticsDao
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseRequestDao
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseValidationDao
import pellevan.saykit.feature.purchase.data.db.dao.SayPayPurchaseDao

internal abstract class BillingDatabase : RoomDatabase() {
    abstract fun failedConfirmationDao(): FailedConfirmationDao
    abstract fun validationDao(): PurchaseValidationDao
    abstract fun productInfoDao(): BillingProductInfoDao
    abstract fun purchaseRequestDao(): PurchaseRequestDao
    abstract fun purchaseAnalyticsDao(): PurchaseAnalyticsDao
    abstract fun amazonPurchaseDao(): AmazonPurchaseDao
    abstract fun sayPayPurchaseDao(): SayPayPurchaseDao

    companion object {
        /**
         * The names are short opaque strings; because the implementation refers to these constants
         * and not to literals, changing one here changes both tracking and clearing.
         */
        const val TABLE_CONFIRMATION = "t1"
        const val TABLE_VALIDATION = "t2"
        const val TABLE_PRODUCT_INFO = "t3"
        const val TABLE_PURCHASE_ANALYTICS = "t4"
        const val TABLE_PURCHASE_REQUEST = "t5"
        const val TABLE_AMAZON_PURCHASE = "t6"
        const val TABLE_SAY_PAY_PURCHASE = "t7"
    }
}
