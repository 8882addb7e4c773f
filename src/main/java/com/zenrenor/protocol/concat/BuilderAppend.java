package com.zenrenor.protocol.concat;

public final class BuilderAppend {
    /**
     * Returns the builder, not a String, so callers can keep appending.
     */
    public static StringBuilder startBuilder(String firstText, String secondText) {
        return new StringBuilder().append(firstText).append(secondText);
    }
}
