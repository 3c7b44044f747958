/*
 * Forwards getStorage to the ActivityComponent given at construction, so that component is reached
 * only through the storage-provider interfaces.
 */
package pellevan.saykit.billing;

public final class DelegatingCoroutineProvider implements StorageProvider, StorageProviderSource {
    public final StorageProviderSource delegate;

    public DelegatingCoroutineProvider(ActivityComponent activityComponent) {
        this.delegate = activityComponent;
    }

    @Override
    public final LoggerProvider getStorage() {
        return this.delegate.getStorage();
    }
}
