package com.zenrenor.protocol.concat;

public final class StringConcat {
    /**
     * A null argument is appended as the text "null".
     */
    public static String concat(String firstText, String secondText) {
        return new StringBuilder().append(firstText).append(secondText).toString();
    }
}
