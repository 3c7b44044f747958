/*
 * Resolves app directories from an Android Context on first use: the external files dir, the
 * internal files dir and a shared_prefs dir beside it. Each is held in a Lazy, so the Context is
 * queried at most once per directory and only when it is requested. The prefs directory reads the
 * files directory's lazy value, so resolving it also resolves that one.
 */
package pellevan.saykit.billing;

import android.content.Context;

import java.io.File;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ContextDirectories implements DirectoryProvider, ContextHolder {
    public final ContextHolder context;
    public final Lazy externalDirLazy;
    public final Lazy filesDirLazy;
    public final Lazy prefsDirLazy;

    public ContextDirectories(ActivityComponent activityComponent) {
        this.context = activityComponent;
        this.externalDirLazy = LazyKt.lazy(() -> createExternalDir(this));
        this.filesDirLazy = LazyKt.lazy(() -> createFilesDir(this));
        this.prefsDirLazy = LazyKt.lazy(() -> createPrefsDir(this));
    }

    public static final File createExternalDir(ContextDirectories contextDirectories) {
        // getExternalFilesDir can return null when external storage is unavailable, so this lazy
        // value may hold null.
        return contextDirectories.context.getContext().getExternalFilesDir(null);
    }

    public static final File createFilesDir(ContextDirectories contextDirectories) {
        return contextDirectories.context.getContext().getFilesDir();
    }

    public static final File createPrefsDir(ContextDirectories contextDirectories) {
        // Builds a sibling of the files dir, e.g. parent/files gives parent/shared_prefs; mkdirs
        // creates it if absent, and its boolean result is not checked.
        File file = new File(((File) contextDirectories.filesDirLazy.getValue()).getParentFile(), "shared_prefs");
        file.mkdirs();
        return file;
    }

    @Override
    public final Context getContext() {
        return this.context.getContext();
    }
}
