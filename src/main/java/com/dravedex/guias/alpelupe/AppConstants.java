/*
 * Holds one public application-wide constant, APP_ID.
 */
package com.dravedex.guias.alpelupe;

public final class AppConstants {

    public static final Integer APP_ID = 0x0DE1;
}
