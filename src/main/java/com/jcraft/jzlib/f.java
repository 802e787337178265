package com.jcraft.jzlib;

/**
 * Forwards calls to the inherited field j and returns -2 when j is null, and m records a result of
 * 1 or a call to a().
 */
public final class f extends p {
    private boolean m;

    public int a(int flush) {
	if (this.j == null) {
	    return -2;
	}
	int err = this.j.g(flush);
	if (err == 1) {
	    this.m = true;
	}
	return err;
    }

    /**
     * m is set before the null check, so it becomes true even when -2 is returned.
     */
    public int a() {
	this.m = true;
	if (this.j == null) {
	    return -2;
	}
	int err = this.j.h();
	this.j = null;
	d();
	return err;
    }
}
