/*
 * Checks the FlatKv decoder, encoder and map builder through their public calls only. One test
 * decodes text holding each value kind and reads it back through the typed getters. Another feeds
 * malformed text and checks the reported line number and the start of the message. A third encodes
 * a decoded document, then decodes that text and compares the two. The last builds documents from
 * Java maps. Each test builds its own documents and shares no state.
 */
package io.ralvoza.flatkv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FlatKvTest {

    @Test
    void decodesEveryValueKind() {
        // The comment line and the blank line add no keys, and the quotes around 'a: b' keep its
        // colon inside the value.
        FlatKv doc = FlatKv.decode("# settings\n"
                + "name: \"flat kv\"\n"
                + "title: 'a: b'\n"
                + "\n"
                + "port: 8080\n"
                + "ratio: -1.5\n"
                + "debug: true\n"
                + "verbose: false\n"
                + "mode: fast\n"
                + "x: null\n"
                + "y: default\n");

        assertEquals("flat kv", doc.getString("name"));
        assertEquals("a: b", doc.getString("title"));
        // Numbers come back as doubles, so the integer 8080 is compared as 8080.0.
        assertEquals(8080.0, doc.getDouble("port"));
        assertEquals(-1.5, doc.getDouble("ratio"));
        assertTrue(doc.getBoolean("debug"));
        assertFalse(doc.getBoolean("verbose"));
        assertEquals(Symbol.symbol("fast"), doc.getValue("mode"));
        assertEquals(Symbol.NULL, doc.getValue("x"));
        assertEquals(Symbol.DEFAULT, doc.getValue("y"));

        // A typed getter asked for a value of another kind gives null instead of throwing.
        assertNull(doc.getString("port"));
        assertNull(doc.getDouble("debug"));
        assertNull(doc.getBoolean("name"));
        // The map returned by getKeyValues refuses changes, so a document cannot be altered
        // through it.
        assertThrows(UnsupportedOperationException.class, () -> doc.getKeyValues().put("k", true));
    }

    @Test
    void reportsMalformedTextWithItsLine() {
        // Each array is one character past its limit, so the length check fails by exactly one.
        char[] longKey = new char[FlatKv.MAX_KEY_LENGTH + 1];
        Arrays.fill(longKey, 'k');
        char[] longLine = new char[FlatKv.MAX_LINE_LENGTH + 1];
        Arrays.fill(longLine, 'v');

        // Line numbers count from 1, and the over-long line here is the second.
        assertDecodeError("# ok\n" + new String(longLine), 2, "Max line length");
        assertDecodeError("a: 1\nno separator", 2, "No key");
        assertDecodeError(new String(longKey) + ": 1", 1, "Key length");
        assertDecodeError("a: 1\nb: 2\na: 3", 3, "Repeated");
        assertDecodeError("a: \"open", 1, "String starts with double quote");
        assertDecodeError("a: 'open", 1, "String starts with single quote");
        assertDecodeError("a: \"", 1, "String starts with double quote");
        assertDecodeError("a: '", 1, "String starts with single quote");
        assertDecodeError("\n\nk: ?", 3, "Invalid value");
    }

    private static void assertDecodeError(String text, int lineNumber, String message) {
        FlatKvDecodeException e = assertThrows(FlatKvDecodeException.class, () -> FlatKv.decode(text));
        assertEquals(lineNumber, e.getLineNumber());
        // Only the start of the message is checked, and the full message is shown if the check
        // fails.
        assertTrue(e.getMessage().startsWith(message), e.getMessage());
    }

    @Test
    void encodesTextThatDecodesToAnEqualDocument() {
        FlatKv doc = FlatKv.decode("name: 'flat'\nb: true\nx: null\nmode: fast\nport: 8080\n");

        String text = doc.encode();
        // Encoding sorts the keys, writes strings in double quotes and numbers as doubles, so 8080
        // becomes 8080.0, and it ends every line with a newline.
        assertEquals("b: true\nmode: fast\nname: \"flat\"\nport: 8080.0\nx: null\n", text);
        assertEquals(text, doc.toString());

        FlatKv decoded = FlatKv.decode(text);
        assertEquals(doc, decoded);
        assertEquals(doc.hashCode(), decoded.hashCode());
        // A document with fewer keys is not equal to the full one.
        assertNotEquals(doc, FlatKv.decode("name: 'flat'\n"));
    }

    @Test
    void buildsFromMapAndRefusesWhatTheFormatCannotHold() {
        Map<String, Object> map = new HashMap<>();
        map.put("int", 3);
        map.put("long", 4L);
        map.put("none", null);
        map.put("mode", Symbol.DEFAULT);
        FlatKv doc = FlatKv.fromMap(map);

        assertEquals(3.0, doc.getDouble("int"));
        assertEquals(4.0, doc.getDouble("long"));
        // A null map value is dropped instead of being stored as Symbol.NULL.
        assertFalse(doc.getKeyValues().containsKey("none"));
        assertEquals(Symbol.DEFAULT, doc.getValue("mode"));

        // The format has no way to hold a string with a line break or a list, so fromMap refuses
        // both.
        assertThrows(IllegalArgumentException.class,
                () -> FlatKv.fromMap(Collections.singletonMap("s", "two\nlines")));
        assertThrows(IllegalArgumentException.class,
                () -> FlatKv.fromMap(Collections.singletonMap("list", Arrays.asList(1, 2))));
    }
}
