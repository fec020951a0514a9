/*
 * Builds one Reanibex 500 measurement record from three raw byte messages. The constructor first
 * reads vital signs from the general biometrics message. It then sets fixed module flags and reads
 * units, device, time and patient fields from the interpretation message, and runs
 * ReadRecivedInterpretation500 on that same message to fill the interpretation. Last, it decodes
 * 122 sample frames in order, each adding 41 samples per lead to derivadas as floats and to
 * leadsByte as raw byte pairs, at positions set by the frame index. Vitals outside their accepted
 * range are stored as -1.
 */
package utilities;

import interpretation.ReadRecivedInterpretation;
import interpretation.ReadRecivedInterpretation500;

import java.text.SimpleDateFormat;
import java.util.Locale;

import objectUtilities.PatientEnums;

/*
 * Reanibex 500
 */

public class MedicionR500 extends MedicionGeneric {

	protected int numEcgSamples = 41; // numero de muestras exraidas por trama en cada derivada
	protected int numBytesSample = 2;
	/**
	 * 41 samples × 2 bytes × 12 leads = 984 bytes, so addInfoTrama fills exactly 12 leads per
	 * frame only while these three values agree.
	 */
	protected int numBytesEcg = 984;
	/**
	 * Bytes 0 to 11 of each frame are skipped, so sample bytes run from 12 to 995.
	 */
	protected int iniEcgSamples = 12;// posicion del byte donde empiezan las muestras de ecgs interpolando

	public MedicionR500(byte[] informacionBiometricosGenerales, byte[] mensajeSipexInterpretation,
			byte[][] mensajesMuestras) {
		super();
		this.addBiometricos(informacionBiometricosGenerales);
		this.addBiometricosModulos(mensajeSipexInterpretation);
		this.addBiometricosUnidades(mensajeSipexInterpretation);
		this.addDeviceInformation(mensajeSipexInterpretation);
		this.addPatientData(mensajeSipexInterpretation);

		ReadRecivedInterpretation sipexInterpretation = new ReadRecivedInterpretation500(mensajeSipexInterpretation,221);
		sipexInterpretation.generateInterpretation();
		this.interpretation = sipexInterpretation.getInterpretation();

		
		// The frames array must have at least 122 entries or this throws
		// ArrayIndexOutOfBoundsException. Frame i fills samples 41*i to 41*i+40 of every lead, so
		// each lead array must hold at least 5002 floats and 10004 bytes.
		for (int i = 0; i < 122; i++) {
			this.addInfoTrama(mensajesMuestras[i], i);
		}
	}

	@Override
	public String getModel() {
		return "Reanibex 500";
	}

	private void addBiometricos(byte[] informacionBiometricosGenerales) {
		this.setHR(informacionBiometricosGenerales);
		this.setSPO2(informacionBiometricosGenerales);
		this.setSPCO(informacionBiometricosGenerales);
		this.setSPMET(informacionBiometricosGenerales);
		this.setEtco2(informacionBiometricosGenerales);
		this.setAwrr(informacionBiometricosGenerales);
		// SYS, DIA and MAP are 4-byte fields at offsets 31, 35 and 39, each checked against its
		// own inclusive limits.
		this.SYS = this.setIntBios(informacionBiometricosGenerales, 31, 4, 40, 260);
		this.DIA = this.setIntBios(informacionBiometricosGenerales, 35, 4, 26, 220);
		this.MAP = this.setIntBios(informacionBiometricosGenerales, 39, 4, 20, 220);
		this.setZP(informacionBiometricosGenerales);
		this.setPR(informacionBiometricosGenerales);
	}

	private void setHR(byte[] informacionBiometricosGenerales) {
		byte[] valores = new byte[4];

		for (int i = 0; i < 4; i++) {
			valores[i] = informacionBiometricosGenerales[11 + i];
		}
		int valorTemporal = this.byteArrayToInt(valores);
		// Bytes 11 to 14 form the value; for example 450 is kept but 451 or any negative value
		// stores -1.
		if (valorTemporal >= 0 & valorTemporal <= 450) {
			this.HR = valorTemporal;
		} else {
			this.HR = -1;
		}
	}

	private void setSPO2(byte[] informacionBiometricosGenerales) {
		byte[] valores = new byte[4];
		for (int i = 0; i < 4; i++) {
			valores[i] = informacionBiometricosGenerales[19 + i];
		}
		// Dividing by 1f only converts to float; no scaling is applied before the 50 to 100 check.
		float nivel = this.byteArrayToInt(valores) / 1f;
		if (nivel >= 50 & nivel <= 100) {
			this.SPO2 = nivel;
		} else {
			this.SPO2 = -1;
		}
	}

	private void setSPCO(byte[] informacionBiometricosGenerales) {
		// SpCO and SpMet are always -1, matching mSPCO and mSPMET being false in
		// addBiometricosModulos.
		this.SPCO = -1;
	}

	private void setSPMET(byte[] informacionBiometricosGenerales) {
		this.SPMET = -1;
	}

	private void setEtco2(byte[] informacionBiometricosGenerales) {
		byte[] valores = new byte[4];
		for (int i = 0; i < 4; i++) {
			valores[i] = informacionBiometricosGenerales[23 + i];
		}
		int valorTemporal = this.byteArrayToInt(valores);
		if (valorTemporal >= 0 & valorTemporal <= 99) {
			this.ETCO2 = valorTemporal;
		} else {
			this.ETCO2 = -1;
		}
	}

	private void setAwrr(byte[] informacionBiometricosGenerales) {
		byte[] valores = new byte[4];
		for (int i = 0; i < 4; i++) {
			valores[i] = informacionBiometricosGenerales[27 + i];
		}
		int valorTemporal = this.byteArrayToInt(valores);
		if (valorTemporal >= 0 & valorTemporal <= 150) {
			this.AWRR = valorTemporal;
		} else {
			this.AWRR = -1;
		}
	}

	private void setSYS(byte[] informacionBiometricosGenerales) {
		this.SYS = -1;
	}

	private void setDYA(byte[] informacionBiometricosGenerales) {
		this.DIA = -1;
	}

	private void setMAP(byte[] informacionBiometricosGenerales) {
		this.MAP = -1;
	}

	private void setZP(byte[] informacionBiometricosGenerales) {
		byte[] valores = new byte[4];
		for (int i = 0; i < 4; i++) {
			valores[i] = informacionBiometricosGenerales[47 + i];
		}
		int valorTemporal = this.byteArrayToInt(valores);
		if (valorTemporal >= 0 & valorTemporal <= 300) {
			this.ZP = valorTemporal;
		} else {
			this.ZP = -1;
		}
	}

	private void setPR(byte[] informacionBiometricosGenerales) {
		byte[] valores = new byte[4];
		for (int i = 0; i < 4; i++) {
			valores[i] = informacionBiometricosGenerales[15 + i];
		}
		int valorTemporal = this.byteArrayToInt(valores);
		if (valorTemporal >= 0 & valorTemporal <= 450) {
			this.PR = valorTemporal;
		} else {
			this.PR = -1;
		}
	}

	private void addBiometricosModulos(byte[] mensajeSipexInterpretation) {
		this.mSPO2 = true;
		this.mSPMET = false;
		this.mSPCO = false;
		this.mETCO2 = true;
		this.mNIBP = true;
		this.mZP = true;
		this.mPR = true;
	}

	private void addBiometricosUnidades(byte[] mensajeSipexInterpretation) {
		this.uSPO2 = "0";
		this.uSPMET = "0";
		this.uSPCO = "0";
		this.uFRVA = "0";
		this.uFC = "0";
		this.uFC = "0";

		this.uZp = "0";
		this.uPr = "0";

		setUNibp(mensajeSipexInterpretation);
		setUEtco2(mensajeSipexInterpretation);
	}

	/**
	 * Only a value of exactly 1 in bytes 78 and 79 selects unit "1"; every other value falls back
	 * to "0". The string and int forms are set together so they never disagree.
	 */
	private void setUNibp(byte[] mensajeSipexInterpretation) {
		byte[] valoresUnidades = new byte[2];
		valoresUnidades[0] = mensajeSipexInterpretation[78];
		valoresUnidades[1] = mensajeSipexInterpretation[79];

		int valorUnidades = this.byteArrayToInt(valoresUnidades);
		if (valorUnidades == 1) {
			this.uNIBP = "1";
			this.unitsNIP = 1;
		} else {
			this.uNIBP = "0";
			this.unitsNIP = 0;
		}
	}

	private void setUEtco2(byte[] mensajeSipexInterpretation) {
		byte[] valoresUnidades = new byte[2];
		valoresUnidades[0] = mensajeSipexInterpretation[80];
		valoresUnidades[1] = mensajeSipexInterpretation[81];

		int valorUnidades = this.byteArrayToInt(valoresUnidades);
		if (valorUnidades == 1) {
			this.uETCO2 = "1";
			this.unitsEtco2 = 1;
		} else {
			this.uETCO2 = "0";
			this.unitsEtco2 = 0;
		}
	}

	/**
	 * Both limits are inclusive: with SYS limits 40 and 260, a value of 260 is returned and 261
	 * gives -1.
	 */
	private int setIntBios(byte[] info, int ini, int tam, int min, int max) {
		byte[] temp = this.getSubArray(info, ini, tam);
		int value = this.byteArrayToInt(temp);
		if (value <= max & value >= min) {
			return value;
		}
		return -1;
	}

	/**
	 * Método para extraer un subarray del array original
	 * 
	 * @param array  Array a partir del cual se extrae el subarray.
	 * @param inicio El índice de inicio en el array original.
	 * @param tam    El tamaño del subarray.
	 * @return Dato de un tamaño tam extraido del array original a partir de la
	 *         posición inicio
	 */
	private byte[] getSubArray(byte[] array, int inicio, int tam) {
		byte[] subArray = new byte[tam];
		for (int i = 0; i < tam; i++) {
			subArray[i] = array[inicio + i];
		}
		return subArray;
	}

	private void addPatientData(byte[] mensajeSipexInterpretation) {
		// Patient fields sit at fixed offsets: age at 121, gender at 109, race at 113, type at
		// 117, then three 32-byte strings at 125, 157 and 189. Question marks are removed from the
		// id strings.
		this.patienYears = this.uint16ToInt(mensajeSipexInterpretation, 121);
		this.sexo = getRealGender(mensajeSipexInterpretation, 109);
		this.race = getRealEtnia(mensajeSipexInterpretation, 113);
		this.type = this.uint32ToInt(mensajeSipexInterpretation, 117);
		this.patientName = this.getString(125, mensajeSipexInterpretation, 32);
		this.patientid =  this.getString(157, mensajeSipexInterpretation, 32).replaceAll("\\?", "");
		this.incidenceid =  this
				.getString(189, mensajeSipexInterpretation, 32).replaceAll("\\?", "");

	}

	/**
	 * The 32-bit value is used as an index into the enum's constants, so a value at or beyond
	 * their count throws ArrayIndexOutOfBoundsException. Only the first character of the
	 * constant's toString() is kept.
	 */
	private char getRealGender(byte[] mensajeSipexInterpretation, int posIni) {
		int genderValue = this.uint32ToInt(mensajeSipexInterpretation, posIni);

		// Aquí se utiliza el enum para obtener la descripción del género
		String genderDescription = PatientEnums.GenderR500.values()[genderValue].toString();
		return genderDescription.charAt(0);

	}

	private char getRealEtnia(byte[] mensajeSipexInterpretation, int position) {
		int etniaValue = this.uint32ToInt(mensajeSipexInterpretation, position);

		// Aquí se utiliza el enum para obtener la descripción de la etnia
		String etniaDescription = PatientEnums.Race.values()[etniaValue].toString();
		return etniaDescription.charAt(0);

	}

	/**
	 * Método para agregar la información del dispositivo
	 * 
	 * @param mensajeSipexInterpretation
	 */
	private void addDeviceInformation(byte[] mensajeSipexInterpretation) {
		this.setAcquisitionTime(mensajeSipexInterpretation);
		this.setEpisodeStart(mensajeSipexInterpretation);
		this.deviceModel = this.getString(29, mensajeSipexInterpretation, 16);
		this.deviceSN = this.getString(45, mensajeSipexInterpretation, 16);
		this.deviceID = this.getString(61, mensajeSipexInterpretation, 16);
	}

	/**
	 * Bytes 17 to 22 hold seconds, minutes, hours, day, month and year. The month is 1-based in
	 * the message, hence the -1 for Date, and setYear counts from 1900, so adding 100 makes a byte
	 * y mean year 2000+y.
	 */
	private void setEpisodeStart(byte[] mensajeSipexInterpretation) {
		episodeStart.setSeconds(mensajeSipexInterpretation[17]);
		episodeStart.setMinutes(mensajeSipexInterpretation[18]);
		episodeStart.setHours(mensajeSipexInterpretation[19]);
		episodeStart.setDate(mensajeSipexInterpretation[20]);
		episodeStart.setMonth(mensajeSipexInterpretation[21] - 1);
		episodeStart.setYear(mensajeSipexInterpretation[22] + 100);
	}

	/**
	 * Same six-byte layout as the episode start, read from bytes 23 to 28.
	 */
	private void setAcquisitionTime(byte[] mensajeSipexInterpretation) {
		acquisitionTime.setSeconds(mensajeSipexInterpretation[23]);
		acquisitionTime.setMinutes(mensajeSipexInterpretation[24]);
		acquisitionTime.setHours(mensajeSipexInterpretation[25]);
		acquisitionTime.setDate(mensajeSipexInterpretation[26]);
		acquisitionTime.setMonth(mensajeSipexInterpretation[27] - 1);
		acquisitionTime.setYear(mensajeSipexInterpretation[28] + 100);
	}

	/**
	 * 
	 * @param index indice de la trama
	 */
	private void addInfoTrama(byte[] trama, int index) {
		// i is the sample slot and indByte the raw byte slot inside the current lead; both start
		// at this frame's block, for example 41 and 82 for frame 1.
		int indDerivada = 0;
		int indByte = (this.numEcgSamples * this.numBytesSample) * index;
		int i = index * this.numEcgSamples;
		int contMuestras = 0;
		// Together with the += 1 at the end of the body, ini advances 2 per pass, giving 492
		// samples.
		for (int ini = 0; ini < this.numBytesEcg; ini++) {
			setValores(indDerivada, i, indByte, (iniEcgSamples + ini), trama);
			contMuestras++;
			// cada numEcgSamples muestras se pasa a la siguiente derivada
			int auxInd = contMuestras / this.numEcgSamples;
			// After the 41st sample contMuestras is 41 and auxInd becomes 1, so the next sample
			// moves to lead 1. i and indByte are rewound to the frame start, so every lead stores
			// its samples at the same positions. The switch to 12 after the last sample happens as
			// the loop ends, so no write reaches lead 12.
			if (indDerivada < auxInd) {
				indDerivada = auxInd;
				indByte = (this.numEcgSamples * this.numBytesSample) * index;
				i = index * this.numEcgSamples;
			} else {
				indByte += this.numBytesSample;
				i += 1;
			}
			ini += (this.numBytesSample - 1);
		}
	}

	private void setValores(int indDerivada, int i, int indByte, int offset, byte[] trama) {
		this.derivadas[indDerivada][i] = (realValue(trama, offset));
		this.leadsByte[indDerivada][indByte] = trama[offset];
		this.leadsByte[indDerivada][indByte + 1] = trama[offset + 1];
	}

	private float realValue(byte[] trama, int offset) {
		// The two bytes form an unsigned big-endian value from 0 to 65535.
		int valorTemporal = (((trama[offset] & 0xFF) << 8) | (trama[offset + 1] & 0xFF));

		// The int product 40 × value stays under 2,621,401 and cannot overflow. Raw 0 maps to -20
		// and raw 65535 maps to about 19.98.
		return (20 * 2) * valorTemporal / (float) 65563 - 20;
	}

	@Override
	public float[] getDerivada(int derivada) {
		// Lead numbers are 1-based: passing 1 returns lead 0, and passing 0 throws
		// ArrayIndexOutOfBoundsException.
		return this.derivadas[derivada - 1];
	}

	@Override
	public void generateData() {
	}

	@Override
	public String getFechaAcquisition() {
		// A new formatter is created on each call because SimpleDateFormat is not thread-safe. The
		// output uses the default time zone and a 24-hour clock.
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

		return outputFormat.format(this.acquisitionTime);
		
	}

	@Override
	public String getFechaEpisodeStart() {
		SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		return outputFormat.format(this.episodeStart); 
		
	}

	@Override
	public Integer getPatientYears() {
		return this.patienYears;
	}
}
