package io.ralvoza.flatkv;

import java.util.Objects;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * A symbol value of a FlatKv document: a bare word, such as null or default.
 */
public final class Symbol {

    /**
     * The symbol of a bare null.
     */
    public static final Symbol NULL = new Symbol("null");

    /**
     * The symbol of a bare default.
     */
    public static final Symbol DEFAULT = new Symbol("default");

    /**
     * matches() requires the whole text to fit this pattern, so "" and "two words" fail; a leading
     * digit is refused.
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private final String name;

    private Symbol(String name) {
        this.name = name;
    }

    /**
     * Tells whether the text is a bare word that stands for a symbol: a letter or
     * underscore, then letters, digits or underscores.
     */
    public static boolean matches(@NotNull String text) {
        // A null text throws NullPointerException here rather than returning false.
        return NAME.matcher(Objects.requireNonNull(text)).matches();
    }

    /**
     * Gets the symbol of the given name.
     *
     * @throws IllegalArgumentException if the name is not a bare word
     */
    public static Symbol symbol(@NotNull String name) {
        if (!matches(name)) {
            throw new IllegalArgumentException(String.format("Not a FlatKv symbol: %s", name));
        }
        // Each call makes a new instance, so compare symbols with equals, not ==; symbol("null")
        // equals NULL but is not the same object.
        return new Symbol(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return name.equals(((Symbol) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Gives the bare name, as it stands in a FlatKv document.
     */
    @Override
    public String toString() {
        return name;
    }
}
