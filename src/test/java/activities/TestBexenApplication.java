package activities;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

import ormlite.DBHelper;
import ormlite.DataBaseManager;
import receivers.BluetoothReceiver;
import utilities.PreferenceUtils;

/**
 * Robolectric starts this in place of BexenApplication (it takes the "Test" name of the manifest's
 * application): the app's static state, which a real process starts without, is cleared before
 * the app's own onCreate, so every test starts as a new process does.
 */
public class TestBexenApplication extends BexenApplication {

	@Override
	public void onCreate() {
		Map<?, DBHelper> ayudantes = ReflectionHelpers.getStaticField(DataBaseManager.class, "lDBHelper");
		for (DBHelper ayudante : ayudantes.values())
			ayudante.close();
		ayudantes.clear();
		OpenHelperManager.setHelper(null);
		ReflectionHelpers.setStaticField(PreferenceUtils.class, "preferenceUtils", null);
		BluetoothReceiver.waitStatus = true;
		BluetoothReceiver.automaticConnection = false;
		super.onCreate();
	}
}
