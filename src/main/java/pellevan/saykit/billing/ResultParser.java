/*
 * Maps the "result" argument of a browser purchase result to a purchase outcome.
 */
package pellevan.saykit.billing;

public abstract class ResultParser {
    public static final WebPurchaseResult parseResult(SayPayBrowserResult result) {
        // A missing argument and any unrecognised value both give null, so callers must handle
        // null as "no known outcome".
        String typeName = result.arguments.get("result");
        if (typeName == null) return null;
        int hashCode = typeName.hashCode();
        // Each case label is paired with the string compared inside it; the equals check is still
        // needed because different strings can share a hash code.
        switch (hashCode) {
            case -1867169789:
                return typeName.equals("success") ? PurchaseSuccess.INSTANCE : null;
            case -1281977283:
                // "failed" creates a new PurchaseFailed with no detail each time; the other
                // outcomes are shared instances.
                return typeName.equals("failed") ? new PurchaseFailed(null) : null;
            case -682587753:
                return typeName.equals("pending") ? PurchasePending.INSTANCE : null;
            case -123173735:
                // Only the spelling "canceled" matches; any other spelling falls through to null.
                return typeName.equals("canceled") ? PurchaseCancelled.INSTANCE : null;
            default:
                return null;
        }
    }
}
