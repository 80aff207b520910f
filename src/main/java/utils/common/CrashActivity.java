package utils.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.android.zing.ZME_Connection;
import com.peldenia.mwork.vn.R;

/**
 * Shows a crash notice and posts the crash report (device, version and the device log, where the
 * native trace follows the Java one) to the "url" extra.
 */
public class CrashActivity extends Activity {
	private static final String TAG = "CrashActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView notice = new TextView(this);
		notice.setText(R.string.crash_notice);
		setContentView(notice);

		final String url = getIntent().getStringExtra("url");
		final Map<String, String> report = new HashMap<String, String>();
		report.put("package", getPackageName());
		try {
			report.put("version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			report.put("version", "");
		}
		report.put("model", Build.MANUFACTURER + " " + Build.MODEL);
		report.put("os", Build.VERSION.RELEASE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				report.put("log", readLog());
				try {
					ZME_Connection.doRequest(url, report);
				} catch (Exception e) {
					Log.e(TAG, "crash report upload failed", e);
				}
			}
		}).start();
	}

	private static String readLog() {
		try {
			Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "threadtime" });
			InputStream in = process.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "log unavailable: " + e;
		}
	}
}
