/*
 * Decodes an interpretation block inside the byte buffer cab into an InterpretData. The block
 * starts at iniByte_int, and its first byte is the enable flag. Only when that byte is 1 does
 * generateInterpretation read the measurements, text ids and spamp values at offsets from the
 * block start. Two bytes at iniVersion decide whether spamp values are present, which also moves
 * the text ids 24 bytes further on. Subclasses change the layout through these fields or by
 * overriding methods.
 */
package interpretation;

import java.util.ArrayList;

public class ReadRecivedInterpretation {
    /*Esta clase permitira parsear el buffer de bytes con toda la interpretación*/

    protected int textsOffset;
    protected byte[] cab;
    protected int stampOffset;
    protected InterpretData interpretation=new InterpretData();
    /**
     * Block start: 221 unless the second constructor supplies one.
     */
    protected int iniByte_int=219 + 2;
    /**
     * Holds twelve two-byte spamp values.
     */
    protected final int numStampBytes=24;
    protected  int iniVersion=15;
    protected int measuresOffset=1;
    protected int griliTextsSize=279;

    public ReadRecivedInterpretation(byte[] cab) {
        super();
        textsOffset=19;
        stampOffset=19;
        this.cab = cab;
    }

    public ReadRecivedInterpretation(byte[] cab, int iniByte_int) {
        super();
        textsOffset=19;
        stampOffset=19;
        this.cab = cab;
        this.iniByte_int=iniByte_int;
    }

    public void generateInterpretation(){
        if(CheckEnable()){
            readMeassurements();

            readTextIdList(textsOffset);
            readSPamp(stampOffset);					
        }
    }

    public InterpretData getInterpretation() {

        return interpretation;
    }

    protected  boolean  CheckEnable(){
        interpretation.setIntEnable(getBooleanFromBytes(iniByte_int));
        return interpretation.getIntEnable();
    }

    protected void readSPamp(int stampOffset) {
        if(hasSPamp()){
            ArrayList<Integer> sampmpList= new ArrayList<Integer>();
            int iniSpamp=iniByte_int  + stampOffset;
            int i=0;
            for(i=0 ; i<numStampBytes; i=i+2){
                sampmpList.add(getIntegerFromBytes(iniSpamp+i));
            }
            interpretation.setSpamp(sampmpList);
        }
    }

    protected  boolean hasSPamp(){
        byte fistbyte=cab[iniVersion];
        byte lastbyte=cab[iniVersion+1];
        // The two bytes are compared as a pair: 2,0 gives false, while 2,1 and 3,0 give true.
        return (fistbyte>2 || (fistbyte==2 && lastbyte>=1));
    }

    protected  void readMeassurements(){
        // Fields have mixed widths. With block start b, Hr is at b+1 and flagP is one byte at b+3.
        // Pr through Axis_P sit at b+4 to b+12, flagAQRS is one byte at b+14, and Axis_QRS and
        // Axis_T are at b+15 and b+17, ending at b+18.
        int iniMeas=iniByte_int  + measuresOffset;
        interpretation.setHr(getIntegerFromBytes(iniMeas));
        interpretation.setFlagP(getBooleanFromBytes(iniMeas += 2));
        interpretation.setPr(getIntegerFromBytes(++iniMeas));
        interpretation.setQRs(getIntegerFromBytes(iniMeas += 2));
        interpretation.setQT(getIntegerFromBytes(iniMeas += 2));
        interpretation.setQTc(getIntegerFromBytes(iniMeas += 2));
        interpretation.setAxis_P(getIntegerFromBytes(iniMeas += 2));
        interpretation.setFlagAQRS(getBooleanFromBytes(iniMeas += 2));
        interpretation.setAxis_QRS(getIntegerFromBytes(++iniMeas));
        interpretation.setAxis_T(getIntegerFromBytes(iniMeas += 2));
    }

    protected void readTextIdList(int textsOffset) {
        // The field gives the start when spamp is absent, and the parameter gives the start when
        // it is present, shifted past the 24 spamp bytes. The loop reads a two-byte value every
        // four bytes over griliTextsSize bytes, which gives 70 ids for 279.
        int iniText=iniByte_int  + this.textsOffset;
        if(hasSPamp())iniText=iniByte_int  + textsOffset + numStampBytes;
        int i=0;
        for(i=iniText ; i<iniText + griliTextsSize ; i=i+4){
            interpretation.addTextID(getIntegerFromBytes(i));
        }
    }

    protected boolean getBooleanFromBytes(int index){
        if(this.cab[index]==1){return true;}else{return false;}
    }

    // Big-endian signed 16-bit value; the high byte carries the sign
    protected int getIntegerFromBytes(int index) {
        // For example, 0x01,0x80 gives 384, 0xFF,0x80 gives -128 and 0xFF,0x10 gives -240. An
        // index past the buffer throws ArrayIndexOutOfBoundsException.
        int v1;
        int highByte=this.cab[index];
        if(highByte<0){
            v1=	this.cab[index];
        }else{
            v1=	this.cab[index]&0xFF;
        }
        return (v1<<8) | (this.cab[index+1]&0xFF);
    }
}
