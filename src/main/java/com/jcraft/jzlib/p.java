package com.jcraft.jzlib;

/**
 * The zlib stream base that f builds on, under its shortened name: the served jzlib's ZStream, with
 * the deflate engine it holds (j); d() frees the stream.
 */
public class p extends ZStream {
    e j;

    void d() {
        free();
    }
}
