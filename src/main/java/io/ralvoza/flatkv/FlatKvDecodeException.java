/*
 * Signals a FlatKv parse failure and records which input line caused it. A line number of 0 means
 * none was given; otherwise the number is appended to the message as " at line: N".
 */
package io.ralvoza.flatkv;

/**
 * An error while parsing a FlatKv document.
 */
public class FlatKvDecodeException extends RuntimeException {

    /**
     * 1-based when set by the decoder, 0 when the constructor takes no line number.
     */
    private final int lineNumber;

    public FlatKvDecodeException() {
        this.lineNumber = 0;
    }

    public FlatKvDecodeException(String message) {
        super(message);
        this.lineNumber = 0;
    }

    public FlatKvDecodeException(int lineNumber) {
        super("Invalid value at line: " + lineNumber);
        this.lineNumber = lineNumber;
    }

    public FlatKvDecodeException(String message, int lineNumber) {
        super(message + " at line: " + lineNumber);
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
