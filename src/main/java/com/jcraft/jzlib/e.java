package com.jcraft.jzlib;

/**
 * The deflate engine that f and g use, under its shortened name. It hands the work on to the served
 * jzlib's Deflate for the stream it belongs to; E is the compression level.
 */
final class e {
    private final Deflate deflate;
    int E;

    e(p strm) {
        this.deflate = new Deflate(strm);
    }

    int g(int flush) {
        return this.deflate.deflate(flush);
    }

    int h() {
        return this.deflate.deflateEnd();
    }

    void a(int w) {
        this.deflate.put_short(w);
    }

    void a(byte b) {
        this.deflate.put_byte(b);
    }

    void a(byte[] buf, int start, int len) {
        this.deflate.put_byte(buf, start, len);
    }
}
