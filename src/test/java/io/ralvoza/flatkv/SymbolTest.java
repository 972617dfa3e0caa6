/*
 * Checks which texts count as the bare words of a symbol, and that building a symbol from a name
 * gives a value equal to the matching constant.
 */
package io.ralvoza.flatkv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SymbolTest {

    @Test
    void matchesBareWordsOnly() {
        assertTrue(Symbol.matches("_fast1"));
        assertFalse(Symbol.matches("42"));
        assertFalse(Symbol.matches(""));
        // The built symbol equals the constant because equality goes by name.
        assertEquals(Symbol.NULL, Symbol.symbol("null"));
        // The space breaks the bare word, so symbol refuses it.
        assertThrows(IllegalArgumentException.class, () -> Symbol.symbol("two words"));
    }
}
