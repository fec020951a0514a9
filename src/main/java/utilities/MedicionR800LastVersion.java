/*
 * Decodes one recording from a Reanibex 800 into the fields inherited from MedicionGeneric: a
 * biometric block (bio), a header block (cab) and a list of ECG frames. The constructor only
 * stores the three arrays, and generateData must run before any getter returns meaningful values.
 * generateData reads vital signs and the NIBP time from bio, then reads module flags, units,
 * device dates and strings, patient data and the interpretation from cab. It then copies every
 * frame into the shared derivadas and leadsByte tables. Most out-of-range vitals become -1, while
 * invasive pressures and temperatures fall back to -100 before scaling.
 */
package utilities;

import android.util.Log;

import interpretation.ReadRecivedInterpretation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MedicionR800LastVersion extends MedicionGeneric{
	
	private static final long serialVersionUID = 1L;

	protected int iniByte_units = 91;
	protected int iniByte_patientData = 109;
	/**
	 * Offset in cab where the interpretation block starts; it is passed to
	 * ReadRecivedInterpretation.
	 */
	protected int iniByte_int = 221;
	
	/**
	 * Samples per lead in each frame; frame index times this gives where that frame's samples land
	 * in each lead.
	 */
	protected int numEcgSamples = 41;
	protected int numBytesSample = 2;
	/**
	 * 12 leads × 41 samples × 2 bytes = 984 bytes of ECG per frame, read from frame offset 23's
	 * value 12 onward, so a frame needs at least 996 bytes.
	 */
	protected int numBytesEcg = 984; // 12 derivatives
	protected int iniEcgSamples = 12;
	
	protected byte bio[];
	protected byte cab[];
	protected byte[][] listaTramas;
	
	public MedicionR800LastVersion(byte[] bio, byte[] cab, byte[][] tramas){
		this.bio = bio;
		this.cab = cab;
		this.listaTramas = tramas;
	}

	
	@Override
	public void generateData(){		
		// Datos generales
        addBiometricos(bio);
        addBiometricosModulos(cab);
        addBiometricosUnidades(cab);
        addDeviceInformation(cab);
        addPatientData(cab);
        addInterpretation();
        // añadimos las tramas
		for(int index=0 ; index<listaTramas.length ; index++){
			// The frame index decides where its samples go, so frames must be in acquisition
			// order.
			addInfoTrama(listaTramas[index], index);
		}
	}
	
	protected void addInterpretation(){
		// The header block plus the start offset are handed to the interpretation reader, and its
		// result replaces the inherited interpretation field.
		ReadRecivedInterpretation interpretation = new ReadRecivedInterpretation(cab, iniByte_int);
		interpretation.generateInterpretation();		
		this.interpretation = interpretation.getInterpretation();
	}
	
	@Override
	public String getModel() {
		return "Reanibex 800";
	}
	
	protected void addBiometricos(byte[] bio){
         
		setHR(bio);
		setSPO2(bio);
		setSPCO(bio);
		setSPMET(bio);
		setEtco2(bio);
		setAwrr(bio);
		setSYS(bio);
		setDYA(bio);
		setMAP(bio);
		
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		// Fixed date fields are set one by one, so fields not set (milliseconds) keep the current
		// time's value; month is stored 1-based in the data, hence -1, and year is stored as an
		// offset from 2000.
		cal.set(Calendar.SECOND, bio[67]);
		cal.set(Calendar.MINUTE, bio[68]);
		cal.set(Calendar.HOUR_OF_DAY, bio[69]);
		cal.set(Calendar.DAY_OF_MONTH, bio[70]);
		cal.set(Calendar.MONTH, bio[71]-1);
		cal.set(Calendar.YEAR, bio[72]+2000);
		NIBPtime = cal.getTime();
		
		setZP(bio);
		setPR(bio);
		setIBP(bio);
		setTemp(bio);
	}
	
	protected void setHR(byte[] bio){
        byte[] hrAux = new byte[4]; // 0 - 450
        for(int i=0;i<4;i++)
        	hrAux[i]=bio[i+11];
        
        // Four bytes from bio[11..14] are turned into an int and kept only within 0..450;
        // otherwise -1.
        int hr = byteArrayToInt(hrAux);
        if (hr >= 0 & hr <= 450)
         HR = hr;
        else 
        	HR = -1;
	}
	
	protected void setSPO2(byte[] bio){
		byte[] spo2Aux = new byte[4]; // 50 - 100
        for(int i=0;i<4;i++)
        	spo2Aux[i]=bio[i+19];
        // The raw value is in tenths: raw 975 gives 97.5, which passes the 50..100 check.
        float spo2=(float)byteArrayToInt(spo2Aux)/(float)10;
        if (spo2 >= 50 & spo2 <= 100)
         SPO2 = spo2;
        else 
        	SPO2 = -1;
        
	}
	
	protected void setSPCO(byte[] bio){
		 byte[] spCoAux = new byte[4]; // 0 - 15
         for(int i=0;i<4;i++)
         	spCoAux[i]=bio[i+23];
         // Integer division drops the tenth: raw 149 gives 14, raw 160 gives 16 and fails the
         // 0..15 check, becoming -1.
         int spco = byteArrayToInt(spCoAux)/10;
         if (spco >= 0 & spco <= 15)
          SPCO = spco;
         else 
         	SPCO = -1;
         
	}
	
	protected void setSPMET(byte[] bio){
		 byte[] spmetAux = new byte[4]; // 0 - 20
         for(int i=0;i<4;i++)
         	spmetAux[i]=bio[i+27];
         // Tenths kept as a float: raw 35 gives 3.5.
         float spmet=(float)byteArrayToInt(spmetAux)/(float)10;
         if (spmet >= 0 & spmet <= 20)
          SPMET = spmet;
         else 
         	SPMET = -1;

	}
	
	protected void setEtco2(byte[] bio){
		byte[] etco2Aux = new byte[4]; // 0 - 99
        for(int i=0;i<4;i++)
        	etco2Aux[i]=bio[i+59];
        int etco2 = byteArrayToInt(etco2Aux);
        if (etco2 >= 0 & etco2 <= 99)
         ETCO2 = etco2;
        else 
        	ETCO2 = -1;  
        
	}
	
	protected void setAwrr(byte[] bio){
		 byte[] awrrAux = new byte[4]; // 0 - 150
         for(int i=0;i<4;i++)
         	awrrAux[i]=bio[i+63];
         int awrr = byteArrayToInt(awrrAux);
         if (awrr >= 0 & awrr <= 150)
          AWRR = awrr;
         else 
         	AWRR = -1;  
	}
	
	protected void setSYS(byte[] bio){
		 byte[] sysAux = new byte[4]; // 40 - 260
         for(int i=0;i<4;i++)
         	sysAux[i]=bio[i+43];
         int sys = byteArrayToInt(sysAux);
         if (sys >= 40 & sys <= 260)
          SYS = sys;
         else 
         	SYS = -1; 
	}
	
	protected void setDYA(byte[] bio){
		 byte[] diaAux = new byte[4]; // 26 - 220
         for(int i=0;i<4;i++)
         	diaAux[i]=bio[i+47];
         
         int dia = byteArrayToInt(diaAux);
         if (dia >= 26 & dia <= 220)
          DIA = dia;
         else 
         	DIA = -1;  
	}
	
	protected void setMAP(byte[] bio){
		byte[] mapAux = new byte[4]; // 20 - 220
		for(int i=0;i<4;i++)
			mapAux[i]=bio[i+51];
		int map = byteArrayToInt(mapAux);
		if (map >= 20 & map <= 220)
			MAP = map;
		else
			MAP = -1;

	}
	
	protected void setZP(byte[] bio){		 
         byte[] zpAux = new byte[4]; // 0 - 300
         for(int i=0;i<4;i++)
         	zpAux[i]=bio[i+67];
         int zp = byteArrayToInt(zpAux);
         if (zp >= 0 & zp <= 300)
          ZP = zp;
         else 
         	ZP = -1; 
	}
	
	protected void setPR(byte[] bio){
		 byte[] prAux = new byte[4]; // 0 - 450
                  for(int i=0;i<4;i++)
                   	prAux[i]=bio[i+15];
                  
                  int pr = byteArrayToInt(prAux);
                  if (pr >= 0 & pr <= 450)
                   PR = pr;
                  else 
                	  PR = -1;
	}
	
	protected void setIBP(byte[] bio){
		 byte[] sys1Aux = new byte[4];
		 byte[] dia1Aux = new byte[4];
		 byte[] map1Aux = new byte[4];
		 byte[] sys2Aux = new byte[4];
		 byte[] dia2Aux = new byte[4];
		 byte[] map2Aux = new byte[4];
		 for(int i=0;i<4;i++){
			 sys1Aux[i]= bio[i+87];
			 dia1Aux[i]= bio[i+91];
			 map1Aux[i]= bio[i+95];
			 sys2Aux[i]= bio[i+99];
			 dia2Aux[i]= bio[i+103];
			 map2Aux[i]= bio[i+107];
		 }
		 
		 // Each channel reads its own four bytes, starting at bio[87] and stepping by 4; any value
		 // outside -99..300 becomes -100.
		 SYS1 = getRealValueFloat(sys1Aux, -99, 300);
		 DIA1 = getRealValueFloat(dia1Aux, -99, 300);
		 MAP1 = getRealValueFloat(map1Aux, -99, 300);
		 
		 SYS2 = getRealValueFloat(sys2Aux, -99, 300);
		 DIA2 = getRealValueFloat(dia2Aux, -99, 300);
		 MAP2 = getRealValueFloat(map2Aux, -99, 300);	 
	}
	
	private float getRealValueFloat(byte[] aux,int minval, int maxval){
		int tempValue = byteArrayToInt(aux);
		// Returns -100 for values at or below -32768 or outside minval..maxval, and the raw int as
		// a float otherwise.
		if(tempValue <=-32768 || tempValue < minval || tempValue > maxval)
           return -100;
        else
        	return tempValue;
	}
	
	private void setTemp(byte[] bio){	 
		 byte[] tem1Aux = new byte[4];
		 byte[] tem2Aux = new byte[4];
		 int minval = 0;
		 int maxval = 450;
		for(int i=0;i<4;i++){
			tem1Aux[i]= bio[i+79];
			tem2Aux[i]= bio[i+83];
		 } 
		// Raw tenths of a degree: raw 372 gives 37.2. A rejected value gives -100/10 = -10.0, not
		// -1.
		TEM1 = getRealValueFloat(tem1Aux, minval, maxval)/10;
		TEM2 = getRealValueFloat(tem2Aux, minval, maxval)/10;
	}
	
	// Metodo que indica si los modulos bio estan activos o no
	protected void addBiometricosModulos(byte b[]){

	 // A module counts as active only when its byte is exactly 1; any other value means inactive.
	 // ZP and PR have no flag byte and are always marked active.
	 mSPO2=(b[82]==1)?true:false;
	 mSPMET=(b[84]==1)?true:false;
	 mSPCO=(b[83]==1)?true:false;
	 mETCO2 =(b[81]==1)?true:false;
	 mNIBP=(b[80]==1)?true:false;
	 mIBP=(b[79]==1)?true:false;
	 mTemp =(b[78]==1)?true:false;
	 mZP=true;
	 mPR=true;
	
	}
	
	// Método que indica las unidades de los biometricos
	protected void addBiometricosUnidades(byte b[]){ 

		 // SpO2, SpMet, SpCO, respiratory rate, heart rate, ZP and PR are fixed to unit code "0";
		 // only the five below are read from cab.
		 uSPO2="0";
		 uSPMET="0";
		 uSPCO="0";
		 uFRVA="0";
		 uFC="0";
		 uZp="0";
		 uPr="0";
		 // Each unit is a two-byte field, so the offsets step by 2 from 91 to 99.
		 setUNibp(b,91);
		 setUEtco2(b,93);
		 setUIbp1(b,95);
		 setUIbp2(b,97);
		 setUTemp(b,99);
	}
	
	protected void setUNibp(byte b[], int pos){
		byte[] aux = new byte[2];
		for(int i=0;i<2;i++){
		 	aux[i]=b[pos+i];
		}
		// Only the value 1 selects unit "1"; any other value, including garbage, falls back to
		// "0".
		int nibp = byteArrayToInt(aux);
		if (nibp == 1){
			uNIBP = "1";
			unitsNIP = 1;
		}else{
			uNIBP = "0";
			unitsNIP = 0;
		}	
	}
	
	protected void setUEtco2(byte b[], int pos){
		byte[] aux = new byte[2];
		for(int i=0;i<2;i++){
		aux[i]=b[pos+i];
		}
		int nibp = byteArrayToInt(aux);
		if (nibp == 1){
			uETCO2 = "1";
			unitsEtco2 = 1;
		}else{			
			uETCO2 = "0";
			unitsEtco2 = 1; // siempre 1 en co2
    	}
	}
	
	protected void setUIbp1(byte b[], int pos){       
		byte[] aux = new byte[2];
		for(int i=0;i<2;i++){
		 	aux[i]=b[pos+i];
		}
		int nibp = byteArrayToInt(aux);
		if (nibp == 1){
			uIBP1 = "1";
			unitsIBP1 = 1;
		}else{
			uIBP1 = "0";
			unitsIBP1 = 0;
    	}
	}
	
	protected void setUIbp2(byte b[], int pos){

		byte[] aux = new byte[2];
		for(int i=0;i<2;i++){
		 aux[i]=b[pos+i];
		}
		int nibp = byteArrayToInt(aux);
		if (nibp == 1){
			uIBP2 = "1";
			unitsIBP2 = 1;
		}else{
			uIBP2 = "0";
			unitsIBP2 = 0;
		}
	}
	
	protected void setUTemp(byte b[], int pos){

		byte[] aux = new byte[2];
		for(int i=0;i<2;i++){
		 aux[i]=b[pos+i];
		}
		int nibp = byteArrayToInt(aux);
		if (nibp == 1){
			uTemp = "1";
			unitTemp = 1;
		}else{
			uTemp = "0";
			unitTemp = 0;
		}
	}
	
	protected void addPatientData(byte b[]){
		
		 // Fields sit at fixed offsets in cab; text fields are 32 bytes each, trimmed of padding,
		 // starting at 125, 157 and 189.
		 patienYears=uint16ToInt(b,121);
		 sexo=byteArrayToChar(b,109);
		 race=byteArrayToChar(b,113);
		 type=uint32ToInt(b,117);
		 patientName=getString(125,b,32).trim();
		 patientid=getString(157,b,32).trim();
		 incidenceid=getString(189,b,32).trim();
	}
	
	protected void addDeviceInformation(byte b[])
	{	
		setEpisodeStart(b);
        setAcquisitionTime(b);
		 // Device strings are 16 bytes each at 29, 45 and 61 and, unlike the patient strings, are
		 // not trimmed.
		 deviceModel=getString(29,b,16);
		 deviceSN=getString(45,b,16);
		 deviceID=getString(61,b,16);
	}
	
	private void setEpisodeStart(byte b[]) {
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		// Same layout as the NIBP time: second, minute, hour, day, 1-based month and year-2000 in
		// consecutive bytes starting at 17.
		cal.set(Calendar.SECOND, b[17]);
		cal.set(Calendar.MINUTE, b[18]);
		cal.set(Calendar.HOUR_OF_DAY, b[19]);
		cal.set(Calendar.DAY_OF_MONTH, b[20]);
		cal.set(Calendar.MONTH, b[21]-1);
		cal.set(Calendar.YEAR, b[22]+2000);
		episodeStart = cal.getTime();
	}

	private void setAcquisitionTime(byte b[]) {
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		// Acquisition time uses the six bytes right after the episode start, 23 to 28.
		cal.set(Calendar.SECOND, b[23]);
		cal.set(Calendar.MINUTE, b[24]);
		cal.set(Calendar.HOUR_OF_DAY, b[25]);
		cal.set(Calendar.DAY_OF_MONTH, b[26]);
		cal.set(Calendar.MONTH, b[27]-1);
		cal.set(Calendar.YEAR, b[28]+2000);
        acquisitionTime = cal.getTime();
	}
	
	protected void addInfoTrama(byte trama[], int posInCab){
		 try{
			 int posDer=0;
			 // Frame k fills positions 41k..41k+40 of every lead in derivadas, and bytes
			 // 82k..82k+81 in leadsByte. Example: frame 2 starts at sample 82, byte 164.
			 int posAcum = posInCab*numEcgSamples;
			 int posI=posAcum*numBytesSample;
			 int posDerLocal = posAcum;
			 // numero de muestras leidas de la trama
			 int numSample=0;
	
			 for(int posInEcg=0;posInEcg<numBytesEcg;posInEcg+=numBytesSample){
				 setValues(posDer,posDerLocal,posI,(posInEcg+iniEcgSamples),trama);
				 numSample++;
				 // Counting samples read so far shows when a lead is full: after 41 samples
				 // numSample/41 becomes 1, so writing moves to lead 1 and the positions reset to
				 // this frame's start.
				 int posDerActual=numSample/numEcgSamples;
				 
				 // Reached after the 492nd sample, the last one in the 984 bytes, so the return
				 // ends the frame just as the loop would.
				 if(posDerActual==12){
					 return;
				 }else if(posDer<posDerActual){
					 posDer=posDerActual;
					 posDerLocal=posAcum;
					 posI=posAcum*numBytesSample;
				 }else{
					 posDerLocal++;
					 posI+=numBytesSample;
				 }
				 
			 }
			 }catch(Exception e){
				 // Any exception, such as a frame shorter than 996 bytes or a lead table too
				 // small, stops this frame only; samples already written stay.
				 Log.e(getClass().getName(),"listen() failed", e);}
		 
	}
	
	private void setValues(int posDer, int posDerLocal, int posI, int posInEcg, byte[] trama){
		 // Each sample is stored twice: as a scaled float and as its two raw bytes, in the same
		 // order as in the frame.
		 derivadas[posDer][posDerLocal]=realValue(trama,posInEcg);
		 leadsByte[posDer][posI]=trama[posInEcg];
		 leadsByte[posDer][posI+1]=trama[posInEcg+1];
		 
	}
	 
	private float realValue(byte[] trama, int posInEcg) {
		 // Two bytes form an unsigned big-endian 16-bit value, scaled by 40/65563 and shifted by
		 // -20: 0 gives -20.0, 0x8000 (32768) gives about -0.008, 0xFFFF gives about 19.98.
		 return ((((trama[posInEcg]& 0xFF)<<8 | (trama[posInEcg+1]& 0xFF) )*(float)40)/(float)65563) - (float)20;
	}
	
	@Override
	public float[] getDerivada(int nDerivada){
		// Lead numbers are 1-based: nDerivada 1 returns derivadas[0], and 12 returns the last
		// lead.
		return derivadas[nDerivada-1];
	}
	
	@Override
	public String getFechaAcquisition() {
		// Formats with a fixed English locale so the digits and layout do not depend on the device
		// setting.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH).format(acquisitionTime);
	}
	
	@Override
	public String getFechaEpisodeStart() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH).format(episodeStart);
	}
	
	@Override
	public Integer getPatientYears() {
		return patienYears;
	}
		
}
