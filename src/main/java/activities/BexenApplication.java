/*
 * Initializes PreferenceUtils with the application when the process starts, before any activity is
 * created.
 */
package activities;

import android.app.Application;

import utilities.PreferenceUtils;

public class BexenApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceUtils.init(this);
	}

}
