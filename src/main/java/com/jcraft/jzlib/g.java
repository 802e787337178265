/*
 * Holds gzip header fields and writes them in order to an e through its a methods. The flag byte
 * comes from which of the text flag, header-checksum flag, extra, name and comment fields are set.
 * clone copies the three byte arrays, so a copy can be changed without touching the original.
 */
package com.jcraft.jzlib;

/**
 * gzip header fields and their serialization.
 */
public class g implements Cloneable {
    boolean a = false;
    private boolean l = false;
    int d = 255;
    boolean j = false;
    long k = 0L;
    long i;
    byte[] e;
    byte[] f;
    byte[] g;
    int c;
    long b;
    int h;

    public void a(long crc) {
        this.i = crc;
    }

    void a(e out) {
        // Flag bits are 1 text, 2 header checksum, 4 extra, 8 name and 16 comment. For example,
        // name and comment alone give 8|16 = 24.
        int flag = 0;
        if (this.a)
            flag |= 1;
        if (this.l)
            flag |= 2;
        if (this.e != null)
            flag |= 4;
        if (this.f != null)
            flag |= 8;
        if (this.g != null) {
            flag |= 16;
        }
        // XFL is 4 when out.E is 1, 2 when it is 9, and 0 otherwise.
        int xfl = 0;
        if (out.E == 1) {
            xfl |= 4;
        }
        else if (out.E == 9) {
            xfl |= 2;
        }

        out.a(-29921);
        out.a((byte) 8);
        out.a((byte) flag);
        // k is written as four bytes, low byte first, so 0x01020304 goes out as 04 03 02 01.
        out.a((byte) (int) this.k);
        out.a((byte) (int) (this.k >> 8));
        out.a((byte) (int) (this.k >> 16));
        out.a((byte) (int) (this.k >> 24));
        out.a((byte) xfl);
        out.a((byte) this.d);
        if (this.e != null) {
            // The extra field is preceded by its length as two bytes, low first, so only lengths
            // up to 65535 are written intact.
            out.a((byte) this.e.length);
            out.a((byte) (this.e.length >> 8));
            out.a(this.e, 0, this.e.length);
        }
        if (this.f != null) {
            // Name and comment end with a zero byte, so they must not contain a zero byte
            // themselves.
            out.a(this.f, 0, this.f.length);
            out.a((byte) 0);
        }
        if (this.g != null) {
            out.a(this.g, 0, this.g.length);
            out.a((byte) 0);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares the arrays with the original, so each non-null array is replaced with
        // its own copy.
        g gheader = (g) super.clone();
        if (gheader.e != null) {
            byte[] tmp = new byte[gheader.e.length];
            System.arraycopy(gheader.e, 0, tmp, 0, tmp.length);
            gheader.e = tmp;
        }
        if (gheader.f != null) {
            byte[] tmp = new byte[gheader.f.length];
            System.arraycopy(gheader.f, 0, tmp, 0, tmp.length);
            gheader.f = tmp;
        }
        if (gheader.g != null) {
            byte[] tmp = new byte[gheader.g.length];
            System.arraycopy(gheader.g, 0, tmp, 0, tmp.length);
            gheader.g = tmp;
        }
        return gheader;
    }
}
