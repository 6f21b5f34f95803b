package com.galdalor.permissions;

import android.app.Activity;

/**
 * Declares how an activity asks for one or more permissions, given as names or numeric ids with a
 * request id, and how it shows or closes a permission dialog built from AlertDialogProperties.
 */
public interface AppPermissionsInterface {
    public boolean requestPermission(Activity activity, String permission);
    public boolean requestPermission(Activity activity, int permissionId);
    public boolean requestPermissionList(Activity activity, String[] permissionList, int permissionId);
    public boolean requestPermissionList(Activity activity, int[] permissionIds, int permissionId);
    public void showPermissionDialog(Activity activity, AlertDialogProperties dialogProperties, String[] permissionList);
    public void closeDialog();
}
