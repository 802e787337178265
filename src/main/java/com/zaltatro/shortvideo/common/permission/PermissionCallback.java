package com.zaltatro.shortvideo.common.permission;

import java.util.List;

/**
 * 权限申请结果
 */
public interface PermissionCallback {

    /**
     * @param permissions 已授予的权限
     * @param allGranted  申请的权限是否全部授予
     */
    void onGranted(List<String> permissions, boolean allGranted);

    /**
     * @param permissions     被拒绝的权限
     * @param permanentDenied 是否有权限被永久拒绝（不再询问），只能去设置页开启
     */
    void onDenied(List<String> permissions, boolean permanentDenied);
}
