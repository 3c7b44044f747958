package pellevan.saykit.billing;

public final class SdkInfo2 implements Config {
    public final int sdkVersionCode;
    public final String sdkVersion;

    public SdkInfo2(ActivityComponent appComponent) {
        this.sdkVersionCode = ((SdkHolder) appComponent.sdkInfoLazy.getValue()).sdkVersionCode;
        // The version name is fixed here, while the code comes from SdkHolder.
        this.sdkVersion = "21.1";
    }

}
