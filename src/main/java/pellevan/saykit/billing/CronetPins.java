/*
 * Builds public-key pin sets for Cronet: each pin string has its "sha256/" prefix stripped and is
 * base64-decoded, and the decoded hashes are registered for every given domain with one shared
 * expiry date. PINS holds six pin strings in that prefixed form, ready to pass as the pins
 * argument.
 */
package pellevan.saykit.billing;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import okio.ByteString;

import org.chromium.net.CronetEngine;

public abstract class CronetPins {
    public static final String[] PINS
            = new String[]{"sha256/PR/Hkwkwa+0j1T4YaxEWzgapJA/dpSbrxKn6rULkAH8=", "sha256/H6NRX31bVs25CY5DNDkaEZHJ4RRegBXPqc4ypMsMuRU=", "sha256/cejW/7chlgmGZReMwFhmqmnOXk3fOiVjBSfG120A7wM=", "sha256/jl35G9CrZvNgohwTRZ/IyfSf/OgBjIWG+U4pxEMGOF8=", "sha256/Jn2scTgyZTpwMT81gWZB5tYG9zKurDifdHgshJRtjHU=", "sha256/4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng="};

    /**
     * Returns the same builder it was given, so calls can be chained; an empty domains list leaves
     * the builder untouched, and if no pin decodes, every domain gets an empty set.
     */
    public static final CronetEngine.Builder addPins(CronetEngine.Builder builder, List<String> domains, String[] pins, Date expirationDate) {
        ArrayList decodedPins = new ArrayList<>();
        for (String pin : pins) {
            ByteString decoded = ByteString.Companion.decodeBase64(StringsKt.removePrefix(pin, "sha256/"));
            byte[] bytes;
            if (decoded != null) {
                bytes = decoded.toByteArray();
            } else {
                bytes = null;
            }
            // Pins that fail to decode are skipped
            if (bytes != null) {
                decodedPins.add(bytes);
            }
        }

        // Turning the list into a set drops duplicate hashes, so two equal pin strings count once.
        Set hashSet = CollectionsKt.toSet(decodedPins);
        Iterator iterator = domains.iterator();

        while (iterator.hasNext()) {
            // The third argument is true, so every pin also covers the subdomains of each domain.
            builder.addPublicKeyPins((String) iterator.next(), hashSet, true, expirationDate);
        }

        return builder;
    }
}
