package com.zenrenor.protocol.concat;

public final class NumberConcat {
    /**
     * Appends to the caller's builder and returns its whole content, not only the new part.
     */
    public static String appendNumber(StringBuilder builder, int value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }
}
