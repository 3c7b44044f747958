/*
 * Concrete Room database that supplies the open delegate, the migration list, an invalidation
 * tracker over all seven tables, table clearing and the DAO instances. BillingOpenDelegate
 * receives this instance and calls back through initInvalidationTracker when a connection opens.
 * Each DAO accessor returns one instance per database object, built on first call and reused
 * afterwards. The table lists in the tracker and in clearAllTables must stay in step with the
 * companion constants, since only the listed tables are tracked or emptied.
 */
package pellevan.saykit.feature.purchase.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass
import pellevan.saykit.billing.AmazonPurchaseDaoImpl
import pellevan.saykit.billing.AutoMigrationOne
import pellevan.saykit.billing.AutoMigrationThree
import pellevan.saykit.billing.BillingOpenDelegate
import pellevan.saykit.billing.BillingProductInfoDaoImpl
import pellevan.saykit.billing.BillingPurchaseValidationDao
import pellevan.saykit.billing.FailedConfirmationDaoImpl
import pellevan.saykit.billing.Migration2To3
import pellevan.saykit.billing.Migration4To5
import pellevan.saykit.billing.PurchaseAnalyticsDaoImpl
import pellevan.saykit.billing.PurchaseRequestDaoImpl
import pellevan.saykit.billing.SayPayPurchaseDaoImpl
import pellevan.saykit.feature.purchase.data.db.dao.AmazonPurchaseDao
import pellevan.saykit.feature.purchase.data.db.dao.BillingProductInfoDao
import pellevan.saykit.feature.purchase.data.db.dao.FailedConfirmationDao
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseAnalyticsDao
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseRequestDao
import pellevan.saykit.feature.purchase.data.db.dao.PurchaseValidationDao
import pellevan.saykit.feature.purchase.data.db.dao.SayPayPurchaseDao

internal class BillingDatabase_Impl : BillingDatabase() {
    /**
     * A new delegate is built on each call, and each one is bound to this database instance.
     */
    override fun createOpenDelegate(): RoomOpenDelegate = BillingOpenDelegate(this)
    /**
     * internalInitInvalidationTracker is protected in RoomDatabase; BillingOpenDelegate.onOpen
     * reaches it through this.
     */
    internal fun initInvalidationTracker(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)
    /**
     * Each call returns fresh migration instances. The specs map is never read, which matches
     * getRequiredAutoMigrationSpecClasses declaring no spec classes.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return mutableListOf(
            AutoMigrationOne(),
            Migration2To3(),
            AutoMigrationThree(),
            Migration4To5(),
        )
    }
    /**
     * The first empty map declares no shadow tables and the second no views. Only the seven named
     * tables are tracked, so an observer of any other table gets no invalidation.
     */
    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(
        this,
        mutableMapOf(),
        mutableMapOf(),
        TABLE_CONFIRMATION,
        TABLE_VALIDATION,
        TABLE_PRODUCT_INFO,
        TABLE_PURCHASE_REQUEST,
        TABLE_PURCHASE_ANALYTICS,
        TABLE_AMAZON_PURCHASE,
        TABLE_SAY_PAY_PURCHASE,
    )
    override fun clearAllTables() {
        // The false flag declares that the tables have no foreign keys. Every table from the
        // companion is listed, so a clear leaves no billing rows behind.
        performClear(false, TABLE_CONFIRMATION, TABLE_VALIDATION, TABLE_PRODUCT_INFO, TABLE_PURCHASE_REQUEST, TABLE_PURCHASE_ANALYTICS, TABLE_AMAZON_PURCHASE, TABLE_SAY_PAY_PURCHASE)
    }

    /**
     * Kotlin's lazy defaults to synchronized mode, so concurrent first calls still build a single
     * DAO per database instance; the same holds for every accessor below.
     */
    private val _failedConfirmationDao: FailedConfirmationDao by lazy { FailedConfirmationDaoImpl(this) }
    override fun failedConfirmationDao(): FailedConfirmationDao {
        return _failedConfirmationDao
    }
    private val _purchaseValidationDao: PurchaseValidationDao by lazy { BillingPurchaseValidationDao(this) }
    override fun validationDao(): PurchaseValidationDao {
        return _purchaseValidationDao
    }
    private val _billingProductInfoDao: BillingProductInfoDao by lazy { BillingProductInfoDaoImpl(this) }
    override fun productInfoDao(): BillingProductInfoDao {
        return _billingProductInfoDao
    }
    private val _purchaseRequestDao: PurchaseRequestDao by lazy { PurchaseRequestDaoImpl(this) }
    override fun purchaseRequestDao(): PurchaseRequestDao {
        return _purchaseRequestDao
    }
    private val _purchaseAnalyticsDao: PurchaseAnalyticsDao by lazy { PurchaseAnalyticsDaoImpl(this) }
    override fun purchaseAnalyticsDao(): PurchaseAnalyticsDao {
        return _purchaseAnalyticsDao
    }
    private val _amazonPurchaseDao: AmazonPurchaseDao by lazy { AmazonPurchaseDaoImpl(this) }
    override fun amazonPurchaseDao(): AmazonPurchaseDao {
        return _amazonPurchaseDao
    }
    private val _sayPayPurchaseDao: SayPayPurchaseDao by lazy { SayPayPurchaseDaoImpl(this) }
    override fun sayPayPurchaseDao(): SayPayPurchaseDao {
        return _sayPayPurchaseDao
    }

    /**
     * Each DAO maps to an empty list, so Room requires no type converter instances from the
     * builder for any of them.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        return mutableMapOf<KClass<*>, List<KClass<*>>>(
            FailedConfirmationDao::class to emptyList(),
            PurchaseValidationDao::class to emptyList(),
            BillingProductInfoDao::class to emptyList(),
            AmazonPurchaseDao::class to emptyList(),
            PurchaseRequestDao::class to emptyList(),
            PurchaseAnalyticsDao::class to emptyList(),
            SayPayPurchaseDao::class to emptyList(),
        )
    }
    /**
     * Empty because none of the migrations in createAutoMigrations takes a spec instance.
     */
    override fun getRequiredAutoMigrationSpecClasses(): MutableSet<KClass<out AutoMigrationSpec>> {
        return mutableSetOf()
    }
}
