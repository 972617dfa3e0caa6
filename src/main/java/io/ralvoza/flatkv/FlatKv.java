/*
 * Holds a flat key/value configuration and converts it to and from a line-based text form. The
 * decode and fromMap methods each build a fresh HashMap whose values are only String, Boolean,
 * Double or Symbol, then hand it to the package-private constructor. The typed getters read that
 * map and return null on a type mismatch, and encode writes it back one "key: value" line per
 * entry. Parse errors in decode are raised as FlatKvDecodeException carrying the 1-based line
 * number.
 */
package io.ralvoza.flatkv;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A data format for simple key/value configurations. Allows string, number,
 * boolean and symbol values, including null and default.
 */
public final class FlatKv {

    public static final int MAX_KEY_LENGTH = 128;

    public static final int MAX_LINE_LENGTH = 4096;

    /**
     * Owned by this instance; decode and fromMap pass maps no other object keeps, and nothing here
     * mutates it after construction.
     */
    private final Map<String, Object> keyValues;

    /**
     * Stores the given map without copying, so callers must not keep using it.
     */
    FlatKv(Map<String, Object> values) {
        this.keyValues = values;
    }

    /**
     * Gets the value for the given key.
     */
    public Object getValue(@NotNull String key) {
        return keyValues.get(Objects.requireNonNull(key));
    }

    /**
     * Gets the string value for the given key, or null if the value is not a string.
     */
    public String getString(@NotNull String key) {
        Object value = keyValues.get(Objects.requireNonNull(key));
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    /**
     * Gets the number value for a given key.
     */
    public Double getDouble(@NotNull String key) {
        Object value = keyValues.get(Objects.requireNonNull(key));
        // Numbers are always stored as Double by decode and fromMap, so integral inputs such as 3
        // are found here as 3.0.
        if (value instanceof Double) {
            return (Double) value;
        }
        return null;
    }

    /**
     * Gets the boolean value for the given key.
     */
    public Boolean getBoolean(@NotNull String key) {
        Object value = keyValues.get(Objects.requireNonNull(key));
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return null;
    }

    /**
     * Gets the map of key/values for this FlatKv document.
     */
    public Map<String, Object> getKeyValues() {
        // A read-only view over the internal map rather than a copy.
        return Collections.unmodifiableMap(keyValues);
    }

    /**
     * Produces the text representation of this FlatKv document. Keys are sorted
     * alphabetically and strings are always surrounded by double quotes.
     */
    public String encode() {
        StringBuilder stringBuilder = new StringBuilder();

        // Sorting by key makes the output independent of HashMap iteration order, so equal
        // documents encode identically.
        keyValues.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> {
                    stringBuilder.append(entry.getKey());
                    stringBuilder.append(": ");

                    Object value = entry.getValue();
                    if (value instanceof String) {
                        stringBuilder.append('\"');
                        stringBuilder.append(value);
                        stringBuilder.append('\"');
                    } else {
                        // Booleans and Doubles print through toString, e.g. true or 3.0; Symbol
                        // values print through their own toString.
                        stringBuilder.append(value);
                    }

                    stringBuilder.append('\n');
                });

        return stringBuilder.toString();
    }

    /**
     * Parses a FlatKv document from a string.
     */
    public static FlatKv decode(@NotNull String text) {
        // Validate parameters.
        Objects.requireNonNull(text, "Text cannot be null");

        Map<String, Object> kvs = new HashMap<>();

        // Counts every physical line, including blank and comment lines, so reported numbers match
        // the input text.
        int lineNo = 0;

        // The -1 limit keeps trailing empty strings; they are then skipped as empty lines.
        for (String line : text.split("\n", -1)) {
            lineNo++;

            // Checked before trimming, so leading and trailing whitespace counts toward the limit.
            if (line.length() > MAX_LINE_LENGTH) {
                throw new FlatKvDecodeException(String.format("Max line length cannot exceed %d ", MAX_LINE_LENGTH), lineNo);
            }

            line = line.trim();

            // Skip empty lines and comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }

            int sepAt = line.indexOf(':');

            if (sepAt < 0) {
                throw new FlatKvDecodeException("No key", lineNo);
            }

            String key = line.substring(0, sepAt).trim();
            if (key.length() > MAX_KEY_LENGTH) {
                throw new FlatKvDecodeException(String.format("Key length cannot exceed %d ", MAX_KEY_LENGTH), lineNo);
            }

            // Keys are compared after trimming, so "a:1" and " a :2" count as a repeat.
            if (kvs.containsKey(key)) {
                throw new FlatKvDecodeException("Repeated FlatKv key", lineNo);
            }

            String valueStr = line.substring(sepAt + 1).trim();

            // Process the value.
            switch (valueStr) {
                case "true":
                    kvs.put(key, true);
                    continue;
                case "false":
                    kvs.put(key, false);
                    continue;
                case "null":
                    kvs.put(key, Symbol.NULL);
                    continue;
                case "default":
                    kvs.put(key, Symbol.DEFAULT);
                    continue;
                default:
                    break;
            }

            if (valueStr.startsWith("\"")) {
                // The length test rejects a lone double quote, which both starts and ends with
                // one; two quotes decode to the empty string.
                if (valueStr.length() < 2 || !valueStr.endsWith("\"")) {
                    throw new FlatKvDecodeException("String starts with double quote but does not end with", lineNo);
                }
                // Only the outer quotes are stripped; the inner text is kept as written, with no
                // escape handling.
                kvs.put(key, valueStr.substring(1, valueStr.length() - 1));
                continue;
            }

            if (valueStr.startsWith("'")) {
                if (valueStr.length() < 2 || !valueStr.endsWith("'")) {
                    throw new FlatKvDecodeException("String starts with single quote but does not end with", lineNo);
                }
                kvs.put(key, valueStr.substring(1, valueStr.length() - 1));
                continue;
            }

            // Unquoted text that Symbol.matches accepts becomes a Symbol before any attempt to
            // read it as a number.
            if (Symbol.matches(valueStr)) {
                kvs.put(key, Symbol.symbol(valueStr));
                continue;
            }

            try {
                // Anything Double.valueOf accepts is a number, e.g. "1e3" becomes 1000.0; other
                // text fails as an invalid value.
                Double num = Double.valueOf(valueStr);
                kvs.put(key, num);
            } catch (NumberFormatException e) {
                throw new FlatKvDecodeException("Invalid value", lineNo);
            }
        }

        return new FlatKv(kvs);
    }

    /**
     * Creates a new FlatKv document from a map.
     */
    public static FlatKv fromMap(@NotNull Map<String, Object> fromKvs) {
        // Copies into a new map so later changes to the caller's map do not affect this document.
        Map<String, Object> kvs = new HashMap<>(fromKvs.size());

        for (Map.Entry<String, Object> entry : fromKvs.entrySet()) {
            Object value = entry.getValue();

            if (value instanceof String) {
                String stringValue = (String) value;
                // A newline in a string would split the encoded line and break decoding, so such
                // strings are refused.
                if (stringValue.indexOf('\n') >= 0) {
                    throw new IllegalArgumentException("New lines are not allowed in FlatKv configuration.");
                }
                kvs.put(entry.getKey(), stringValue);
                continue;
            }

            if (value instanceof Boolean || value instanceof Symbol) {
                kvs.put(entry.getKey(), value);
                continue;
            }

            if (value instanceof Number) {
                // Every Number is widened to Double so that getDouble and equals treat an Integer
                // 3 and a Double 3.0 alike.
                kvs.put(entry.getKey(), ((Number) value).doubleValue());
                continue;
            }

            // Entries with null values are dropped rather than stored.
            if (value == null) {
                continue;
            }

            throw new IllegalArgumentException(
                    String.format("FlatKv does not accept type: %s", value.getClass().toString()));
        }

        return new FlatKv(kvs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FlatKv flatKv = (FlatKv) o;

        // Equality is just map equality, so key order and the source of the document do not
        // matter.
        return keyValues.equals(flatKv.keyValues);
    }

    @Override
    public int hashCode() {
        return keyValues.hashCode();
    }

    @Override
    public String toString() {
        return encode();
    }
}
