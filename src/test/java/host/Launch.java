package host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import utilities.PreferenceUtils;

/**
 * The app's start in its host (Robolectric), run by hand only (README): launches the manifest's
 * launcher activity, or the exported one named by -Dactivity, prints the texts its screen shows and saves
 * a PNG of it as target/screen.png, with the backend stand-in (stubs/backend) running where
 * "wsURL" points. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// The backend stand-in, over a copy of its data folder, is where "wsURL" points.
		Path datos = Files.createTempDirectory("backend");
		try (Stream<Path> ficheros = Files.walk(Paths.get("stubs/backend/data"))) {
			for (Path f : (Iterable<Path>) ficheros::iterator)
				if (Files.isRegularFile(f)) {
					Path destino = datos.resolve(Paths.get("stubs/backend/data").relativize(f).toString());
					Files.createDirectories(destino.getParent());
					Files.copy(f, destino);
				}
		}
		int port = BackendServer.start(0, datos.toFile()).getAddress().getPort();
		PreferenceUtils.setString("wsURL", "http://127.0.0.1:" + port + "/");
		System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
		String name = System.getProperty("activity", "");
		Intent intent;
		if (name.isEmpty()) {
			android.content.Context c = RuntimeEnvironment.getApplication();
			intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		} else {
			intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
			// As on a device, only an exported activity is started from outside the app; the others
			// are reached through the app itself, behind its licence check.
			if (!RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(intent.getComponent(), 0).exported)
				throw new IllegalArgumentException(name + " is not exported: the app starts it itself");
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		View root = a.getWindow().getDecorView();
		System.out.println("Screen: " + a.getClass().getName() + " (title: " + a.getTitle() + ")");
		print(root);
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screen.png");
		try (FileOutputStream f = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("Saved " + out.getAbsolutePath());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}
}
