/*
 * Small permission arrays for PermissionRequest.permissions. Overlapping groups, such as STORAGE
 * and PermissionGroups.SHORT_VIDEO, are merged by the request, so each permission is asked for
 * once.
 */
package com.zaltatro.shortvideo.common.permission.group;

import android.Manifest;

/**
 * 常用权限组
 */
public final class Permissions {

    private Permissions() {
    }

    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
}
