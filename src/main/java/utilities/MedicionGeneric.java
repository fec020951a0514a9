/*
 * Abstract base for one measurement. It holds device identifiers, vital-sign values with unit
 * strings and presence flags, twelve ECG leads as floats and as raw bytes, patient fields and an
 * interpretation object. Subclasses implement generateData and the date, age, model and lead
 * accessors. The base supplies names derived from acquisitionTime, a hex dump of a raw lead, and
 * big-endian parsing helpers that subclasses use.
 */
package utilities;

import interpretation.InterpretData;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class MedicionGeneric implements Serializable {
    private static final long serialVersionUID = 3332556418918742716L;
    public String deviceID;
    public String deviceModel;
    public String deviceSN;
    /**
     * The constructor sets every presence flag to false.
     */
    public Boolean mSPO2, mSPMET, mSPCO, mETCO2, mNIBP, mZP,
            mPR, mIBP, mTemp, mSPHB, mSPOC, mPVI, mEcgResp;
    public Date episodeStart = new Date();
    public Date acquisitionTime = new Date();
    public Date NIBPtime = new Date();
    public float SPO2, SPMET;
    public int SPCO, PR;
    public int SYS, DIA, MAP, HR, ZP, ETCO2, AWRR;
    public float MAP1, SYS1, DIA1;
    public String uSPO2, uSPMET, uSPCO, uPr, uFRVA, uZp, uFC;
    public float SYS2, DIA2, MAP2;
    public float TEM1, TEM2;
    public String uIBP1, uIBP2, uTemp, uETCO2, uNIBP;
    public int unitTemp;
    public int unitsEtco2;
    public int unitsIBP1, unitsIBP2;
    public int unitsNIP;
    public float[][] derivadas;
    public byte[][] leadsByte;
    public List<StringBuilder> leadsString;
    public float PVI = -1;
    public float SPHB = -1;
    public float SPOC = -1;
    public Integer patienYears = 0, type = 0;
    public char sexo = 'U', race = 'U';
    public InterpretData interpretation = new InterpretData();
    protected String patientName = "Unknow";
    protected String patientid = "-?-";
    protected String incidenceid =  "0000/";


    public MedicionGeneric() {
        super();
        // Twelve leads of 5002 float samples each.
        derivadas = new float[12][5000 + 2];
        mSPO2 = false;
        mSPMET = false;
        mSPCO = false;
        mETCO2 = false;
        mNIBP = false;
        mZP = false;
        mPR = false;
        mIBP = false;
        mTemp = false;
        mSPHB = false;
        mSPOC = false;
        mPVI = false;
        mEcgResp = false;
        // Twelve leads of 10004 bytes each, enough for 5000 two-byte samples plus four extra
        // bytes.
        leadsByte = new byte[12][5000 * 2 + 4];
        leadsString = new ArrayList<StringBuilder>();
    }

    public abstract void generateData();

    /**
     * The pattern puts a dot between date and time, and the result is the base name for the XML
     * and binary files. Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
     */
    public String getFileName() {
        return (new SimpleDateFormat("yyyyMMdd.HHmmss", Locale.ENGLISH))
                .format(acquisitionTime);
    }

    public abstract String getFechaEpisodeStart();

    public abstract String getFechaAcquisition();

    public abstract Integer getPatientYears();

    /**
     * This string is the key used to look up stored results, so two measurements acquired in the
     * same second share it.
     */
    public String getFechaBD() {
        return (new SimpleDateFormat("dd-MM-yyyy/HH:mm:ss", Locale.ENGLISH))
                .format(acquisitionTime);
    }

    public abstract String getModel();

    public abstract float[] getDerivada(int derivada);

    public String getPatientName() {
        return patientName;
    }

    public String getPatientId() {
        return patientid;
    }

    public String getIncidenceId() {
        return incidenceid;
    }

    public String getSerialNumber() {
        return deviceSN;
    }

    public String getDeviceID() {
        return deviceID;
    }


    /**
     * lead is one-based, so lead 1 reads leadsByte[0]. Each byte becomes two lowercase hex digits,
     * for example 0xFF gives "ff", so a 10004-byte lead yields 20008 characters. An out-of-range
     * lead is caught and printed, and an empty string is returned.
     */
    public String getLead(int lead) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        try {
            for (int i = 0; i < leadsByte[lead - 1].length; i++) {
                result.append(String.format("%02x", leadsByte[lead - 1][i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    protected int uint16ToInt(byte[] bytes, int pos) {
        // Reads two bytes as an unsigned big-endian value; for example, 0x01 0x02 gives 258.
        return ((bytes[pos] & 0xFF) << 8) | ((bytes[pos + 1] & 0xFF));
    }

    protected int uint32ToInt(byte[] bytes, int pos) {
        // Reads four bytes big-endian into a signed int, so a first byte of 0x80 or more gives a
        // negative result.
        return ((bytes[pos] & 0xFF) << 24) | ((bytes[pos + 1] & 0xFF) << 16)
                | ((bytes[pos + 2] & 0xFF) << 8) | ((bytes[pos + 3] & 0xFF));
    }

    /**
     * Decodes four bytes with the platform default charset and returns the fourth character. For
     * example, bytes 00 00 00 'M' give 'M'.
     */
    protected char byteArrayToChar(byte[] pByte, int position) {
        byte[] aux = new byte[4];
        for (int i = 0; i < 4; i++) {
            aux[i] = pByte[position + i];
        }
        String aux2 = new String(aux);
        char[] aux3 = aux2.toCharArray();
        return aux3[3];
    }

    protected char byteArrayToChar(byte[] pByte, int position, int length) {
        byte[] aux = new byte[length];
        for (int i = 0; i < length; i++) {
            aux[i] = pByte[position + i];
        }
        String aux2 = new String(aux);
        char[] aux3 = aux2.toCharArray();
        return aux3[aux3.length - 1];
    }

    /**
     * Copies up to limite bytes from pos, stopping at the first zero byte, then decodes them with
     * the default charset. For example, 'A','B',0 with limite 5 gives "AB".
     */
    protected String getString(int pos, byte[] pByte, int limite) {
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        for (int i = 0; i < limite; i++) {
            byte b = pByte[pos + i];
            if (b == 0x00)
                break;
            buff.write(b);
        }
        return buff.toString();
    }

    /**
     * BigInteger reads the bytes as signed two's-complement big-endian, and intValue keeps only
     * the low 32 bits.
     */
    protected static int byteArrayToInt(byte[] arrayBytes) {
        BigInteger bi = new BigInteger(arrayBytes);
        return bi.intValue();
    }
}
