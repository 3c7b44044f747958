package pellevan.saykit.feature.purchase.data.db.dao

/**
 * DAO of t6. No caller in the tree uses a query on it yet.
 */
internal interface AmazonPurchaseDao
