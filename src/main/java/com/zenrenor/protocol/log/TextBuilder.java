package com.zenrenor.protocol.log;

public final class TextBuilder {
    /**
     * Returns the builder, not a String, so callers can keep appending.
     */
    public static StringBuilder create(String text) {
        return new StringBuilder().append(text);
    }
}
