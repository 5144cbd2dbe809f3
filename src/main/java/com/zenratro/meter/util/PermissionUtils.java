package com.zenratro.meter.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.widget.dialog.b;

import f.d.a.d_2;
import f.d.a.j_2;

import java.util.List;

public class PermissionUtils {

    /**
     * Requests permissions and calls onGranted only when all are granted; otherwise it offers the
     * settings dialog.
     */
    public static void requestPermissions(Activity activity, PermissionCallback permissionCallback, String... permissions) {
        j_2 request = j_2.o(activity);
        request.g(permissions);
        request.h(new d_2() {
                    // Per-request flag so a partial grant followed by a denial shows the settings
                    // dialog only once.
                    boolean showSettingDialog = false;

                    @Override
                    public void a(List<String> list, boolean all) {
                        // A partial grant is treated like a denial and the callback is not called.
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
                    public void b(List<String> list, boolean never) {
                        if (!showSettingDialog) {
                            showSettingsDialog(activity, list);
                            showSettingDialog = true;
                        }
                    }
                });
    }

    /**
     * Same flow as the Activity overload, scoped to a Fragment.
     */
    public static void requestPermissions(Fragment fragment, PermissionCallback permissionCallback, String... permissions) {
        j_2 request = j_2.p(fragment);
        request.g(permissions);
        request.h(new d_2() {
                    boolean showSettingDialog = false;

                    @Override
                    public void a(List<String> list, boolean all) {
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
                    public void b(List<String> list, boolean never) {
                        if (!showSettingDialog) {
                            showSettingsDialog(fragment, list);
                            showSettingDialog = true;
                        }
                    }
                });
    }

    /**
     * Dialog asking to open the permission settings page for the listed permissions; "否" only
     * dismisses.
     */
    private static void showSettingsDialog(Activity activity, List<String> permissions) {
        b.a builder = new b.a(activity);
        builder.B("未授予相关权限，功能无法正常使用，是否去授权？");
        builder.c("否", (dialog, index) -> dialog.dismiss());
        builder.c("是", (dialog, index) -> {
            dialog.dismiss();
            j_2.j(activity, permissions);
        });
        builder.v();
    }


    private static void showSettingsDialog(Fragment fragment, List<String> permissions) {
        // Uses the fragment's context, so the fragment must be attached when this runs.
        b.a builder = new b.a(fragment.getContext());
        builder.B("未授予相关权限，功能无法正常使用，是否去授权？");
        builder.c("否", (dialog, index) -> dialog.dismiss());
        builder.c("是", (dialog, index) -> {
            dialog.dismiss();
            j_2.m(fragment, permissions);
        });
        builder.v();
    }


    public interface PermissionCallback {
        void onGranted();
    }
}
