package defib;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import objectUtilities.PatientEnums;

import org.robolectric.shadow.api.Shadow;

/*
 * Stand-in for the defibrillator that sends a 12-lead ECG report over Bluetooth (the device is not
 * rebuilt). From the values it is given it builds the frames of one report in the layout that the
 * app's parsers read (MedicionR800_2_2 for version 2, MedicionR800_3_0 for version 3, MedicionR500
 * when the model text names a 500), connects to the socket the app listens on through
 * Robolectric's Bluetooth shadows (see ShadowAdaptadorBluetooth), sends them and reads the answer.
 * main() writes the three demo reports that utilities/LoadFileForDemos reads from the assets.
 */
public class Desfibrilador {

	public String modelo = "Reanibex 800";
	/** 2: 124 frames, checksum at 999; 3: 127 frames, checksum at 998. */
	public int version = 2;
	/** Acquisition time: year, month, day, hour, minute, second. */
	public int[] fecha = {2011, 3, 10, 9, 30, 17};
	public char sexo = 'M', raza = 'C';
	public int edad = 60, tipo = 1;
	/** HR, PR, SpO2 (%), EtCO2, AWRR, SYS, DIA, MAP. */
	public int[] constantes = {72, 72, 97, 35, 14, 125, 80, 95};
	/** Interpretation: HR, PR, QRS, QT, QTc, P, QRS and T axes; null sends none. */
	public int[] medidas = {72, 160, 90, 380, 410, 60, 45, 50};
	public int[] textos = {5120, 5124};
	/** Raw 16-bit samples of the 12 leads (32768 is 0 mV), repeated to fill the report. */
	public int[][] ecg = new int[12][];

	private BluetoothSocket socket;

	// Offsets for each layout: version 2, version 3, R500.
	private static final int[] FECHA = {23, 24, 23}, MODELO = {29, 30, 29}, MODULOS = {81, 82, 0},
			PACIENTE = {112, 116, 109}, INTERPRETACION = {224, 228, 221}, POSICION = {3, 4, 3},
			MUESTRAS = {41, 40, 41}, INICIO_ECG = {12, 14, 12}, COLA = {997, 996, 997};
	private static final int[][] BIO = {{11, 15, 19, 59, 63, 43, 47, 51}, {12, 16, 20, 60, 64, 44, 48, 52},
			{11, 15, 19, 23, 27, 31, 35, 39}};
	// From the interpretation's enable byte: the eight measures, then the text ids.
	private static final int[][] MEDIDAS = {{1, 4, 6, 8, 10, 12, 15, 17, 43}, {2, 6, 8, 10, 12, 14, 18, 20, 46},
			{1, 5, 7, 9, 11, 13, 17, 19, 45}};

	public Desfibrilador() {
		for (int d = 0; d < 12; d++)
			ecg[d] = latido(800 + 100 * d);
	}

	/** One beat of 400 samples (0.8 s): a flat line with a spike of the given height. */
	public static int[] latido(int pico) {
		int[] muestras = new int[400];
		for (int i = 0; i < muestras.length; i++)
			muestras[i] = 32768 + Math.max(0, pico - pico * Math.abs(i - 100) / 10);
		return muestras;
	}

	/** The frames of one report: header, ECG frames by position, vital signs. */
	public byte[][] tramas() {
		int k = modelo.contains("500") ? 2 : version == 3 ? 1 : 0, n = k == 1 ? 125 : 122;
		byte[][] tramas = new byte[n + 2][];
		tramas[0] = cabecera(k);
		for (int p = 0; p < n; p++) {
			tramas[p + 1] = trama(1);
			entero(tramas[p + 1], POSICION[k], p, 4);
			for (int d = 0, m = MUESTRAS[k]; d < 12; d++)
				for (int j = 0; j < m; j++)
					entero(tramas[p + 1], INICIO_ECG[k] + 2 * (d * m + j), ecg[d][(p * m + j) % ecg[d].length], 2);
		}
		tramas[n + 1] = trama(2);
		for (int i = 0; i < 8; i++)
			entero(tramas[n + 1], BIO[k][i], i == 2 && k < 2 ? constantes[i] * 10 : constantes[i], 4);
		for (byte[] trama : tramas)
			cerrar(trama, COLA[k]);
		return tramas;
	}

	private byte[] cabecera(int k) {
		byte[] c = trama(0);
		if (k == 0) { c[15] = 2; c[16] = 2; }
		if (k == 1) { c[16] = 3; c[17] = 0; }
		// Second, minute, hour, day, month, year - 2000; the episode starts at the acquisition.
		for (int i = 0; i < 6; i++)
			c[FECHA[k] - 6 + i] = c[FECHA[k] + i] = (byte) (fecha[5 - i] - (i == 5 ? 2000 : 0));
		byte[] texto = modelo.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(texto, 0, c, MODELO[k], Math.min(16, texto.length));
		int p = PACIENTE[k];
		if (k == 2) {
			entero(c, p, indice(PatientEnums.GenderR500.values(), sexo), 4);
			entero(c, p + 4, indice(PatientEnums.Race.values(), raza), 4);
		} else {
			c[p + 3] = (byte) sexo;
			c[p + 7] = (byte) raza;
			c[MODULOS[k]] = c[MODULOS[k] + 1] = c[MODULOS[k] + 2] = 1; // NIBP, EtCO2 and SpO2
		}
		entero(c, p + 8, tipo, 4);
		entero(c, p + 12, edad, 2);
		if (medidas != null) {
			int b = INTERPRETACION[k];
			c[b] = 1;
			for (int i = 0; i < 8; i++)
				entero(c, b + MEDIDAS[k][i], medidas[i], 2);
			for (int i = 0; i < textos.length; i++)
				entero(c, b + MEDIDAS[k][8] + 4 * i, textos[i], 2);
		}
		return c;
	}

	private static int indice(Enum<?>[] valores, char inicial) {
		for (Enum<?> valor : valores)
			if (valor.toString().charAt(0) == inicial) return valor.ordinal();
		throw new IllegalArgumentException("No value for " + inicial);
	}

	private static byte[] trama(int tipo) {
		byte[] trama = new byte[1000];
		trama[0] = trama[1] = (byte) 0xAA;
		trama[2] = (byte) tipo;
		return trama;
	}

	private static void entero(byte[] trama, int pos, int valor, int bytes) {
		for (int i = 0; i < bytes; i++)
			trama[pos + i] = (byte) (valor >> 8 * (bytes - 1 - i));
	}

	/** BB BB tail, then the byte that brings the sum of the frame up to it to zero. */
	private static void cerrar(byte[] trama, int cola) {
		trama[cola] = trama[cola + 1] = (byte) 0xBB;
		int suma = 0;
		for (int i = 0; i < cola + 2; i++)
			suma += trama[i] & 0xFF;
		trama[cola + 2] = (byte) -suma;
	}

	/** Connects to the server socket the app opened last, as the device does to send a report. */
	public void conectar() {
		BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
		List<BluetoothServerSocket> servidores = ((ShadowAdaptadorBluetooth) Shadow.extract(adaptador)).servidores;
		socket = shadowOf(servidores.get(servidores.size() - 1)).deviceConnected(adaptador.getRemoteDevice("00:0B:CE:01:02:03"));
	}

	/**
	 * Sends the frames and returns what the app answers until it closes the link: the
	 * acknowledgement, or nothing when it rejected the report.
	 */
	public byte[] enviar(byte[][] tramas) throws IOException, InterruptedException {
		OutputStream salida = shadowOf(socket).getInputStreamFeeder();
		for (byte[] trama : tramas)
			salida.write(trama);
		salida.flush();
		InputStream entrada = shadowOf(socket).getOutputStreamSink();
		ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
		for (int b = entrada.read(); b != -1; b = entrada.read())
			respuesta.write(b);
		// The app's connection thread closes the link, then stops its receiver.
		for (Thread hilo : Thread.getAllStackTraces().keySet())
			if (hilo.getClass().getName().endsWith("$ConnectedThread")) hilo.join(5000);
		return respuesta.toByteArray();
	}

	/** Writes the three demo reports, each a different patient and time, to the folder args[0]. */
	public static void main(String[] args) throws IOException {
		String[] nombres = {"Messages126.log", "2011.03.10_09.30.17.log", "20110310_171800.txt"};
		int[][] fechas = {{2011, 3, 9, 22, 4, 51}, {2011, 3, 10, 9, 30, 17}, {2011, 3, 10, 17, 18, 0}};
		for (int i = 0; i < 3; i++) {
			Desfibrilador equipo = new Desfibrilador();
			equipo.fecha = fechas[i];
			equipo.sexo = "MFM".charAt(i);
			equipo.raza = "CAO".charAt(i);
			equipo.edad = 71 - 13 * i;
			equipo.constantes[0] = equipo.medidas[0] = 64 + 14 * i;
			try (OutputStream fichero = new FileOutputStream(new File(args[0], nombres[i]))) {
				for (byte[] trama : equipo.tramas())
					fichero.write(trama);
			}
		}
	}
}
