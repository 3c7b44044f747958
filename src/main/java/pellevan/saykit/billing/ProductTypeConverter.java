/*
 * Looks up a billing product type by its numeric code.
 */
package pellevan.saykit.billing;

import java.util.Iterator;

public final class ProductTypeConverter {
    public static BillingProductType findByCode(Integer code) {
        Iterator iterator = BillingProductType.entries.iterator();
        while (iterator.hasNext()) {
            BillingProductType type = (BillingProductType) iterator.next();
            // Returns the first entry, in declaration order, that has the code; a null or
            // unmatched code gives null.
            if (code != null && type.code == code.intValue()) {
                return type;
            }
        }
        return null;
    }
}
