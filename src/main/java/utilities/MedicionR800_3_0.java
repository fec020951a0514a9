/*
 * Reads version 3.0 Reanibex 800 headers. Device strings and dates come from fixed header offsets,
 * and the interpretation comes from ReadReceivedInterpretationV3. Every vital sign comes from a
 * four-byte slot at iniBios plus a fixed step and is checked against an inclusive range.
 * Out-of-range values become -1, or -100 for temperatures and invasive pressures, and temperatures
 * are divided by ten after the check. ECG frames are read as in the older layouts, but with 40
 * samples per row starting at byte 14, and reading stops once 12 rows are full.
 */
package utilities;

import android.util.Log;

import interpretation.ReadReceivedInterpretationV3;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MedicionR800_3_0 extends MedicionR800_2_2 {

    /**
     * Model, serial number and ID are three 16-byte slots at 30, 46 and 62. Field initialisers run
     * only after super(...) returns, so an overridden method called from the superclass
     * constructor sees these four offsets as 0.
     */
    protected int iniInfo = 30;
    /**
     * Episode start uses bytes 18..23 and acquisition time the next six, 24..29.
     */
    protected int iniDateTime = 18;
    protected int sizeInfo = 16;
    protected int iniBios = 12;

    public MedicionR800_3_0(byte[] cabBios, byte[] cab, byte[][] samplesNoSynchro) {
        super(cabBios, cab, samplesNoSynchro);

        iniByte_int = 228;
        iniByte_units = 95;
        iniByte_patientData = 116;
        numEcgSamples = 40;
        iniEcgSamples = 14;
        numBytesEcg = 974;
        iniByte_modules = 78;

    }

    @Override
    protected void addInterpretation() {
        // The offset 228 equals the iniByte_int value set in the constructor, but it is passed as
        // a literal.
        ReadReceivedInterpretationV3 interpretationReader = new ReadReceivedInterpretationV3(cab, 228);
        interpretationReader.generateInterpretation();
        interpretation = interpretationReader.getInterpretation();
    }

    @Override
    protected void addDeviceInformation(byte[] cab) {

        deviceModel = getString(iniInfo, cab, sizeInfo);
        deviceSN = getString(iniInfo + sizeInfo, cab, sizeInfo);
        deviceID = getString(iniInfo + sizeInfo * 2, cab, sizeInfo);

        episodeStart = getDateTime(cab, iniDateTime);
        acquisitionTime = getDateTime(cab, iniDateTime + 6);
    }

    @Override
    protected void addBiometricos(byte[] cabBios) {

        // An integer slot is kept unchanged when inside its inclusive range, else it becomes -1.
        // Bytes 12..15 hold HR and 16..19 hold PR.
        HR = setIntBios(cabBios, iniBios, 4, 0, 450);
        PR = setIntBios(cabBios, iniBios + 4, 4, 0, 450);
        // Float slots are tenths, so raw 975 gives 97.5. PVI, SPHB and SPOC have the range 0..0,
        // so only a raw 0 is kept and any other value becomes -1.
        SPO2 = setFloatBios(cabBios, iniBios + 8, 4, 50, 100);
        // The cast drops the decimal part, so 12.7 becomes 12; the -1 sentinel stays -1.
        SPCO = (int) setFloatBios(cabBios, iniBios + 12, 4, 0, 15);
        SPMET = setFloatBios(cabBios, iniBios + 16, 4, 0, 20);
        PVI = setFloatBios(cabBios, iniBios + 20, 4, 0, 0);
        SPHB = setFloatBios(cabBios, iniBios + 24, 4, 0, 0);
        SPOC = setFloatBios(cabBios, iniBios + 28, 4, 0, 0);
        SYS = setIntBios(cabBios, iniBios + 32, 4, 40, 260);
        DIA = setIntBios(cabBios, iniBios + 36, 4, 26, 220);
        MAP = setIntBios(cabBios, iniBios + 40, 4, 20, 220);
        ETCO2 = setIntBios(cabBios, iniBios + 48, 4, 0, 99);
        AWRR = setIntBios(cabBios, iniBios + 52, 4, 0, 150);
        ZP = setIntBios(cabBios, iniBios + 56, 4, 0, 300);
        // Temperatures are checked as raw tenths in 0..450 and divided afterwards, so 365 becomes
        // 36.5 and a rejected value becomes -10.
        TEM1 = setFloatV2(cabBios, iniBios + 68, 4, 0, 450) / 10;
        TEM2 = setFloatV2(cabBios, iniBios + 72, 4, 0, 450) / 10;
        // Invasive pressures accept -99..300 and use -100 as the rejection value, which lies
        // outside the accepted range.
        SYS1 = setFloatV2(cabBios, iniBios + 76, 4, -99, 300);
        DIA1 = setFloatV2(cabBios, iniBios + 80, 4, -99, 300);
        MAP1 = setFloatV2(cabBios, iniBios + 84, 4, -99, 300);
        SYS2 = setFloatV2(cabBios, iniBios + 88, 4, -99, 300);
        DIA2 = setFloatV2(cabBios, iniBios + 92, 4, -99, 300);
        MAP2 = setFloatV2(cabBios, iniBios + 96, 4, -99, 300);
    }

    /**
     * Each sample takes numBytesSample bytes from Trama, starting at iniEcgSamples. Frame n fills
     * columns from n*numEcgSamples in each row, as in the older layout. Any exception is logged,
     * and the rows written so far stay in place.
     */
    @Override
    protected void addInfoTrama(byte[] Trama, int n) {
        try {
            int n_sample = 0;
            int Derivada = n * numEcgSamples;
            int indLead = n * numEcgSamples * numBytesSample;

            int antPaquete = 0;

            for (int i = 0; i < numBytesEcg; i = i + numBytesSample) {

                this.setValues(antPaquete, Derivada, indLead, i + iniEcgSamples, Trama);

                n_sample++;
                // Computed after the increment. It reaches 12 at sample 480 with 40 samples per
                // row, and the method then returns, so only rows 0..11 are written and the
                // remaining bytes are ignored.
                int actPaquete = n_sample / numEcgSamples;

                // Se para al completar 12 paquetes
                if (actPaquete == 12)
                    return;

                if (antPaquete < actPaquete) { // we've finished the paquete. increase 1 row
                    Derivada = n * numEcgSamples;
                    indLead = n * numEcgSamples * numBytesSample;
                } else {
                    Derivada++;
                    indLead = indLead + numBytesSample;
                }

                antPaquete = actPaquete;

            }
        }catch (Exception ex) {
            Log.e(this.getClass().getName(), "listen() failed", ex);
        }
    }

    /**
     * Private, so the call above binds to this class's copy. It stores the scaled value and the
     * two raw bytes of one sample.
     */
    private void setValues(int actPaquete, int Derivada, int indLead, int offset, byte[] Trama){

        derivadas[actPaquete][Derivada] = this.realValue(Trama, offset);
        leadsByte[actPaquete][indLead] = Trama[offset];
        leadsByte[actPaquete][indLead + 1] = Trama[offset + 1];
    }

    /**
     * Same mapping as the older layout: an unsigned big-endian 16-bit value scaled onto about
     * -20..20, where 0 gives -20.
     */
    private float realValue(byte[] ecg, int inicio) {

        return ((float) (((int) ecg[inicio] & 0xff) << 8 | ((int) ecg[inicio + 1] & 0xff)) * 40 / 65563) - 20;
    }

    /**
     * Reads six bytes from iniDateTime: second, minute, hour, day, month 1..12 and year offset
     * from 2000. Unset fields such as milliseconds keep the current time.
     */
    private Date getDateTime(byte[] cab, int iniDateTime) {

        Calendar c = Calendar.getInstance(Locale.ENGLISH);

        c.set(Calendar.SECOND, 	(int)cab[iniDateTime]);
        c.set(Calendar.MINUTE, 	(int)cab[iniDateTime + 1]);
        c.set(Calendar.HOUR_OF_DAY, (int)cab[iniDateTime + 2]);
        c.set(Calendar.DAY_OF_MONTH, (int)cab[iniDateTime + 3]);
        c.set(Calendar.MONTH, 	(int)cab[iniDateTime + 4] - 1); //los valores van de 1 a 12 y java de 0 a 11
        c.set(Calendar.YEAR, 	(int)cab[iniDateTime + 5] + 2000);

        return c.getTime();
    }

    /**
     * Inclusive at both ends, so a minimum of 0 accepts 0; any other out-of-range value returns
     * -1.
     */
    private int setIntBios(byte[] cabBios, int ini, int size, int minVal, int maxVal){

        int temp = byteArrayToInt(getSubArray(cabBios, ini, size));

        if(temp <= maxVal & temp >= minVal)
            return temp;
        else
            return -1;
    }

    /**
     * Divides by 10 before the inclusive check, so the bounds are in whole units.
     */
    private float setFloatBios(byte[] cabBios, int ini, int size, float minVal, float maxVal){

        float temp = byteArrayToInt(getSubArray(cabBios, ini, size)) / 10f;

        if(temp <= maxVal & temp >= minVal)
            return temp;
        else
            return -1;
    }

    /**
     * Compares the raw integer without scaling. Values at or below -32768 are also rejected and
     * give -100.
     */
    private float setFloatV2(byte[] cabBios, int ini, int size, int minVal, int maxVal){

        int temp = byteArrayToInt(getSubArray(cabBios, ini, size));

        if(temp > -32768 & temp <= maxVal & temp >= minVal)
            return temp;
        else
            return -100;
    }

    /**
     * Copies source[ini..ini+size-1], and throws ArrayIndexOutOfBoundsException when the slot runs
     * past the end.
     */
    private byte[] getSubArray(byte[] source, int ini, int size){

        byte[] temp = new byte[size];

        for (int i=0; i<size; i++)
            temp[i] = source[i+ini];

        return temp;
    }

}
