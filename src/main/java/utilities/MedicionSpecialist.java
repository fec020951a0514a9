/*
 * Turns an Episode into the measurement fields inherited from MedicionGeneric, so the episode can
 * be read through the generic accessors. The constructor fills everything in a fixed sequence:
 * vital signs, module-present flags, units, device data, patient data and ECG interpretation.
 * Last, each Ecg_data block is decoded into the lead row matching its place in the list. Missing
 * text readings become -1, and the date methods later render acquisitionTime, episodeStart and
 * fechaRecep as formatted strings.
 */
package utilities;

import interpretation.InterpretData;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import objectUtilities.Ecg_data;
import objectUtilities.Episode;
import objectUtilities.InterpretationEpisode;
import objectUtilities.Meassurement;
import objectUtilities.PatientData;

public class MedicionSpecialist extends MedicionGeneric {

    private static final long serialVersionUID = 1L;
    /**
     * Reception timestamp of the episode; only getFechaBD reads it.
     */
    private Timestamp fechaRecep;
    /**
     * Keeps "--:--" when the episode has no patient data.
     */
    private String painStartTime = "--:--";
    /**
     * These clinical flags stay 0 unless PatientData supplies values.
     */
    private int catheterims = 0, previosSurgery = 0, anticoagulated = 0, renalFailure = 0, opaqueDye = 0;
    private int kill_ip = -1;

    /**
     * Nothing beyond the constructor fills the fields, since generateData is empty. The episode,
     * its measurement and its ECG list must be non-null, because each is dereferenced here.
     */
    public MedicionSpecialist(Episode episode){
        fechaRecep = episode.getFechaReecp();
        addBiometricos(episode.getMeassurement());
        addBiometricosModulos(episode.getMeassurement());
        addBiometricosUnidades(episode.getMeassurement());
        addDeviceInformation(episode);
        addPatientData(episode.getPatientData());
        addInterpretation(episode.getInterpretation());

        // The running index makes the first ECG block lead row 0, the second row 1, and so on.
        int cont = 0;
        for (Ecg_data ecg_data : episode.getEcgData()){
            addInfoTram(ecg_data, cont++);
        }
    }

    public String getPainStartTime() {
        return painStartTime;
    }

    public int getCatheterims() {
        return catheterims;
    }

    public int getPreviosSurgery() {
        return previosSurgery;
    }

    public int getAnticoagulated() {
        return anticoagulated;
    }

    public int getRenalFailure() {
        return renalFailure;
    }

    public int getOpaqueDye() {
        return opaqueDye;
    }

    public int getKill_ip() {
        return kill_ip;
    }

    /**
     * Integer readings go through getRealValue and SPO2/SPMET through getRealValueFloat, so any
     * absent reading is stored as -1. The diastolic values come from the getDYA getters.
     */
    private void addBiometricos(Meassurement meassurement){
        HR = getRealValue(meassurement.getHR());
        SPO2 = getRealValueFloat(meassurement.getSPO2());
        SPCO = getRealValue(meassurement.getSPCO());
        SPMET = getRealValueFloat(meassurement.getSPMET());
        ETCO2 = getRealValue(meassurement.getETCO2());
        AWRR = getRealValue(meassurement.getAWRR());
        SYS = getRealValue(meassurement.getSYS());
        DIA = getRealValue(meassurement.getDYA());
        MAP = getRealValue(meassurement.getMAP());
        ZP = getRealValue(meassurement.getZP());
        PR = getRealValue(meassurement.getPR());
        SYS1 = getRealValue(meassurement.getSYS1());
        DIA1 = getRealValue(meassurement.getDYA1());
        MAP1 = getRealValue(meassurement.getMAP1());
        SYS2 = getRealValue(meassurement.getSYS2());
        DIA2 = getRealValue(meassurement.getDYA2());
        MAP2 = getRealValue(meassurement.getMAP2());
        TEM1 = getRealValue(meassurement.getTemp1());
        TEM2 = getRealValue(meassurement.getTemp2());
    }

    /**
     * A module counts as present when its reading is non-null and non-empty. "--" therefore sets
     * the flag even though its value became -1. NIBP is judged by SYS, IBP by SYS1 and temperature
     * by Temp1 alone.
     */
    private void addBiometricosModulos(Meassurement meassurement){
        mSPO2 = (meassurement.getSPO2() != null &&  !meassurement.getSPO2().equals(""));
        mSPMET = (meassurement.getSPMET() != null &&  !meassurement.getSPMET().equals(""));
        mSPCO = (meassurement.getSPCO() != null &&  !meassurement.getSPCO().equals(""));
        mETCO2 = (meassurement.getETCO2() != null &&  !meassurement.getETCO2().equals(""));
        mNIBP = (meassurement.getSYS() != null &&  !meassurement.getSYS().equals(""));
        mZP = (meassurement.getZP() != null &&  !meassurement.getZP().equals(""));
        mPR = (meassurement.getPR() != null &&  !meassurement.getPR().equals(""));
        mIBP = (meassurement.getSYS1() != null &&  !meassurement.getSYS1().equals(""));
        mTemp = (meassurement.getTemp1() != null &&  !meassurement.getTemp1().equals(""));
    }

    /**
     * Most unit codes are fixed to "0". The NIBP, ETCO2 and both IBP units come from the device,
     * with empty or null read as "0". A non-numeric unit string makes Integer.parseInt throw
     * NumberFormatException out of the constructor.
     */
    private void addBiometricosUnidades(Meassurement meassurement){
        uSPO2 = "0";
        uSPMET = "0";
        uSPCO = "0";
        uFRVA = "0";
        uFC = "0";
        uFC = "0";
        uZp = "0";
        uPr = "0";
        uNIBP = getRealUnit(meassurement.getSysUnits());
        uETCO2 = getRealUnit(meassurement.getEtco2Units());
        unitsNIP = Integer.parseInt(uNIBP);
        unitsEtco2 = Integer.parseInt(uETCO2);
        unitsIBP1 = Integer.parseInt(getRealUnit(meassurement.getIbp1Units()));
        unitsIBP2 = Integer.parseInt(getRealUnit(meassurement.getIbp2Units()));
    }

    private String getRealUnit(String unit){
        return (unit != null &&  !unit.equals("")) ? unit : "0";
    }

    /**
     * null, "--" and "" map to -1; anything else must be an integer, for example "72" gives 72.
     * "72.5" throws NumberFormatException.
     */
    private int getRealValue(String value){
        int real = -1;
        if(value != null){
            if(!value.equals("--") &&  !value.equals("")){
                real = Integer.parseInt(value);
            }
        }
        return real;
    }

    /**
     * Also treats "-1.0" as absent; "97.5" gives 97.5f and null gives -1.
     */
    private float getRealValueFloat(String value){
        float real = -1;
        if(value != null){
            if (!value.equals("--") && !value.equals("-1.0") && !value.equals("")) {
                real = Float.parseFloat(value);
            }
        }
        return real;
    }

    /**
     * Serial number and ID are not carried by the episode, so both get the placeholder "Unknown".
     */
    private void addDeviceInformation(Episode episode){
        episodeStart = episode.getEpisodeStartTime();
        acquisitionTime = episode.getAcquisitionTime();
        deviceModel = episode.getModeloReanibex();
        deviceSN = "Unknown";
        deviceID = "Unknown";
    }

    /**
     * Without patient data, type becomes -1 and the other patient fields keep their earlier
     * values. With it, race must be a non-empty string, since its first character is taken.
     */
    private void addPatientData(PatientData patientData){
        if(patientData != null){
            patienYears = patientData.getAge();
            sexo = getGender(patientData.getGender());
            race = patientData.getRace().charAt(0);
            type = patientData.getType();
            painStartTime = patientData.getPainStartTime();
            catheterims = patientData.getCatheterization();
            previosSurgery = patientData.getSurgery();
            anticoagulated = patientData.getAnticoagulated();
            renalFailure = patientData.getRenalFailure();
            opaqueDye = patientData.getAllergyOpaqueDye();
        }else{
            type = -1;
        }
    }

    /**
     * Two signal bytes make one sample, so sample index cont is i/2. The raw bytes are also copied
     * into leadsByte at the same byte offsets. An odd-length signal would read past the end at
     * data[i+1].
     */
    private void addInfoTram(Ecg_data ecg_data, int pos){
        byte[] data = ecg_data.getSignal();
        int cont = 0;
        // Each sample is a big-endian 16-bit value scaled to the -20..20 range
        for (int i = 0; i < data.length; i = i + 2) {
            // Example: bytes 0x00 0x00 give -20, and 0xFF 0xFF give 65535 * 40 / 65563 - 20 ≈
            // 19.98.
            derivadas[pos][cont] = (((data[i] & 0xff)<<8) | (data[i+1] & 0xff)) * 40f / 65563F - 20f;
            leadsByte[pos][i] = data[i];
            leadsByte[pos][i+1] = data[i+1];
            cont ++;
        }
    }

    /**
     * An InterpretData is created even when there is none. The IntEnable flag tells readers
     * whether the other values were filled.
     */
    private void addInterpretation(InterpretationEpisode interpretationEpisode){
        interpretation = new InterpretData();
        if(interpretationEpisode != null){
            interpretation.setAxis_P(interpretationEpisode.getAxis_P());
            interpretation.setAxis_QRS(interpretationEpisode.getAxis_QRS());
            interpretation.setAxis_T(interpretationEpisode.getAxis_T());
            interpretation.setFlagAQRS(interpretationEpisode.getFlagAQRS());
            interpretation.setFlagP(interpretationEpisode.getFlagP());
            interpretation.setHr(interpretationEpisode.getHR());
            interpretation.setIntEnable(true);
            interpretation.setPr(interpretationEpisode.getPR());
            interpretation.setQRs(interpretationEpisode.getQRS());
            interpretation.setQT(interpretationEpisode.getQT());
            interpretation.setQTc(interpretationEpisode.getQTc());
            interpretation.setInterpretation_textIdL(getListID(interpretationEpisode.getInterpretation()));
        }else{
            interpretation.setIntEnable(false);
        }
    }

    /**
     * Entries are parsed left to right until one fails; the exception is swallowed, keeping those
     * already added. For example, "12,7,x,3" gives [12, 7] and "" gives an empty list. commaText
     * must be non-null, since split runs outside the try.
     */
    private ArrayList<Integer> getListID(String commaText){
        ArrayList<Integer> list = new ArrayList<>();
        String[] textList = commaText.split(",");
        try {
            for (int i = 0; i < textList.length; i++) {
                list.add(Integer.parseInt(textList[i]));
            }
        }catch(Exception e){}
        return list;
    }

    @Override
    public void generateData(){

    }

    /**
     * Leads are numbered from 1, so lead 1 is row 0 and 0 is out of range.
     */
    @Override
    public float[] getDerivada(int nDerivada){
        return derivadas[nDerivada - 1];
    }

    /**
     * Builds yyyyMMdd.HHmmss from acquisitionTime using the Date getters, whose year counts from
     * 1900 and whose month counts from 0. For example, 2023-03-05 07:08:09 gives
     * "20230305.070809".
     */
    @Override
    public String getFileName(){
        String fileName = "";
        String year = "";
        String doubleParam = (acquisitionTime.getYear() < 10) ? "0" : "";
        year = doubleParam + (acquisitionTime.getYear() + 1900);
        String month = "";
        doubleParam = (acquisitionTime.getMonth() + 1 < 10) ? year + "0" : year;
        month = doubleParam + (acquisitionTime.getMonth() + 1);
        String day = "";
        doubleParam = (acquisitionTime.getDate() < 10) ? month + "0" : month;
        day = doubleParam + acquisitionTime.getDate() + ".";
        String hour = "";
        doubleParam = (acquisitionTime.getHours() < 10) ? day + "0" : day;
        hour = doubleParam + acquisitionTime.getHours();
        String min = "";
        doubleParam = (acquisitionTime.getMinutes() < 10) ? hour + "0" : hour;
        min = doubleParam + acquisitionTime.getMinutes();
        String sec = "";
        doubleParam = (acquisitionTime.getSeconds() < 10) ? min + "0" : min;
        sec = doubleParam + acquisitionTime.getSeconds();
        fileName = sec;
        return fileName;
    }

    @Override
    public String getFechaBD(){
        String fechaBD = "";
        String doubleParam = (fechaRecep.getDate() < 10) ? "0" : "";
        fechaBD = doubleParam + fechaRecep.getDate() + "-";

        String dobleParam = (fechaRecep.getMonth() + 1 < 10) ? fechaBD + "0" : fechaBD;
        fechaBD = dobleParam + (fechaRecep.getMonth() + 1) + "-";

        dobleParam = (fechaRecep.getYear() < 10) ? fechaBD + "0" : fechaBD;
        fechaBD = dobleParam + (fechaRecep.getYear() + 1900) + "/";

        dobleParam = (fechaRecep.getHours() < 10) ? fechaBD + "0" : fechaBD;
        fechaBD = dobleParam + fechaRecep.getHours() + ":";

        dobleParam = (fechaRecep.getMinutes() < 10) ? fechaBD + "0" : fechaBD;
        fechaBD = dobleParam + fechaRecep.getMinutes() + ":";

        dobleParam = (fechaRecep.getSeconds() < 10) ? fechaBD + "0" : fechaBD;
        fechaBD = dobleParam + fechaRecep.getSeconds();



        return fechaBD;
    }

    @Override
    public String getFechaAcquisition(){
        // A new SimpleDateFormat per call means no formatter instance is shared between callers.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(acquisitionTime);
    }

    @Override
    public String getFechaEpisodeStart(){
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(episodeStart);
    }

    @Override
    public Integer getPatientYears(){
        return patienYears;
    }

    @Override
    public String getModel(){
        return deviceModel;
    }

    /**
     * Code 0 maps to 'F' and 2 to 'M'; every other code, including 1, maps to 'U'.
     */
    private char getGender(int code){
        char sex;
        switch (code) {
            case 0:
                sex = 'F';
                break;
            case 2:
                sex = 'M';
                break;
            default:
                sex = 'U';
        }
        return sex;
    }
}
