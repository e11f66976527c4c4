/*
 * Launcher step that copies old player preferences, starts one of the two Unity activities with
 * this activity's extras, and then finishes itself.
 */
package com.peldelix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import java.util.Map;

public class UnitySDKProxyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The classes we want to check for settings to inherit, and
		// the classes we want to open.
		final String[] CHECK_CLASSES = {
			"com.peldelix.sdk.UnitySDKActivity",
			"com.peldelix.sdk.UnitySDKNativeActivity",
		};

		// Copy player prefs
		copyPlayerPrefs(this, CHECK_CLASSES);

		try {
			// API level GINGERBREAD or higher picks the native activity at index 1. Anything older
			// picks the plain activity at index 0.
			String className = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) ? CHECK_CLASSES[1] : CHECK_CLASSES[0];
			Class<?> activityClass = Class.forName(className);

			Intent intent = new Intent(this, activityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			Bundle extras = this.getIntent().getExtras();
			if (extras != null) {
				intent.putExtras(extras);
			}

			startActivity(intent);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so this activity closes even when the class lookup fails, in which
			// case nothing is started.
			finish();
		}
	}

	protected static void copyPlayerPrefs(Context context, String[] CHECK_CLASSES)
	{
		SharedPreferences pkgPrefs = context.getSharedPreferences(context
				.getPackageName(), MODE_PRIVATE);

		// The copy runs only while the package-named file is empty. Once it holds any entry, later
		// launches copy nothing.
		if (pkgPrefs.getAll().isEmpty()) {
			SharedPreferences.Editor editor = pkgPrefs.edit();
			// Files are read in array order into one editor, so a key found in both ends up with
			// the later file's value.
			for (String className : CHECK_CLASSES) {
				Map<String, ?> prefs = context.getSharedPreferences(className,
						MODE_PRIVATE).getAll();
				if (!prefs.isEmpty()) {
					for (Map.Entry<String, ?> entry : prefs.entrySet()) {
						Object val = entry.getValue();
						// Exact class checks: only Integer, Float and String values are copied,
						// and other types such as Boolean or Long are skipped.
						if (val.getClass() == Integer.class) {
							editor.putInt(entry.getKey(), (Integer) val);
						} else if (val.getClass() == Float.class) {
							editor.putFloat(entry.getKey(), (Float) val);
						} else if (val.getClass() == String.class) {
							editor.putString(entry.getKey(), (String) val);
						}
					}
					editor.commit();
				}
			}
		}
	}
}
