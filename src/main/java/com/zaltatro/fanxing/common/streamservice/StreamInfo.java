package com.zaltatro.fanxing.common.streamservice;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses a live room streams from, tried one after another: each call to nextStreamSrc
 * gives the next address, "" once all have been tried.
 */
public class StreamInfo {

    private final List<String> streamSrcs = new ArrayList<>();
    private int nextIndex;

    public StreamInfo(List<String> streamSrcs) {
        if (streamSrcs != null) {
            for (String src : streamSrcs) {
                if (src != null && src.length() > 0) {
                    this.streamSrcs.add(src);
                }
            }
        }
    }

    public String nextStreamSrc() {
        if (nextIndex >= streamSrcs.size()) {
            return "";
        }
        return streamSrcs.get(nextIndex++);
    }
}
