/*
 * Tests ReanibexReceiver on its own, without any screen. escuchar creates it on the main looper
 * with a handler that records each message's code, and recibir grants BLUETOOTH_CONNECT, starts a
 * new receiver, lets a Desfibrilador connect and send frames, then idles the looper. The frames
 * kept are read with getListaByte and parsed through Informe into a MedicionReanibex, for a
 * version-3 R800 report and for an R500. AdaptadorQueFallaUnaVez makes the first listen throw, to
 * check that start can be called again.
 */
package bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import defib.Desfibrilador;
import defib.EstadoApp;
import defib.ShadowAdaptadorBluetooth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import utilities.Informe;
import utilities.MedicionGeneric;
import utilities.MedicionR500;
import utilities.MedicionR800_3_0;
import utilities.MedicionReanibex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAdaptadorBluetooth.class)
public class ReanibexReceiverTest {

	/**
	 * The what code of every message the receiver posted; recibir clears it, so that only the
	 * current report's messages count, with -1 being the one checked for refusals.
	 */
	private final List<Integer> mensajes = new ArrayList<>();
	private ReanibexReceiver receptor;

	/** A new receiver starts listening; its handler keeps the messages' codes. */
	private void escuchar() {
		receptor = new ReanibexReceiver(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mensajes.add(msg.what);
			}
		}, "R800");
		receptor.start();
	}

	/** The receiver listens, the stand-in sends the frames; returns the app's answer. */
	private byte[] recibir(Desfibrilador equipo, byte[][] tramas) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		mensajes.clear();
		escuchar();
		equipo.conectar();
		byte[] respuesta = equipo.enviar(tramas);
		shadowOf(Looper.getMainLooper()).idle();
		return respuesta;
	}

	@Test
	public void laVersion3LlevaSuFechaPacienteConstantesYEcgEnSuSitio() throws Exception {
		Desfibrilador equipo = new Desfibrilador();
		equipo.version = 3;
		byte[] respuesta = recibir(equipo, equipo.tramas());
		assertEquals(1000, respuesta.length);
		assertEquals((byte) 0xBB, respuesta[997]);
		assertEquals(0x2E, respuesta[998]);
		// All 127 frames are kept, placed by their position, as the reordering test below checks.
		assertEquals(127, receptor.getListaByte().length);

		MedicionReanibex medicion = new Informe(receptor.getListaByte()).r800;
		MedicionGeneric datos = medicion.getMedicion();
		assertTrue(datos instanceof MedicionR800_3_0);
		assertEquals("10-03-2011/09:30:17", medicion.getFechaBD());
		assertEquals("M", medicion.getSex());
		assertEquals(60, (int) medicion.getPatientYears());
		assertEquals(1, (int) medicion.getType());
		assertEquals(72, datos.HR);
		assertEquals(97f, datos.SPO2, 0);
		assertEquals(125, datos.SYS);
		assertEquals(160, datos.interpretation.getPr());
		// Lead V1 at the peak of a beat, in the last ECG frame (4900 = 122 * 40 + 20).
		assertEquals((32768 + 1400) * 40f / 65563 - 20, medicion.getDerivada(7)[4900], 1e-3);
	}

	@Test
	public void unR500SeReconocePorSuModeloYRecibeLaRespuestaCorta() throws Exception {
		Desfibrilador equipo = new Desfibrilador();
		equipo.modelo = "Reanibex 500";
		// Setting only the model string to "Reanibex 500" makes the app answer with 24 bytes
		// instead of 1000 and parse the report as a MedicionR500.
		assertEquals(24, recibir(equipo, equipo.tramas()).length);

		MedicionReanibex medicion = new Informe(receptor.getListaByte()).r800;
		assertTrue(medicion.getMedicion() instanceof MedicionR500);
		assertEquals("10-03-2011/09:30:17", medicion.getFechaBD());
		assertEquals("M", medicion.getSex());
		assertEquals(60, (int) medicion.getPatientYears());
		assertEquals(97f, medicion.getMedicion().SPO2, 0);
		assertEquals(80, medicion.getMedicion().DIA);
		assertEquals(160, medicion.getMedicion().interpretation.getPr());
	}

	@Test
	public void lasTramasSeColocanPorSuPosicionYUnaFueraDeRangoSeRechaza() throws Exception {
		Desfibrilador equipo = new Desfibrilador();
		byte[][] tramas = equipo.tramas();
		// Frames 1 and 3 are swapped in a clone, yet getListaByte equals the original order, so
		// frames are placed by the position carried inside them, not by order of arrival.
		byte[][] desordenadas = tramas.clone();
		desordenadas[1] = tramas[3];
		desordenadas[3] = tramas[1];
		assertEquals(1000, recibir(equipo, desordenadas).length);
		assertArrayEquals(tramas, receptor.getListaByte());

		// Position 4 becomes 123, past the last ECG slot; the checksum is kept right.
		tramas[5][6] = 123;
		tramas[5][999] -= 119;
		// A position past the last ECG slot gets an empty answer and a -1 message, and no message
		// with code 4 is posted.
		assertEquals(0, recibir(equipo, tramas).length);
		assertTrue(mensajes.contains(-1));
		assertTrue(!mensajes.contains(4));
	}

	/** The adapter of a device whose first listen fails, as when Bluetooth is busy. */
	@Implements(BluetoothAdapter.class)
	public static class AdaptadorQueFallaUnaVez extends ShadowAdaptadorBluetooth {
		/**
		 * Static, because Robolectric creates the shadow itself; it is reset after one throw so
		 * that the next listen goes through to ShadowAdaptadorBluetooth.
		 */
		static boolean fallar;

		@Implementation
		@Override
		protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
			if (fallar) {
				fallar = false;
				throw new IOException("listen failed");
			}
			return super.listenUsingRfcommWithServiceRecord(name, uuid);
		}
	}

	@Test
	@Config(shadows = AdaptadorQueFallaUnaVez.class)
	public void trasFallarLaEscuchaStartVuelveAEscuchar() throws Exception {
		// After the failed listen has posted -1, calling start again opens a new listen, and a
		// full report then gets its 1000-byte answer.
		AdaptadorQueFallaUnaVez.fallar = true;
		Desfibrilador equipo = new Desfibrilador();
		escuchar();
		EstadoApp.esperar(() -> mensajes.contains(-1));

		receptor.start();
		equipo.conectar();
		assertEquals(1000, equipo.enviar(equipo.tramas()).length);
	}
}
