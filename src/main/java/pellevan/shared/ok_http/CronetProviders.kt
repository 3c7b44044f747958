/*
 * Returns an enabled Cronet provider, installing the Play Services provider first when it is
 * missing, and turns every failure into null.
 */
package pellevan.shared.ok_http

import android.content.Context

import com.google.android.gms.net.CronetProviderInstaller
import com.google.android.gms.tasks.Tasks

import org.chromium.net.CronetProvider

class CronetProviders(
    private val context: Context,
) {
    /**
     * Synchronized, so concurrent callers wait for one install attempt instead of each starting
     * their own.
     */
    @Synchronized
    fun get(): CronetProvider? {
        val installed = try {
            CronetProviderInstaller.isInstalled()
        } catch (_: Throwable) {
            false
        }

        if (!installed) {
            val task = try {
                CronetProviderInstaller.installProvider(context)
            } catch (_: Throwable) {
                return null
            }
            val taskResult = try {
                // Blocks until the install task ends; on the main thread Tasks.await throws, so
                // get then returns null.
                Tasks.await(task)
                true
            } catch (_: Throwable) {
                false
            }
            if (!taskResult) {
                return null
            }
        }

        val providers = try {
            CronetProvider.getAllProviders(context)
        } catch (_: Throwable) {
            null
        } ?: return null

        // Skips the provider with this name, and returns null when no other enabled provider is
        // listed.
        return providers.firstOrNull { provider ->
            provider.isEnabled && provider.name != "Fallback-Cronet-Provider"
        }
    }
}
