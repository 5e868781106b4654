/*
 * Checks one Android runtime permission for an activity and reports the result through a
 * CheckPermissionInterface callback. check stores the callback and calls onPermissionAllowed at
 * once when the permission is already held or on API 16 and below; otherwise it asks the system
 * for the permission. The activity must forward the system's answer to onRequestPermissionsResult,
 * which matches it by a request code derived from the stored callback's permission. Denials show a
 * short toast.
 */
package com.valvirel.watasiha.multitimer.checkPermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.valvirel.watasiha.multitimer.R;

public class CheckPermission {
    /**
     * Lazily creates one shared instance on the first call; the private constructor keeps other
     * code from making more.
     */
    public static CheckPermission getInstance(){
        if(instance == null) instance = new CheckPermission();
        return instance;
    }
    private static CheckPermission instance;
    private CheckPermission(){};

    private CheckPermissionInterface checkPermissionInterface;
    public void check(Activity activity, CheckPermissionInterface permissionInterface) {
        // The callback is kept in a field because both the result handler and getRequestCode read
        // it later; a second check before the result arrives replaces it.
        checkPermissionInterface = permissionInterface;

        // JELLY_BEAN is API 16, so only API 17 and above query the permission state.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(activity, permissionInterface.getPermission()) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(activity, permissionInterface.getPermission());
            } else {
                checkPermissionInterface.onPermissionAllowed();
            }
        } else {
            // Android 4.1以下の端末の場合
            checkPermissionInterface.onPermissionAllowed();
        }
    }

    /**
     * 権限取得を行う.
     */
    private void requestPermission(Activity activity, String permission) {
        // Both branches request the permission. Only the first one, after an earlier denial,
        // shows the denied message first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            showMessagePermissionDenied(activity);
            // The request code comes from the stored callback's permission, which is the same one
            // being requested here.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, getRequestCode());
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, getRequestCode());
        }
    }

    /**
     * 権限取得時のコールバック
     *
     * @param requestCode  リクエストコード
     * @param grantResults 許諾結果
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
        // A result whose code does not match the current callback's permission code is ignored.
        if (requestCode == getRequestCode()) {
            // Only one permission is requested, so the first entry decides; an empty array, as
            // when the request was interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 権限の取得に成功した場合
                checkPermissionInterface.onPermissionAllowed();

            } else {
                // それでも拒否された時の対応
                showMessagePermissionDenied(activity);
            }
        }
    }

    /**
     * メッセージ表示処理
     */
    private void showMessagePermissionDenied(Activity activity) {
        Toast.makeText(activity, R.string.message_permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Maps the stored callback's permission to a fixed code, for example RECORD_AUDIO to 8; any
     * permission not listed gets 0.
     */
    private int getRequestCode() {
        int requestCode;
        switch (checkPermissionInterface.getPermission()){
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                requestCode = 1;
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                requestCode = 2;
                break;
            case Manifest.permission.VIBRATE:
                requestCode = 3;
                break;
            case Manifest.permission.INTERNET:
                requestCode = 4;
                break;
            case Manifest.permission.ACCESS_NETWORK_STATE:
                requestCode = 5;
                break;
            case Manifest.permission.ACCESS_WIFI_STATE:
                requestCode = 6;
                break;
            case Manifest.permission.READ_PHONE_STATE:
                requestCode = 7;
                break;
            case Manifest.permission.RECORD_AUDIO:
                requestCode = 8;
                break;
            default:
                requestCode = 0;
                break;
        }
        return requestCode;
    }
}
