/*
 * Pairs a link with a local path; both fields are final once constructed.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl.model;

public class CachedLink {
    public final String link;
    public final String localPath;

    public CachedLink(String link, String localPath) {
        this.link = link;
        this.localPath = localPath;
    }
}
