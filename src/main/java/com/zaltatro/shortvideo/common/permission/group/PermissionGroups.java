/*
 * Constant permission arrays for PermissionRequest.permissions, which merges them into one ordered
 * set. The private constructor blocks instances.
 */
package com.zaltatro.shortvideo.common.permission.group;

import android.Manifest;

/**
 * 业务用到的权限组合
 */
public final class PermissionGroups {

    private PermissionGroups() {
    }

    /**
     * 拍摄短视频：相机、录音、存储
     */
    public static final String[] SHORT_VIDEO = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
