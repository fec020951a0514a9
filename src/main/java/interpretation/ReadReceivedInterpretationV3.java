/*
 * Parses a layout where the version bytes sit at 0x10 and every measurement, flags included, takes
 * two bytes starting at block+2, so Axis_T ends at block+21. The spamp values then start at
 * block+22. The text ids start at block+22, or at block+46 when the version bytes report spamp.
 */
package interpretation;

public class ReadReceivedInterpretationV3 extends ReadRecivedInterpretation {
    /*Esta clase permitira parsear el buffer de bytes con toda la interpretación*/

    public ReadReceivedInterpretationV3(byte[] cab) {
        super(cab);
        // Must run after super, because the parent constructor sets textsOffset and stampOffset to
        // 19.
        setOffsets();
    }

    public ReadReceivedInterpretationV3(byte[] cab, int index) {
        super(cab, index);
        setOffsets();
    }

    @Override
    protected void readMeassurements(){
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

    private void setOffsets() {
        iniVersion=0x10;
         stampOffset=11 + 11;
         measuresOffset=2;
         textsOffset=20 + 2;
           griliTextsSize=279;
    }
}
