/*
 * Holds the SDK's version code, read from the SdkHolder when built, and a fixed version text.
 */
package pellevan.saykit.internal;

import pellevan.saykit.billing.Config;
import pellevan.saykit.billing.SdkHolder;

public final class SdkInfoImpl implements Config {
    public final int sdkVersionCode;
    public final String sdkVersion;

    public SdkInfoImpl(SdkHolder sdkHolder) {
        this.sdkVersionCode = sdkHolder.sdkVersionCode;
        this.sdkVersion = "21.1";
    }

}
