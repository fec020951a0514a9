/*
 * Wraps one decoded recording and picks its decoder from the header. The constructor reads the
 * model text from the device header. For Reanibex 800 it then picks a layout from two version
 * bytes, builds the matching MedicionGeneric subclass and calls generateData on it. A second
 * constructor builds one from an Episode, and the accessors forward to the wrapped object.
 */
package utilities;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import objectUtilities.Episode;

public class MedicionReanibex implements Serializable{

	private static final long serialVersionUID = 2420720897279467391L;
	
	private MedicionGeneric medicion;
	private String model;

	
	public MedicionReanibex (byte[] cabBios, byte[] cab, byte[][] samplesNoSynchro){
		
		// getDeviceVersion returns only 1, 2 or 3, so one branch always assigns medicion. Each
		// call re-reads the same bytes and sets model again.
		if (getDeviceVersion (cab) == 1) {
			
			// Gives text such as "3_0" or "2_2"; any other text falls back to
			// MedicionR800LastVersion.
			String version = getDataVersion (cab);
			
			if (version.equals ("2_1"))
				medicion = new MedicionR800_2_1 (cabBios, cab, samplesNoSynchro);
			else if (version.equals ("2_2"))
				medicion = new MedicionR800_2_2 (cabBios, cab, samplesNoSynchro);
			else if (version.equals ("3_0"))
				medicion = new MedicionR800_3_0 (cabBios, cab, samplesNoSynchro);
			else medicion = new MedicionR800LastVersion (cabBios, cab, samplesNoSynchro);
			
		}else if (getDeviceVersion (cab) == 2) {
			
			medicion = new MedicionR800OldVersion (cabBios, cab, samplesNoSynchro);
		
		}else if (getDeviceVersion (cab) == 3) {
			
			medicion = new MedicionR500 (cabBios, cab, samplesNoSynchro);
		}

		medicion.generateData();
	}
	
	public MedicionReanibex (Episode e){
	
		// generateData is not called on this path, and model comes from the wrapped object rather
		// than from header bytes.
		medicion = new MedicionSpecialist (e);
		model = medicion.getModel();
	}
	
	public MedicionGeneric getMedicion() {
		return medicion;
	}
	
	public float[] getDerivada(int n) { 
		return medicion.getDerivada(n);
	}
	
	/**
	 * Returns "---" when the lead text cannot be decoded.
	 */
	public String getLeadBytes(int n) {
		try {
			return this.medicion.getLead(n);
		} catch (UnsupportedEncodingException e) {
			return "---";
		}
	}
	
	public String getFileName() {
		return medicion.getFileName();
	}
	
	public String getFechaBD() {
		return medicion.getFechaBD();
	}
	
	public Integer getPatientYears(){
		return medicion.getPatientYears();
	}
	
	public Integer getType(){
		return medicion.type;
	}
	
	public String getSex(){
		return String.valueOf (medicion.sexo);
	}
	
	public String getRace(){
		return String.valueOf (medicion.race);
	}
	
	public String getModel(){
		return model;
	}
	
	/**
	 * Checks 16 bytes at 29 first, and any text containing "Reanibex 500" gives 3. Otherwise it
	 * checks 16 bytes at 30 for "Reanibex 800". When that fails too, the header is treated as the
	 * old layout with model "Reanibex 800_v1". On a match, model keeps the untrimmed text.
	 */
	private Integer getDeviceVersion(byte[] cab ){
		
		String aux = getModelString (cab, 29, 16);
		
		model = aux;
		if(aux.contains ("Reanibex 800"))
			return 1;
		
		else if(aux.contains ("Reanibex 500") || aux.contains ("Reanibex 500EMS"))
			return 3;
		
		else {
			
			aux = getModelString (cab, 30, 16);
			
			if(aux.contains ("Reanibex 800")) {
				model = aux;
				return 1;
			}
			else{ 
				model = "Reanibex 800_v1";
				return 2;
			}
		}
	}
	
	private String getModelString(byte[] cab, int ini, int size){
				
		byte[] temp = new byte[size];
		
		for (int i=0;i<size;i++)
			temp[i] = cab[i + ini];
		
		// Decoded with the platform default charset.
		return new String (temp);
	}
	
	/**
	 * When byte 16 is 3, the version is bytes 16 and 17, so 3 and 0 give "3_0". Otherwise it is
	 * bytes 15 and 16, so 2 and 1 give "2_1".
	 */
	private String getDataVersion(byte[] cab){
		
		if(cab[16] == 3 )
			return (int)cab[16] + "_" + (int)cab [17];
		else return (int)cab[15] + "_" + (int)cab [16];
	}


}
