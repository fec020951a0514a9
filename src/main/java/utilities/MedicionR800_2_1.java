/*
 * Reads version 2.1 Reanibex 800 headers by reusing the MedicionR800LastVersion decoding with this
 * layout's offsets for interpretation data, units and patient data.
 */
package utilities;

public class MedicionR800_2_1 extends MedicionR800LastVersion{

	private static final long serialVersionUID = 1L;

	public MedicionR800_2_1(byte[] cabBios, byte[] cab, byte[][] samplesNoSynchro) {
		
		super(cabBios, cab, samplesNoSynchro);
		
		// These assignments run only after the superclass constructor returns, so any code run
		// inside that constructor still sees the earlier values of these offsets.
		iniByte_int = 224;
		iniByte_units = 92;
		iniByte_patientData = 112;
		
	}

	/**
	 * The five unit pairs occupy consecutive two-byte slots from iniByte_units, so with 92 they
	 * span bytes 92..101. The Zp and PR units are fixed at "0".
	 */
	@Override
	protected void addBiometricosUnidades (byte[] cab){
		
		uSPO2 = "0";
		uSPMET = "0";
		uSPCO = "0";
		uFRVA = "0";
		uFC = "0";
		uZp = "0";
		uPr = "0";
		
		setUNibp (cab, iniByte_units);
		setUEtco2 (cab, iniByte_units + 2);
		setUIbp1 (cab, iniByte_units + 4);
		setUIbp2 (cab, iniByte_units + 6);
		setUTemp (cab, iniByte_units + 8);
	}
	
	/**
	 * Fields are relative to iniByte_patientData: sex at +0, race at +4, type at +8, age at +12,
	 * then three 32-byte strings. With 112, the strings start at bytes 128, 160 and 192 and end at
	 * 223, just before iniByte_int.
	 */
	@Override
	protected void addPatientData (byte[] cab){
		
		patienYears = uint16ToInt (cab, iniByte_patientData + 12);
		sexo = byteArrayToChar (cab, iniByte_patientData);
		race = byteArrayToChar (cab, iniByte_patientData + 4);
		type = uint32ToInt (cab, iniByte_patientData + 8);
		patientName = getString (iniByte_patientData + 16, cab, 32).trim();
		patientid = getString (iniByte_patientData + 48, cab, 32).trim();
		incidenceid = getString (iniByte_patientData + 80, cab, 32).trim();
	}
	
}
