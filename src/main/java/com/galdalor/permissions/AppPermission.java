package com.galdalor.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galdalor.R;

import java.util.ArrayList;

/**
 * Runtime permission requests by id or name, and the dialog explaining denied permissions.
 */
public class AppPermission implements AppPermissionsInterface {

	public static final int PERMISSION_ACCESS_FINE_LOCATION = 113;
	public static final int PERMISSION_CAMERA = 102;
	public static final int PERMISSION_READ_PHONE_STATE = 106;
	public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 109;

	private static AppPermission appPermission;

	private Dialog permissionDialog;

	private AppPermission() {
	}

	public static synchronized AppPermission getInstance() {
		if (appPermission == null) {
			appPermission = new AppPermission();
		}
		return appPermission;
	}

	/***
	 * The permission name of an id, or null for an unknown id.
	 */
	private String getPermissionName(int permissionId) {
		switch (permissionId) {
			case PERMISSION_ACCESS_FINE_LOCATION:
				return Manifest.permission.ACCESS_FINE_LOCATION;
			case PERMISSION_CAMERA:
				return Manifest.permission.CAMERA;
			case PERMISSION_READ_PHONE_STATE:
				return Manifest.permission.READ_PHONE_STATE;
			case PERMISSION_WRITE_EXTERNAL_STORAGE:
				return Manifest.permission.WRITE_EXTERNAL_STORAGE;
			default:
				return null;
		}
	}

	/***
	 * The id of a permission name, or 0 for a name without one.
	 */
	private int getPermissionId(String permission) {
		int[] ids = {PERMISSION_ACCESS_FINE_LOCATION, PERMISSION_CAMERA, PERMISSION_READ_PHONE_STATE,
				PERMISSION_WRITE_EXTERNAL_STORAGE};
		for (int id : ids) {
			if (getPermissionName(id).equals(permission)) {
				return id;
			}
		}
		return 0;
	}

	@Override
	public boolean requestPermission(Activity activity, String permission) {
		return requestPermissionList(activity, new String[]{permission}, getPermissionId(permission));
	}

	@Override
	public boolean requestPermission(Activity activity, int permissionId) {
		return requestPermissionList(activity, new int[]{permissionId}, permissionId);
	}

	/***
	 * Requests the permissions not granted yet. Returns true when a request was issued (its
	 * result comes to the activity's onRequestPermissionsResult with this request code).
	 */
	@Override
	public boolean requestPermissionList(Activity activity, String[] permissionList, int requestCode) {
		ArrayList<String> notGranted = new ArrayList<String>();
		for (String permission : permissionList) {
			if (permission != null && ContextCompat.checkSelfPermission(activity, permission)
					!= PackageManager.PERMISSION_GRANTED) {
				notGranted.add(permission);
			}
		}
		if (notGranted.isEmpty()) {
			return false;
		}
		ActivityCompat.requestPermissions(activity, notGranted.toArray(new String[notGranted.size()]), requestCode);
		return true;
	}

	@Override
	public boolean requestPermissionList(Activity activity, int[] permissionIds, int requestCode) {
		ArrayList<String> names = new ArrayList<String>();
		for (int id : permissionIds) {
			String name = getPermissionName(id);
			if (name != null) {
				names.add(name);
			}
		}
		return requestPermissionList(activity, names.toArray(new String[names.size()]), requestCode);
	}

	/***
	 * Shows a dialog listing the permissions, styled and wired from the properties. The button
	 * listeners decide what happens; they close the dialog with closeDialog.
	 */
	@Override
	public void showPermissionDialog(Activity activity, AlertDialogProperties dialogProperties, String[] permissionList) {
		closeDialog();
		permissionDialog = new Dialog(activity);
		permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		permissionDialog.setContentView(R.layout.dialog_permission);
		permissionDialog.setCancelable(dialogProperties.isCancelable());

		StringBuilder message = new StringBuilder(activity.getResources().getString(R.string.infra_permission_msg));
		for (String permission : permissionList) {
			message.append("\n\u2022 ").append(getPermissionLabel(activity, permission));
		}
		TextView txtMessage = (TextView) permissionDialog.findViewById(R.id.txt_permission_message);
		txtMessage.setText(message.toString());
		txtMessage.setTextColor(dialogProperties.getMessageTextColor());

		Button btnOkay = (Button) permissionDialog.findViewById(R.id.btn_permission_okay);
		btnOkay.setText(dialogProperties.getOkayButtonText());
		btnOkay.setTextColor(dialogProperties.getButtontextColor());
		btnOkay.setBackgroundColor(dialogProperties.getOkayButtonColor());
		btnOkay.setOnClickListener(dialogProperties.getOkayButtonListener());

		Button btnCancel = (Button) permissionDialog.findViewById(R.id.btn_permission_cancel);
		btnCancel.setText(dialogProperties.getCancelButtonText());
		btnCancel.setTextColor(dialogProperties.getButtontextColor());
		btnCancel.setBackgroundColor(dialogProperties.getCancelButtonColor());
		btnCancel.setOnClickListener(dialogProperties.getCancelButtonListener());

		permissionDialog.show();
	}

	/***
	 * The readable name of a permission.
	 */
	private String getPermissionLabel(Activity activity, String permission) {
		if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
				|| Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
			return activity.getResources().getString(R.string.infra_permission_location);
		} else if (Manifest.permission.CAMERA.equals(permission)) {
			return activity.getResources().getString(R.string.infra_permission_camera);
		} else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
			return activity.getResources().getString(R.string.infra_permission_phone);
		} else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
				|| Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
			return activity.getResources().getString(R.string.infra_permission_storage);
		}
		return permission;
	}

	/***
	 * Closes the permission dialog if it is open.
	 */
	@Override
	public void closeDialog() {
		if (permissionDialog != null) {
			if (permissionDialog.isShowing()) {
				permissionDialog.dismiss();
			}
			permissionDialog = null;
		}
	}
}
