/*
 * Supplies a non-null Gson instance to code that converts JSON.
 */
package pellevan.saykit.billing;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

public interface GsonProvider {
    @NonNull Gson getGson();
}
