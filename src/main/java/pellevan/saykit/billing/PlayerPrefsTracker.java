/*
 * Measures the player-prefs XML file and reports its size in KiB as the "sk_player_prefs"
 * analytics event. trackPrefsSizes locates the file from the prefs directory and prefs name and
 * hands its length to trackFileSize, which logs and tracks it; the remaining getters delegate to
 * the wrapped source.
 */
package pellevan.saykit.billing;

import java.io.File;

public final class PlayerPrefsTracker implements PrefsTrackerApi, PrefsSource {
    public final PrefsSource source;

    public PlayerPrefsTracker(ServiceComponent source) {
        this.source = source;
    }

    @Override
    public final PrefsDirectory getPrefsDirectory() {
        return source.getPrefsDirectory();
    }

    @Override
    public final LoggerProvider getLogger() {
        return source.getLogger();
    }

    /**
     * Integer division truncates, so 3000 bytes is reported as 2 and any file under 1024 bytes as
     * 0.
     */
    public final void trackFileSize(File file, long length) {
        {
            // The logger must be a DebugLogger or the cast throws; the same holds in
            // trackPrefsSizes.
            DebugLogger logger = (DebugLogger) source.getLogger();
            String message = "[PlayerPrefs][track] file=" + file + ", length=" + length;
            logger.debug(message);
        }
        int size = (int)(length / 1024);

        {
            // The size is the only varying value passed; every other argument is fixed on each
            // call.
            Analytics.track(source.getStorage(), "sk_player_prefs", size, 0, 0, null, null, 1006);
        }
    }

    @Override
    public final Analytics getStorage() {
        return source.getStorage();
    }

    public final void trackPrefsSizes() {
        DebugLogger logger = (DebugLogger) source.getLogger();
        String message = "[PlayerPrefs][trackSize]";
        logger.debug(message);
        // The path is <prefs directory>/<prefs name>.xml; the source's directory and name holders
        // must be ContextDirectories and PrefsNameHolder or the casts throw.
        File file = new File((File) ((ContextDirectories) source.getPrefsDirectory()).prefsDirectory.getValue(), ((PrefsNameHolder) source.getPrefsName()).name + ".xml");
        long size;
        // A missing file is reported with size 0 instead of being skipped.
        if (file.exists()) {
            size = file.length();
        } else {
            size = 0;
        }
        trackFileSize(file, size);
    }

    @Override
    public final PrefsName getPrefsName() {
        return source.getPrefsName();
    }
}
