/*
 * Writes the enabled value under the owner's flagKey in its DataStore, then returns the
 * preferences as they stand after that edit.
 */
package pellevan.saykit.billing

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit

internal class PreferencesUpdater(
    private val di: ContinuationOwner,
    private val enabled: Boolean,
) {
    suspend fun update(): Preferences {
        val repository = di.deps
        return repository.dataStore.edit { preferences ->
            preferences[di.flagKey] = enabled
        }
    }
}
