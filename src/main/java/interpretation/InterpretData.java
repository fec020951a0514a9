package interpretation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable container for one parsed interpretation: an enable flag, integer measurements with
 * two flags, a list of text ids and a list of spamp values. The ReadRecivedInterpretation parsers
 * fill it through the setters and addTextID. When the enable flag is read as false they set
 * nothing else, so every other field keeps its zero, false or empty default.
 */
public class InterpretData implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 6008381918384020263L;
	private boolean intEnable=false;
	/////Interpretation data/////////
	private String interpretion_text="";
	private ArrayList<Integer>spamp=new ArrayList<Integer>();
	private int hr=0;
	private boolean  flagP=false;
	private int Pr=0;
	private int QRs =0;
	private int QT= 0;
	private int QTc =0;
	private int Axis_P=0;
	private boolean flagAQRS=false;
	private int Axis_QRS =0;
	private int Axis_T =0;
	private ArrayList<Integer> interpretation_textIdL= new ArrayList<>();
	
	//*****Setters*****///
	public void setInterpretation_textIdL(ArrayList<Integer> textsId_array) {
		// Stores the given list itself, so later addTextID calls append to the caller's list.
		interpretation_textIdL = textsId_array;
	}
	public void setInterpretion_text(String interpretion_text) {
		this.interpretion_text = interpretion_text;
	}
	public void setSpamp(ArrayList<Integer> spamp) {
		this.spamp = spamp;
	}
	public void setHr(int hr) {
		this.hr = hr;
	}
	public void setFlagP(boolean flagP) {
		this.flagP = flagP;
	}
	public void setPr(int pr) {
		Pr = pr;
	}
	public void setQRs(int qRs) {
		QRs = qRs;
	}
	public void setQT(int qT) {
		QT = qT;
	}
	public void setQTc(int qTc) {
		QTc = qTc;
	}
	public void setAxis_P(int axis_P) {
		Axis_P = axis_P;
	}
	public void setFlagAQRS(boolean flagAQRS) {
		this.flagAQRS = flagAQRS;
	}
	public void setAxis_QRS(int axis_QRS) {
		Axis_QRS = axis_QRS;
	}
	public void setAxis_T(int axis_T) {
		Axis_T = axis_T;
	}
	public void setIntEnable(boolean intEnable) {
		this.intEnable = intEnable;
	}
	
	//****Getters*****//
	public boolean getIntEnable() {
		return intEnable;
	}
	public ArrayList<Integer> getInterpretation_textIdL() {
		return interpretation_textIdL;
	}
	public String getInterpretion_text() {
		return interpretion_text;
	}
	public ArrayList<Integer> getSpamp() {
		return spamp;
	}
	public int getHr() {
		return hr;
	}
	public boolean getFlagP() {
		return flagP;
	}
	public int getPr() {
		return Pr;
	}
	public int getQRs() {
		return QRs;
	}
	public int getQT() {
		return QT;
	}
	public int getQTc() {
		return QTc;
	}
	public int getAxis_P() {
		return Axis_P;
	}
	public boolean getFlagAQRS() {
		return flagAQRS;
	}
	public int getAxis_QRS() {
		return Axis_QRS;
	}
	public int getAxis_T() {
		return Axis_T;
	}

    /**
     * Appends one id. The parsers call this once per entry, so parsing the same data twice into
     * one instance repeats the ids.
     */
    public void addTextID(int anInt) {
		interpretation_textIdL.add(anInt);
    }
}
