package utils.common;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ApkUtils {
	public static void install(String apkPath, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
