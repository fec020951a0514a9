/*
 * Reads version 2.2 Reanibex 800 headers. The layout matches 2.1 except that units start two bytes
 * later, and module flags are read from their own offset, which adds temperature and
 * invasive-pressure flags.
 */
package utilities;

public class MedicionR800_2_2 extends MedicionR800LastVersion{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Base offset of the module flags. It is assigned in the constructor after super returns, so
	 * it holds 0 before then.
	 */
	protected int iniByte_modules;
	
	public MedicionR800_2_2(byte[] cabBios, byte[] cab, byte[][] samplesNoSynchro) {
		super(cabBios, cab, samplesNoSynchro);
		
		iniByte_int = 224;
		iniByte_units = 94;
		iniByte_patientData = 112;
		iniByte_modules = 77;
	}

	@Override
	protected void addBiometricosModulos(byte[] cab){
		
		// Flags come from iniByte_modules+2..+8, which is bytes 79..85 with 77; each is true only
		// when its byte is exactly 1.
		mTemp = (cab[iniByte_modules + 2] == 1);
		mIBP = (cab[iniByte_modules + 3] == 1);
		mNIBP = (cab[iniByte_modules + 4] == 1);
		mETCO2 = (cab[iniByte_modules + 5] == 1);
		mSPO2 = (cab[iniByte_modules + 6] == 1);
		mSPCO = (cab[iniByte_modules + 7] == 1);
		mSPMET = (cab[iniByte_modules + 8] == 1);	
		
		// Zp and PR have no flag byte in this layout and are always marked present.
		mZP = true;
		mPR = true;
	}
	
	@Override
	protected void addBiometricosUnidades (byte[] cab){
		
		uSPO2 = "0";
		uSPMET = "0";
		uSPCO = "0";
		uFRVA = "0";
		uFC = "0";
		uZp = "0";
		uPr = "0";
		
		// With iniByte_units at 94, the five two-byte unit slots span bytes 94..103.
		setUNibp (cab, iniByte_units);
		setUEtco2 (cab, iniByte_units + 2);
		setUIbp1 (cab, iniByte_units + 4);
		setUIbp2 (cab, iniByte_units + 6);
		setUTemp (cab, iniByte_units + 8);
	}
	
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
