/*
 * Turns one received message into a measurement held in r800, choosing the layout by a boolean
 * preference. In raw mode the message is cut into 1000-byte frames. Frames beginning with two 0xAA
 * bytes are sorted by their third byte into cab, an ECG slot or bio. Otherwise the bytes are a
 * Java-serialized Episode. getByteBD writes cab, the ECG frames and bio back into one contiguous
 * array.
 */
package utilities;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigInteger;

import objectUtilities.Episode;

public class Informe implements Serializable{
	private static final long serialVersionUID = -3491257262097903245L;
	public byte[] cab;
	public byte[] bio;
	public MedicionReanibex r800;
	private int numFrames;
	public int frameSize;
	public int posFrameIndex;
	public byte[][] listaECGByte;
	public int numEcgFrames;

	public Informe(byte[] mensaje) {
		listaECGByte = new byte[126-4][1000];
		numEcgFrames = 126-4;
		numFrames=124;
		frameSize = 1000;
		posFrameIndex=3;
		if(PreferenceUtils.getBoolean("reanibexr800")){
			medicionAmbulancia(mensaje);
		}else{
			medicionEspecialista(mensaje);
		}
	}

	/**
	 * Takes frames that are already split. The first is cab, the last is bio and those in between
	 * are ECG frames, so numEcgFrames is the frame count minus two.
	 */
	public Informe(byte[][] trama) {
		listaECGByte = new byte[126-4][1000];
		numEcgFrames = 126-4;
		numFrames=124;
		frameSize = 1000;
		posFrameIndex=3;
		numEcgFrames = trama.length - 2;
		listaECGByte = new byte[trama.length][1000];
		cab = trama[0];
		for (int i = 0; i < numEcgFrames; i++) {
			listaECGByte[i] = trama[i+1];
		}
		bio = trama[trama.length - 1];
		r800 = new MedicionReanibex(trama[trama.length - 1], trama[0],
				listaECGByte);
		
	}

	private void medicionAmbulancia(byte[] mensaje) {
		calculateNumFrames(mensaje);
		for (int i = 0; i < numFrames; i++) {
			byte[] temp = getFrames(mensaje, i);
			byte[] type = getType(temp);
			if (type[0] == (byte) 0xAA && type[1] == (byte) 0xAA) {
				saveByType(type, temp);
			}
		}
		r800 = new MedicionReanibex(bio, cab, listaECGByte);
	}

	/**
	 * A message of exactly 127000 bytes gives 127 frames, 125 ECG slots and the frame index at
	 * byte 4. Any other length is read as 124 frames with the index at byte 3.
	 */
	private void calculateNumFrames(byte[] mensaje) {
		if(mensaje.length==127*frameSize){
			numFrames=127;
			numEcgFrames=127-2;
			listaECGByte = new byte[127-2][frameSize];
			posFrameIndex=4;
		}else{
			numFrames=124;
			listaECGByte = new byte[124-2][frameSize];
			posFrameIndex=3;
		}
	}

	private void saveByType(byte[] type, byte[] temp) {

		// The third marker byte chooses where the frame goes: 0x00 to cab, 0x01 to an ECG slot and
		// 0x02 to bio. Any other value is ignored.
		switch (type[2]) {
		case (byte) 0x00:
			cab = temp;
			break;
		case (byte) 0x01:
			saveECG(temp);
			break;
		case (byte) 0x02:
			bio = temp;
			break;
		default:
			break;
		}
	}

	private void saveECG(byte[] temp) {

		// Four bytes at posFrameIndex are read as a signed big-endian int that picks the slot. For
		// example, 00 00 00 05 stores the frame in slot 5.
		int pos = this.byteArrayToInt(new byte[] { temp[posFrameIndex], temp[posFrameIndex + 1],
				temp[posFrameIndex + 2], temp[posFrameIndex + 3] });
		listaECGByte[pos] = temp;
	}

	private byte[] getFrames(byte[] mensaje, int iter) {
		byte[] res = new byte[frameSize];
		for (int i = 0; i < frameSize; i++) {
			res[i] = mensaje[i + iter * frameSize];
		}
		return res;
	}

	private byte[] getType(byte[] temp) {
		byte[] res = new byte[3];
		res[0] = temp[0];
		res[1] = temp[1];
		res[2] = temp[2];
		return res;
	}

	/**
	 * Any failure while opening the stream or reading the Episode is rethrown as
	 * IllegalArgumentException, including an object of another class.
	 */
	private void medicionEspecialista(byte[] mensaje) {
		ByteArrayInputStream bais = new ByteArrayInputStream(mensaje);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			Episode ep;
			try {
				ep = (Episode) ois.readObject();
				r800 = new MedicionReanibex(ep);
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static int byteArrayToInt(byte[] arrayBytes) {
		BigInteger bi = new BigInteger(arrayBytes);
		return bi.intValue();
	}

	public float[] getDerivadaECG(int derivada) {
		return r800.getDerivada(derivada);
	}

	public byte[] getByteBD() {
		int posic = 0;
		// The layout is cab at offset 0, then ECG frame i at (i+1)*frameSize, then bio after the
		// last frame. For example, 122 ECG frames give 124000 bytes, with bio at 123000.
		byte[] res = new byte[(numEcgFrames+2) * frameSize];
		for (int i = 0; i < frameSize; i++) {
			res[i] = cab[i];
		}
		for (int i = 0; i < numEcgFrames; i++) {
			for (int j = 0; j < frameSize; j++) {
				res[posic + frameSize + j] = listaECGByte[i][j];
			}
			posic = posic + frameSize;
		}
		posic = posic + frameSize;
		for (int j = 0; j < frameSize; j++) {
			res[posic + j] = bio[j];
		}
		return res;
	}

}
