package com.jcraft.jzlib;

/**
 * Adler-32 checksum.
 */
final class a implements c {
    /**
     * s1 sits in the low 16 bits and s2 in the high 16 bits. The start value 1 means s1=1, s2=0.
     */
    private long a = 1L;

    public void a(long init) {
	this.a = init;
    }

    /**
     * Resets to 1, the checksum of no data.
     */
    public void a() {
	this.a = 1L;
    }

    public long b() {
	return this.a;
    }

    public void a(byte[] buf, int index, int len) {
	long s1 = this.a & 0xffff;
	long s2 = this.a >> 16 & 0xffff;

	while (len > 0) {
	    // process in blocks small enough that the sums cannot overflow before the modulo
	    int k = len < 5552 ? len : 5552;
	    len -= k;
	    while (--k >= 0) {
		// Masking turns signed bytes into 0..255. From 1, a single byte 0x01 gives s1=2, s2=2,
		// i.e. 131074.
		s1 += (buf[(index++)] & 0xFF);
		s2 += s1;
	    }
	    s1 %= 65521L;
	    s2 %= 65521L;
	}

	this.a = (s2 << 16 | s1);
    }
}
