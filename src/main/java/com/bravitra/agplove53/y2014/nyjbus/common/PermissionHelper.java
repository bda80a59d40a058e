package com.bravitra.agplove53.y2014.nyjbus.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bravitra.agplove53.y2014.nyjbus.R;

/**
 * Runtime permission requests. Request codes: 100 = write storage (backup), 200 = read storage
 * (restore); the result comes back in the activity's onRequestPermissionsResult.
 */
public class PermissionHelper {

	private static final String TAG = "PermissionHelper";

	/** True if the permission is granted; otherwise requests it and returns false. */
	public static boolean checkAndRequestPermission(Activity activity, int requestCode, String permission) {
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		AppLog.i(TAG, "requestPermissions " + requestCode + " " + permission);
		ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
		return false;
	}

	/** True if there is at least one result and every result is granted. */
	public static boolean verifyPermissions(int[] grantResults) {
		if (grantResults == null || grantResults.length < 1) {
			return false;
		}
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static String getRationalMessage(Activity activity, int requestCode) {
		switch (requestCode) {
			case 100:
				return "사용자 DB를 백업하려면 저장공간 쓰기 권한이 필요합니다.\n설정 > 권한에서 저장공간을 허용해 주세요.";
			case 200:
				return "사용자 DB를 복원하려면 저장공간 읽기 권한이 필요합니다.\n설정 > 권한에서 저장공간을 허용해 주세요.";
			default:
				return "이 기능을 사용하려면 권한이 필요합니다.\n설정 > 권한에서 허용해 주세요.";
		}
	}

	/** Shows the message with a button to the app's settings page. */
	public static void showRationalDialog(final Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
		builder.setMessage(message);
		builder.setPositiveButton("설정", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:" + activity.getPackageName()));
				activity.startActivity(intent);
			}
		});
		builder.setNegativeButton("취소", null);
		builder.show();
	}
}
