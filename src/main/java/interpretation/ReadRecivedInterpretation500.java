/*
 * Parses a layout whose measurements are all two bytes wide from block+1, with Axis_T ending at
 * block+20. It always treats spamp as present, so the version bytes are never consulted. Spamp
 * values are read from block+21 and text ids from block+45.
 */
package interpretation;

public class ReadRecivedInterpretation500 extends ReadRecivedInterpretation {
    /*Esta clase permitira parsear el buffer de bytes con toda la interpretación*/

    protected int textsOffset=20;
    /**
     * These fields hide the parent's fields of the same names. The methods declared here read
     * these fields, while inherited code such as CheckEnable and readTextIdList reads the parent's
     * cab and offsets, which the super constructor sets.
     */
    protected byte[] cab;
    protected int stampOffset=20;
    protected int measuresOffset=1;

    public ReadRecivedInterpretation500(byte[] cab) {
        super(cab);
    }

    public ReadRecivedInterpretation500(byte[] cab, int iniByte_int) {
        super(cab, iniByte_int);

    }


   @Override
    public void generateInterpretation(){
        if(CheckEnable()){
            readMeassurements();

            readTextIdList(textsOffset + 1 );
            readSPamp(stampOffset + 1);
        }
    }



    @Override
    protected  void readMeassurements(){
        int iniMeas=iniByte_int  + measuresOffset;
        interpretation.setHr(getIntegerFromBytes(iniMeas));
        interpretation.setFlagP(getBooleanFromBytes(iniMeas += 2));
        interpretation.setPr(getIntegerFromBytes(iniMeas += 2));
        interpretation.setQRs(getIntegerFromBytes(iniMeas += 2));
        interpretation.setQT(getIntegerFromBytes(iniMeas += 2));
        interpretation.setQTc(getIntegerFromBytes(iniMeas += 2));
        interpretation.setAxis_P(getIntegerFromBytes(iniMeas += 2));
        interpretation.setFlagAQRS(getBooleanFromBytes(iniMeas += 2));
        interpretation.setAxis_QRS(getIntegerFromBytes(iniMeas += 2));
        interpretation.setAxis_T(getIntegerFromBytes(iniMeas += 2));
    }

    @Override
    protected boolean hasSPamp() {
        return true;
    }

}
