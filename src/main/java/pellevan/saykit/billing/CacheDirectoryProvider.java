/*
 * Provides a SayKit folder inside the app's files directory, created lazily when the directory is
 * first used and then kept. Storage requests pass straight through to the wrapped component.
 */
package pellevan.saykit.billing;

import java.io.File;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class CacheDirectoryProvider implements DirectoryProvider, StorageProvider {
    public final StorageProvider base;
    public final Lazy directory;

    public CacheDirectoryProvider(ActivityComponent base) {
        this.base = base;
        this.directory = LazyKt.lazy(() -> createDirectory(this));
    }

    @Override
    public StorageDirectories getStorage() {
        return this.base.getStorage();
    }

    public static final File createDirectory(CacheDirectoryProvider cacheDirectoryProvider) {
        File filesDir = (File) ((ContextDirectories) cacheDirectoryProvider.base.getStorage()).filesDir.getValue();
        File directory = new File(filesDir, "SayKit");
        // The result of mkdirs is ignored, since it is false both when the folder already exists
        // and when creation fails, so the File is returned either way.
        directory.mkdirs();
        return directory;
    }
}
