/*
 * Decodes one old-layout Reanibex 800 recording from three inputs: a vital-signs header (cabBios),
 * a device header (cab) and a set of ECG frames. The constructor fills the inherited fields in a
 * fixed order: vital signs and the NIBP time, then module flags, units, device strings and dates,
 * then each frame in index order. Each vital sign is four bytes at a fixed offset, turned into an
 * int by byteArrayToInt and kept only inside a plausible range; otherwise a sentinel replaces it.
 * Frames are spread into the shared derivadas and leadsByte tables, which getDerivada later reads
 * row by row.
 */
package utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MedicionR800OldVersion extends MedicionGeneric {

	private static final long serialVersionUID = 1L;

	
	/**
	 * Frame i is passed as index i, which picks its column block in every row, so the frames must
	 * be given in time order.
	 */
	public MedicionR800OldVersion (byte[] cabBios, byte[] cab, byte[][] samplesNoSynchro){

		addBiometricos(cabBios);
		addBiometricosModulos(cab);
		addBiometricosUnidades(cab);
		addDeviceInformation(cab);

		for(int i=0;i<samplesNoSynchro.length;i++)
			addInfoTrama(samplesNoSynchro[i],i);
	}

	@Override
	public String getModel(){
		return "Reanibex 800";
	}
	
	private void addBiometricos(byte[] cabBios) {

		setHR(cabBios);
		setSPO2(cabBios);
		setSPCO(cabBios);
		setSPMET(cabBios);
		setEtco2(cabBios);
		setAwrr(cabBios);
		setSYS(cabBios);
		setDYA(cabBios);
		setMAP(cabBios);
		
		Calendar c = Calendar.getInstance(Locale.ENGLISH);
		// Bytes 67..72 hold second, minute, hour, day, month 1..12 and year as an offset from 2000.
		// Fields not set here, such as milliseconds, keep the current time from getInstance.
		c.set(Calendar.SECOND, 		(int)cabBios[67]);    
		c.set(Calendar.MINUTE, 		(int)cabBios[68]);
		c.set(Calendar.HOUR_OF_DAY, 	(int)cabBios[69]);
		c.set(Calendar.DAY_OF_MONTH, (int)cabBios[70]);
		c.set(Calendar.MONTH, 		(int)cabBios[71] - 1);    
		c.set(Calendar.YEAR, 		(int)cabBios[72] + 2000);
		
		// NIBPtime holds the date and time carried in cabBios bytes 67..72, read in the default
		// time zone.
		NIBPtime = c.getTime();
	}
	
	/**
	 * Reads cabBios bytes 11..14. Values 0..449 are kept and anything else becomes -1, unlike the
	 * other vital signs here, which fall back to 0.
	 */
	private void setHR(byte[] cabBios){
		
		byte[] bytes = new byte[4];
		
		for (int i=0;i<4;i++)
			bytes[i] = cabBios[i+11];
			
		int HRaux = byteArrayToInt(bytes);
		
		// Control del valor máximo posible
		if(HRaux >= 0 & HRaux < 450)
			HR = HRaux; 
		else
			HR = -1;
	}
	
	private void setSPO2(byte[] cabBios){
		
		byte[] bytes = new byte[4];
		
		for (int i=0;i<4;i++)
			bytes[i] = cabBios[i+19];
			
		// The value arrives in tenths, so 975 becomes 97.5. Only values above 50 and up to 100
		// are kept.
		float SPO2aux = byteArrayToInt(bytes) / 10f;
		
		if(SPO2aux > 50 & SPO2aux <= 100) 
			SPO2 = SPO2aux; 
		else
			SPO2 = 0;		
	}
	
	/**
	 * Reads bytes 23..26 in tenths and keeps the integer part. The test uses integer division, so
	 * raw 125 gives 12, while raw 5 gives 0 and is rejected; only raw 10..149 survive.
	 */
	private void setSPCO(byte[] cabBios){
		
		byte[] bytes = new byte[4];
		
		for (int i=0;i<4;i++)
			bytes[i] = cabBios[i+23];
			
		int SPCOaux = byteArrayToInt(bytes);
		
		// Control del valor máximo posible
		if(SPCOaux/10 > 0 & SPCOaux/10 < 15) 
			SPCO = SPCOaux/10; 			// Nos llega en décimas, el movil lo pasa a enteros. 
		else
			SPCO = 0;		
	}

	/**
	 * Bytes 27..30, in tenths: raw 1..199 are kept as 0.1..19.9, and everything else becomes 0.
	 */
	private void setSPMET(byte[] cabBios){
		
		byte[] bytes = new byte[4];
		
		for (int i=0;i<4;i++)
			bytes[i] = cabBios[i+27];
			
		float SPMETaux = byteArrayToInt(bytes) / 10f;
		
		if(SPMETaux > 0 & SPMETaux < 20) 
			SPMET = SPMETaux; 	// Nos llega en décimas. 
		else
			SPMET = 0;		
	}
	
	/**
	 * Bytes 47..50: only 1..98 are kept, so both a reading of 0 and the value 99 end up as 0.
	 */
	private void setEtco2(byte[] cabBios){
		
		byte[] bytes = new byte[4];
		
		for (int i=0;i<4;i++)
			bytes[i] = cabBios[i+47];
			
		int etco2aux = byteArrayToInt(bytes);
		
		// Control del valor máximo posible
		if(etco2aux > 0 & etco2aux < 99) 
			ETCO2 = etco2aux; 
		else
			ETCO2 = 0;		
	}
	
	/**
	 * Bytes 51..54: 1..149 kept, else 0.
	 */
	private void setAwrr(byte[] cabBios){
		
		byte[] bytes = new byte[4];
		
		for (int i=0;i<4;i++)
			bytes[i] = cabBios[i+51];
			
		int AWRRaux = byteArrayToInt(bytes);
		
		if(AWRRaux > 0 & AWRRaux < 150) 
			AWRR = AWRRaux; 
		else
			AWRR = 0;		
	}

	/**
	 * Bytes 31..34: 41..259 kept, else 0.
	 */
	private void setSYS(byte[] cabBios){
		
		byte[] bytes = new byte[4];
		
		for (int i=0;i<4;i++)
			bytes[i] = cabBios[i+31];
			
		int SYSaux = byteArrayToInt(bytes);
		
		if(SYSaux > 40 & SYSaux < 260) 
			SYS = SYSaux; 
		else
			SYS = 0;		
	}
	
	/**
	 * Bytes 35..38 go to DIA: 27..219 kept, else 0.
	 */
	private void setDYA(byte[] cabBios){
		
		byte[] bytes = new byte[4];
		
		for (int i=0;i<4;i++)
			bytes[i] = cabBios[i+35];
			
		int DIAaux = byteArrayToInt(bytes);
		
		if(DIAaux > 26 & DIAaux < 220) 
			DIA = DIAaux; 
		else
			DIA = 0;		
	}
	
	/**
	 * Bytes 39..42: 21..219 kept, else 0.
	 */
	private void setMAP(byte[] cabBios){
		
		byte[] bytes = new byte[4];
		
		for (int i=0;i<4;i++)
			bytes[i] = cabBios[i+39];
			
		int MAPaux = byteArrayToInt(bytes);
		
		if(MAPaux > 20 & MAPaux < 220) 
			MAP = MAPaux; 
		else
			MAP = 0;		
	}
	
	/**
	 * Each flag is true only when its byte in cab 73..77 is exactly 1; any other value, 2
	 * included, reads as absent.
	 */
	private void addBiometricosModulos(byte[] cab){
		
		mSPO2 = (cab[73] == 1);
		mSPMET = (cab[74] == 1);
		mSPCO = (cab[75] == 1);
		mETCO2 = (cab[76] == 1);
		mNIBP = (cab[77] == 1);
	}
	
	/**
	 * Every unit starts as "0"; only the NIBP and ETCO2 units are read from the header.
	 */
	private void addBiometricosUnidades(byte[] cab){
		
		uSPO2 = "0";
		uSPMET = "0";
		uSPCO = "0";
		uFRVA = "0";
		uFC = "0";
		
		setUNibp(cab);
		setUEtco2(cab);
	}
	
	/**
	 * Bytes 78..79 form the value. Only 1 selects the alternative unit, and the string and int
	 * fields are kept in step.
	 */
	private void setUNibp(byte[] cab){
		
		int uNIPtemp = byteArrayToInt(new byte[]{cab[78], cab[79]});
		
		if(uNIPtemp == 1){
			uNIBP = "1";
			unitsNIP = 1;
		}
		else{
			uNIBP = "0";
			unitsNIP = 0;
		}
	}
	
	/**
	 * Same rule as setUNibp, using bytes 80..81.
	 */
	private void setUEtco2(byte[] cab){
		
		int uEtco2temp = byteArrayToInt(new byte[]{cab[80], cab[81]});
		
		if (uEtco2temp == 1){
			uETCO2 = "1";
			unitsEtco2 = 1;
		}
		else{
			uETCO2 = "0";
			unitsEtco2 = 0;
		}
	}

	/**
	 * The dates come from bytes 13..18 and 19..24. The three 16-byte strings sit back to back at
	 * 25, 41 and 57, ending at byte 72.
	 */
	protected void addDeviceInformation (byte[] cab){
		
		setEpisodeStart(cab);
		setAcquisitionTime(cab);
		
		deviceModel = getString (25, cab, 16);
		deviceSN =  getString (41, cab, 16);
		deviceID = getString (57, cab, 16);
	}
	
	private void setEpisodeStart(byte[] cab){
		
		Calendar c = Calendar.getInstance(Locale.ENGLISH);
		
		c.set(Calendar.SECOND, 		(int)cab[13]);    
		c.set(Calendar.MINUTE, 		(int)cab[14]);
		c.set(Calendar.HOUR_OF_DAY, 	(int)cab[15]);
		c.set(Calendar.DAY_OF_MONTH, (int)cab[16]);
		c.set(Calendar.MONTH, 		(int)cab[17] - 1); //los valores van de 1 a 12 y java de 0 a 11 
		c.set(Calendar.YEAR, 		(int)cab[18] + 2000);
		
		episodeStart = c.getTime();
	}
	
	private void setAcquisitionTime(byte[] cab){
		
		Calendar c = Calendar.getInstance(Locale.ENGLISH);
		
		c.set(Calendar.SECOND, 		(int)cab[19]);    
		c.set(Calendar.MINUTE, 		(int)cab[20]);   
		c.set(Calendar.HOUR_OF_DAY, 	(int)cab[21]);
		c.set(Calendar.DAY_OF_MONTH, (int)cab[22]);
		c.set(Calendar.MONTH, 		(int)cab[23] - 1); //los valores van de 1 a 12 y java de 0 a 11 
		c.set(Calendar.YEAR, 		(int)cab[24] + 2000);
		
		acquisitionTime = c.getTime();
	}

	@Override
	public void generateData() {
		
	}

	/**
	 * Reads 492 two-byte samples from Trama bytes 12..995. Samples are grouped in runs of 41: run
	 * r goes to row r of derivadas at columns n*41..n*41+40, and its raw bytes go to leadsByte
	 * columns n*82..n*82+81. Since 492 / 41 is exactly 12, frame n supplies 41 points to each of
	 * 12 rows.
	 */
	private void addInfoTrama(byte[]Trama,int n) {
		
		// Empezar a leer a partir del byte 12 (indice 12)

		int n_sample = 0;
		int Derivada = n * 41;
		int indLead = n * 82;

		int antPaquete = 0;

		for (int i = 0; i < 984; i = i + 2) {

			setValues(antPaquete, Derivada, indLead, i + 12, Trama);

			n_sample++;
			// Computed after the increment, so the 41st sample still lands in row 0 and the 42nd
			// starts row 1. At sample 492 this reaches 12, but the loop ends before any write to
			// row 12.
			int actPaquete = n_sample / 41;

			if (antPaquete < actPaquete) { // we've finished the paquete. increase 1 row
				Derivada = n * 41;
				indLead = n * 82;
			} else {
				Derivada++;
				indLead = indLead + 2;
			}

			antPaquete = actPaquete;

		}
	}

	/**
	 * The first argument is the row index; the caller passes antPaquete, the row the current
	 * sample belongs to.
	 */
	private void setValues(int actPaquete, int Derivada, int indLead, int offset, byte[] Trama){

		derivadas[actPaquete][Derivada] = realValue(Trama, offset);
		leadsByte[actPaquete][indLead] = Trama[offset];
		leadsByte[actPaquete][indLead + 1] = Trama[offset + 1];
	}

	/**
	 * Joins two bytes into an unsigned big-endian 16-bit value and maps it linearly onto about
	 * -20..20: 0x0000 gives -20, and 0xFFFF gives 65535*40/65563 - 20, about 19.98.
	 */
	private float realValue(byte[] ecg, int inicio) {
		return ((float) (((int) ecg[inicio] & 0xff) << 8 | ((int) ecg[inicio + 1] & 0xff)) * 40 / 65563) - 20;
	}

	/**
	 * n is one-based: getDerivada(1) returns row 0, and n = 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public float[] getDerivada(int n) {
		return derivadas[n - 1];
	}

	@Override
	public String getFechaAcquisition() {
		// Calendar and SimpleDateFormat both use the default time zone, so the printed fields are
		// the ones read from the header.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(acquisitionTime);
	}

	@Override
	public String getFechaEpisodeStart() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(episodeStart);
	}

	@Override
	public Integer getPatientYears() {
		// Patient age is not read from this header layout, so this is always 0.
		return 0;
	}
}
