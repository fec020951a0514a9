package web;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Crypt.ManagePairKey;

import android.os.Looper;

import backend.BackendServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import utilities.PreferenceUtils;

/**
 * Runs the backend stand-in (stubs/backend) for one test: on a free local port, over a copy of its
 * data folder, with "wsURL" pointed at it and the app online.
 */
public class BackendDePrueba extends ExternalResource {

	private final TemporaryFolder carpeta = new TemporaryFolder();
	private HttpServer servidor;
	/** The stand-in's data folder in this test. */
	public File datos;

	@Override
	protected void before() throws Throwable {
		carpeta.create();
		datos = carpeta.getRoot();
		Path origen = Paths.get("stubs/backend/data");
		try (Stream<Path> ficheros = Files.walk(origen)) {
			for (Path fichero : (Iterable<Path>) ficheros::iterator) {
				Path destino = datos.toPath().resolve(origen.relativize(fichero).toString());
				if (!Files.exists(destino))
					Files.copy(fichero, destino);
			}
		}
		servidor = BackendServer.start(0, datos);
		PreferenceUtils.setString("wsURL", "http://127.0.0.1:" + servidor.getAddress().getPort() + "/");
		PreferenceUtils.setBoolean("offlineMode", false);
	}

	@Override
	protected void after() {
		servidor.stop(0);
		carpeta.delete();
	}

	/** The stand-in stops answering; "wsURL" still points at it. */
	public void parar() {
		servidor.stop(0);
	}

	/**
	 * The app as an activated device has it: "activado" set, its key pair made, the server's
	 * public key stored, and its own public key registered with the stand-in.
	 */
	public void activar() throws Exception {
		PreferenceUtils.setBoolean("activado", true);
		ManagePairKey claves = new ManagePairKey(RuntimeEnvironment.getApplication());
		claves.generatePair();
		claves.storeServerPuk(BackendServer.publicKey(datos));
		File dispositivos = new File(datos, "devices");
		dispositivos.mkdirs();
		Files.writeString(new File(dispositivos, PreferenceUtils.getString("codigoCaja")).toPath(), claves.getPublicKey());
	}

	/** What the stand-in has kept of what the app sent, by file name. */
	public String[] recibidos() {
		String[] nombres = new File(datos, "received").list();
		nombres = nombres == null ? new String[0] : nombres;
		Arrays.sort(nombres);
		return nombres;
	}

	/** Waits until the first run of a service's "timer" has ended (a Timer runs its tasks in turn). */
	public static void esperarVuelta(Object servicio) throws InterruptedException {
		CountDownLatch hecho = new CountDownLatch(1);
		ReflectionHelpers.<Timer>getField(servicio, "timer").schedule(new TimerTask() {
			@Override
			public void run() {
				hecho.countDown();
			}
		}, 0);
		assertTrue(hecho.await(30, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
