package com.jcraft.jzlib;

/**
 * A running checksum (Adler-32 or CRC-32): update with bytes, reset to the empty value, set to a
 * known value, read.
 */
interface c {

    void a(byte[] buf, int index, int len);

    void a();

    void a(long value);

    long b();
}
