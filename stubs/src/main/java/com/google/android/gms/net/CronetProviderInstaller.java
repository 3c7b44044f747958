package com.google.android.gms.net;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Play services' Cronet installer, which can't be had here: the provider is not
 * installed and an install fails.
 */
public final class CronetProviderInstaller {
    private CronetProviderInstaller() {
    }

    public static boolean isInstalled() {
        return false;
    }

    public static Task<Void> installProvider(Context context) {
        return Tasks.forException(new IllegalStateException("Play services' Cronet provider can't be had here"));
    }
}
