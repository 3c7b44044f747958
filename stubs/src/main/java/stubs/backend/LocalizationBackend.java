package stubs.backend;

import com.github.luben.zstd.Zstd;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The localization endpoint of the stand-in backend (see LocalBackend):
 * POST /app.example/localization/&lt;appId&gt; with {lng, languages, hash: {language: hash}} answers
 * the strings of the languages asked for (lng, languages and those in hash) that it has, from the
 * JSON files it ships (localization/&lt;language&gt;.json), leaving out each one whose hash the app
 * holds already. The answer is binary: a header byte (0: nothing new, and nothing follows), the
 * int compression (1 gzip, 2 brotli, 3 zstd), the keys block, then per language its name (u8
 * length + UTF-8), its strings block in the order of the keys ("" where it has none) and its hash
 * (8 characters). A block is an int length and the compressed run of its strings (u16 length +
 * UTF-8 each).
 */
public final class LocalizationBackend {
    static final String PATH = "/app.example/localization/";
    private static final String[] LANGUAGES = {"en", "ru"};

    /** The compression of the answers: 1 gzip (the default), 2 brotli, 3 zstd. */
    public static volatile int compression = 1;

    private LocalizationBackend() {
    }

    static void handle(HttpExchange exchange, String body) throws IOException {
        LocalBackend.respond(exchange, 200, "application/octet-stream", answer(JsonParser.parseString(body).getAsJsonObject()));
    }

    private static byte[] answer(JsonObject request) throws IOException {
        Set<String> asked = new LinkedHashSet<>();
        if (request.has("lng")) asked.add(request.get("lng").getAsString());
        if (request.has("languages")) {
            for (JsonElement language : request.getAsJsonArray("languages")) asked.add(language.getAsString());
        }
        JsonObject held = request.has("hash") ? request.getAsJsonObject("hash") : new JsonObject();
        asked.addAll(held.keySet());

        Map<String, JsonObject> strings = new LinkedHashMap<>();
        Map<String, String> hashes = new LinkedHashMap<>();
        for (String language : LANGUAGES) {
            if (!asked.contains(language)) continue;
            String text = new String(LocalBackend.resource("localization/" + language + ".json"), StandardCharsets.UTF_8);
            String hash = LocalBackend.md5(text).substring(0, 8);
            if (held.has(language) && hash.equals(held.get(language).getAsString())) continue;
            strings.put(language, JsonParser.parseString(text).getAsJsonObject());
            hashes.put(language, hash);
        }
        if (strings.isEmpty()) return new byte[]{0};

        Set<String> keys = new TreeSet<>();
        strings.values().forEach(it -> keys.addAll(it.keySet()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(1);
        out.writeInt(compression);
        block(out, List.copyOf(keys));
        for (Map.Entry<String, JsonObject> entry : strings.entrySet()) {
            byte[] name = entry.getKey().getBytes(StandardCharsets.UTF_8);
            out.writeByte(name.length);
            out.write(name);
            block(out, keys.stream().map(key -> entry.getValue().has(key) ? entry.getValue().get(key).getAsString() : "").toList());
            out.write(hashes.get(entry.getKey()).getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void block(DataOutputStream out, List<String> values) throws IOException {
        ByteArrayOutputStream run = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(run);
        for (String value : values) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            data.writeShort(bytes.length);
            data.write(bytes);
        }
        byte[] compressed = compress(run.toByteArray());
        out.writeInt(compressed.length);
        out.write(compressed);
    }

    private static byte[] compress(byte[] bytes) throws IOException {
        switch (compression) {
            case 2:
                return brotli(bytes);
            case 3:
                return Zstd.compress(bytes);
            default:
                return LocalBackend.gzip(bytes);
        }
    }

    /**
     * A brotli stream (RFC 7932) that keeps the bytes as they are, in uncompressed meta-blocks: no
     * brotli encoder is served for the JVM, and a decoder reads these like any other.
     */
    private static byte[] brotli(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long bits = 0;
        int count = 1; // the stream header: one bit 0, a window of 2^16
        for (int at = 0; at < bytes.length; at += 65536) {
            int length = Math.min(65536, bytes.length - at);
            // ISLAST 0, MNIBBLES 0 (4 nibbles), MLEN - 1 in 16 bits, ISUNCOMPRESSED 1
            bits |= (long) (length - 1) << (count + 3) | 1L << (count + 19);
            count += 20;
            writeBits(out, bits, count);
            bits = 0;
            count = 0;
            out.write(bytes, at, length);
        }
        // the last meta-block: ISLAST 1, ISLASTEMPTY 1
        writeBits(out, bits | 3L << count, count + 2);
        return out.toByteArray();
    }

    /** Writes count bits, low bit first, padded with zeros to whole bytes. */
    private static void writeBits(ByteArrayOutputStream out, long bits, int count) {
        for (int i = 0; i < count; i += 8) out.write((int) (bits >>> i) & 0xff);
    }
}
