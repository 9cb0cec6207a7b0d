package com.dravedex.guias.alpelupe;

public final class GlConstants {

    /**
     * Boxed Integer, so comparisons against it with == compare references, not values.
     */
    public static final Integer TEXTURE_2D = 0x0DE1;
}
