/*
 * Runs EpisodeReceiver against BackendServer and checks what one pass stores: a Resultado per new
 * episode, its three XML parts in the files folder, the last episode id in preferences, and a
 * toast. The shared path is recibir, which builds the service, waits for the first pass of its
 * timer, destroys it, and then reads the "test" database. The last test passes that database on to
 * InterlocutorService.
 */
package receivers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Crypt.ManagePairKey;

import android.app.Application;

import com.brivofen.bexencardioscoop.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ormlite.DataBaseManager;
import ormlite.dao.Resultado;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import utilities.Informe;
import utilities.MedicionReanibex;
import utilities.PreferenceUtils;
import utilities.XML;
import web.BackendDePrueba;

/** Hospital mode online: episodes sealed by the backend stand-in become stored reports. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeReceiverTest {

	@Rule
	public BackendDePrueba backend = new BackendDePrueba();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void modoHospital() throws Exception {
		PreferenceUtils.setBoolean("reanibexr800", false);
		// activar registers this device's public key with the server. Without it, receiveToken
		// finds no device file and answers error 0.
		backend.activar();
	}

	private List<Resultado> recibir() throws Exception {
		ServiceController<EpisodeReceiver> servicio = Robolectric.buildService(EpisodeReceiver.class).create();
		// Only one pass is awaited, so every assertion sees what a single run of the receiver
		// stored.
		BackendDePrueba.esperarVuelta(servicio.get());
		servicio.destroy();
		// openHelper must come before getListaResultado, and both use the same "test" name.
		DataBaseManager.openHelper(app, "test");
		return DataBaseManager.getListaResultado("test");
	}

	@Test
	public void losEpisodiosDelServidorSeGuardanConSusFicheros() throws Exception {
		List<Resultado> resultados = recibir();

		assertEquals(2, resultados.size());
		// The server returns only episodes whose episodeID is above the one asked for, sorted by
		// id. The value kept is "45", the episode whose files are checked below.
		assertEquals("45", PreferenceUtils.getString("lastEpisodeid"));
		assertEquals(app.getString(R.string.msgNewEpisodesMSG), ShadowToast.getTextOfLatestToast());
		String carpeta = app.getFilesDir() + "/";
		for (Resultado resultado : resultados)
			for (String fichero : new String[] {resultado.datosEnvio.nombreFichero, resultado.datosPaciente.nombreFichero,
					resultado.datosInterpretacion.nombreFichero})
				assertTrue(fichero, new File(carpeta + fichero).exists());
		assertEquals("Episode_45.xml", resultados.get(0).nombreFicheroExtranet);
		assertEquals("Hospital Norte", new XML().getXMLDatosEnvio(app, carpeta + "Episode_45.DatosEnvio.xml").get("Hospital"));
		assertEquals("88", new XML().getXMLDatosInterpretacion(app, carpeta + "Episode_45.DatosInter.xml").get("hr"));
		assertEquals(Integer.valueOf(64), resultados.get(1).edadPaciente);
	}

	/** Episode 45 was acquired at 1700003600000 by a model 800; its reception time is the app's clock. */
	@Test
	public void lasFechasYElModeloDelEpisodioSeLeenBien() throws Exception {
		Resultado resultado = recibir().get(0);
		// Informe rebuilds the measurement from the stored bytesR800, and its r800 carries the
		// file name and the model.
		MedicionReanibex medicion = new Informe(resultado.bytesR800).r800;
		Date recibido = new SimpleDateFormat("dd-MM-yyyy/HH:mm:ss", Locale.ENGLISH).parse(resultado.fecha);
		// fecha holds the reception time, so it must parse in this pattern and lie within 60000 ms
		// of now.
		assertTrue(resultado.fecha, Math.abs(System.currentTimeMillis() - recibido.getTime()) < 60000);
		assertEquals(new SimpleDateFormat("yyyyMMdd.HHmmss", Locale.ENGLISH).format(new Date(1700003600000L)), medicion.getFileName());
		assertEquals("Reanibex 800", medicion.getModel());
	}

	@Test
	public void conOtraClaveDelServidorNoSeGuardaNada() throws Exception {
		// Storing the app's own public key as the server's breaks the pairing with BackendServer's
		// key, so no result is expected and lastEpisodeid stays "0".
		ManagePairKey claves = new ManagePairKey(app);
		claves.restoreKeys();
		claves.storeServerPuk(claves.getPublicKey());

		assertEquals(0, recibir().size());
		assertEquals("0", PreferenceUtils.getString("lastEpisodeid"));
	}

	/** A running EpisodeReceiver brings InterlocutorService, which forwards the data parts as updates. */
	@Test
	public void losDatosDeLosEpisodiosRecibidosSeEnvianComoActualizaciones() throws Exception {
		recibir();
		ServiceController<InterlocutorService> servicio = Robolectric.buildService(InterlocutorService.class).create();
		BackendDePrueba.esperarVuelta(servicio.get());
		servicio.destroy();

		for (Resultado resultado : DataBaseManager.getListaResultado("test"))
			assertTrue(resultado.datosEnvio.enviado && resultado.datosPaciente.enviado);
		// BackendServer names each kept part by the count of files in received/ plus one, type 0
		// as .DatosEnvio.xml and type 1 as .DatosPaciente.xml. Two episodes therefore give 1 to 4
		// alternating, and no interpretation part appears.
		assertArrayEquals(new String[] {"1.DatosEnvio.xml", "2.DatosPaciente.xml", "3.DatosEnvio.xml", "4.DatosPaciente.xml"},
				backend.recibidos());
	}
}
