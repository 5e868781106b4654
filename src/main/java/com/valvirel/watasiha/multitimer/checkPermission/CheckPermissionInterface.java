/*
 * Callback that names the permission to check and receives the granted outcome.
 */
package com.valvirel.watasiha.multitimer.checkPermission;

// 権限確認の結果を受け取るコールバック

public interface CheckPermissionInterface {
    void onPermissionAllowed();
    String getPermission();
}
