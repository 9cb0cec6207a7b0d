/*
 * Empty subclass of FileProvider; all behaviour comes from the library.
 */
package com.dravedex.guias.alpelupe.util;

public final class GenericFileProvider extends androidx.core.content.FileProvider {
}
