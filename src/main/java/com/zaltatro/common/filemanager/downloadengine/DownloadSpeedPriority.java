package com.zaltatro.common.filemanager.downloadengine;

/**
 * How much bandwidth a download may take, from background to all it can get (for playback).
 */
public enum DownloadSpeedPriority {
    DOWN_SPEED_PRIORITY_LOW, DOWN_SPEED_PRIORITY_NORMAL, DOWN_SPEED_PRIORITY_HIGH, DOWN_SPEED_PRIORITY_ULTIMATE
}
