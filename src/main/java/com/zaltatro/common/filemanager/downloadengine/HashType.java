package com.zaltatro.common.filemanager.downloadengine;

/**
 * What a download's hash names: an audio file or an MV.
 */
public enum HashType {
    HASH_AUDIO, HASH_MV
}
