package com.dravedex.guias.alpelupe.util;

import java.util.Random;

public class NumberParser {
    private static final Random random = new Random();

    /**
     * Returns 0 for null or text that is not a whole number.
     */
    public static long parse(String text) {
        try {
            // Spaces or a decimal point also give 0, e.g. " 12" or "12.5".
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Both bounds are included.
     */
    public static int randomInRange(int min, int max) {
        // For example, (3, 5) gives 3, 4 or 5.
        return min + random.nextInt(max - min + 1);
    }
}
