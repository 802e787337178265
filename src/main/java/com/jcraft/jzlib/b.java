/*
 * Keeps a running CRC-32 in an int and updates it one byte at a time through a 256-entry table,
 * built once when the class loads. The a methods update from a byte range, reset to 0 or set a
 * starting value, and b returns the value as an unsigned long.
 */
package com.jcraft.jzlib;

/**
 * CRC-32 checksum.
 */
final class b implements c, Cloneable {
    private int a = 0;
    private static int[] b = null;

    static {
        b = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            int k = 8;
            while (--k >= 0) {
                if ((c & 1) != 0)
                    c = -306674912 ^ c >>> 1;
                else
                    c >>>= 1;
            }
            b[n] = c;
        }
    }

    public void a(byte[] buf, int index, int len) {
        // The value is inverted before and after each pass, so the stored field is always the
        // finished checksum and later calls can continue from it.
        int c = this.a ^ 0xFFFFFFFF;

        while (--len >= 0) {
            c = b[((c ^ buf[(index++)]) & 0xFF)] ^ c >>> 8;
        }
        this.a = (c ^ 0xFFFFFFFF);
    }

    public void a() {
        this.a = 0;
    }

    public void a(long vv) {
        this.a = ((int) (0xFFFFFFFF & vv));
    }

    public long b() {
        // Masking returns 0 to 2^32-1, because the int itself is negative when its high bit is
        // set.
        return this.a & 0xFFFFFFFFL;
    }
}
