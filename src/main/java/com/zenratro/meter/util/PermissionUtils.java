/*
 * Requests runtime permissions through XXPermissions for an Activity or a Fragment, with the same
 * logic in both overloads. The caller's callback runs only when every requested permission is
 * granted. A partial grant or a denial shows a dialog offering to open the permission settings
 * page. Each request creates its own listener with a flag, so a single request shows that dialog
 * at most once.
 */
package com.zenratro.meter.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class PermissionUtils {

    /**
     * The varargs permissions are all requested together in one XXPermissions call.
     */
    public static void requestPermissions(Activity activity, PermissionCallback permissionCallback, String... permissions) {
        XXPermissions request = XXPermissions.with(activity);
        request.permission(permissions);
        request.request(new OnPermissionCallback() {
                    // Per request: whichever of onGranted or onDenied arrives first shows the
                    // dialog, and this flag stops the other from showing a second one.
                    boolean showSettingDialog = false;

                    @Override
                    public void onGranted(List<String> list, boolean all) {
                        // all is false when only some permissions were granted; that case goes to
                        // the dialog, not the callback.
                        if (all) {
                            if (permissionCallback != null) {
                                permissionCallback.onGranted();
                            }
                        } else {
                            if (!showSettingDialog) {
                                showSettingsDialog(activity, list);
                                showSettingDialog = true;
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> list, boolean never) {
                        // Reached whether or not the denial is permanent, since the never flag is
                        // not checked.
                        if (!showSettingDialog) {
                            showSettingsDialog(activity, list);
                            showSettingDialog = true;
                        }
                    }
                });
    }

    /**
     * Same flow as the Activity overload, with XXPermissions bound to the fragment.
     */
    public static void requestPermissions(Fragment fragment, PermissionCallback permissionCallback, String... permissions) {
        XXPermissions request = XXPermissions.with(fragment);
        request.permission(permissions);
        request.request(new OnPermissionCallback() {
                    boolean showSettingDialog = false;

                    @Override
                    public void onGranted(List<String> list, boolean all) {
                        if (all) {
                            if (permissionCallback != null) {
                                permissionCallback.onGranted();
                            }
                        } else {
                            if (!showSettingDialog) {
                                showSettingsDialog(fragment, list);
                                showSettingDialog = true;
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> list, boolean never) {
                        if (!showSettingDialog) {
                            showSettingsDialog(fragment, list);
                            showSettingDialog = true;
                        }
                    }
                });
    }

    /**
     * The negative action only dismisses; the positive one dismisses, then opens the settings page
     * for the given permissions. The caller's callback is not invoked from here.
     */
    private static void showSettingsDialog(Activity activity, List<String> permissions) {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(activity);
        builder.setMessage("未授予相关权限，功能无法正常使用，是否去授权？");
        builder.addAction("否", (dialog, index) -> dialog.dismiss());
        builder.addAction("是", (dialog, index) -> {
            dialog.dismiss();
            XXPermissions.startPermissionActivity(activity, permissions);
        });
        builder.show();
    }


    private static void showSettingsDialog(Fragment fragment, List<String> permissions) {
        // Uses fragment.getContext(), so the fragment must be attached when the dialog is shown.
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(fragment.getContext());
        builder.setMessage("未授予相关权限，功能无法正常使用，是否去授权？");
        builder.addAction("否", (dialog, index) -> dialog.dismiss());
        builder.addAction("是", (dialog, index) -> {
            dialog.dismiss();
            XXPermissions.startPermissionActivity(fragment, permissions);
        });
        builder.show();
    }


    /**
     * Has only a success method; denial is handled entirely inside this class.
     */
    public interface PermissionCallback {
        void onGranted();
    }
}
