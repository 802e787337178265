package com.jcraft.jzlib;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads zlib-compressed data from a stream and gives it back inflated.
 */
final class o extends InflaterInputStream {

    o(InputStream in) {
        super(in);
    }
}
