package objectUtilities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Meassurement.
 */
public class Meassurement implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The measurement id. */
	private int meassurementID; 
	
	/** The episode. */
	private Episode episode = null;
	
	/** The hr. */
	private String HR = "--";
	
	/** The spo2. */
	private String SPO2 = "--";
	
	/** The etco2. */
	private String ETCO2 = "--";
	
	/** The awrr. */
	private String AWRR = "--";
	
	/** The spmet. */
	private String SPMET = "--";
	
	/** The spco. */
	private String SPCO = "--";
	
	/** The sys. */
	private String SYS = "--";
	
	/** The dya. */
	private String DYA = "--";
	
	/** The map. */
	private String MAP = "--";
	
	/** The sys1. */
	private String SYS1 = "--";
	
	/** The dya1. */
	private String DYA1 = "--";
	
	/** The map1. */
	private String MAP1 = "--";
	
	/** The sys2. */
	private String SYS2 = "--";
	
	/** The dya2. */
	private String DYA2 = "--";
	
	/** The map2. */
	private String MAP2 = "--";
	
	/** The temp1. */
	private String temp1 = "--";
	
	/** The temp2. */
	private String temp2 = "--";
	
	/** The hr units. */
	private String hrUnits = "0";
	
	/** The spo2 units. */
	private String spo2Units = "0";
	
	/** The etco2 units. */
	private String etco2Units = "0";
	
	/** The awrr units. */
	private String awrrUnits = "0";
	
	/** The spmet units. */
	private String spmetUnits = "0";
	
	/** The spco units. */
	private String spcoUnits = "0";
	
	/** The sys units. */
	private String sysUnits = "0";
	
	/** The dya units. */
	private String dyaUnits = "0";
	
	/** The map units. */
	private String mapUnits = "0";
	
	/** The date of the blood pressure. */
	private String NIBPDate = null;
	
	/** The ibp1 units. */
	private String ibp1Units = "0";
	
	/** The ibp2 units. */
	private String ibp2Units = "0";
	
	/** The temp units. */
	private String tempUnits = "0";
	
	/** The zp. */
	private String ZP = "--";

	/** The pr. */
	private String PR = "--";
	
	/**
	 * Construct
	 * @param jObject the j object
	 */
	public Meassurement(JSONObject jObject) throws JSONException {
		// Every one of the thirty-one keys below is required. A single missing key throws
		// JSONException and no object is built, so the "--" and "0" field defaults never survive a
		// successful parse. All values are kept as the strings sent and are never parsed as
		// numbers.
		super();
		HR = jObject.getString("hr");
		SPO2 = jObject.getString("spo2");
		ETCO2 = jObject.getString("etco2");
		AWRR = jObject.getString("awrr");
		SPMET = jObject.getString("spmet");
		SPCO = jObject.getString("spco");
		SYS = jObject.getString("sys");
		DYA = jObject.getString("dya");
		MAP = jObject.getString("map");
		SYS1 = jObject.getString("sys1");
		DYA1 = jObject.getString("dya1");
		MAP1 = jObject.getString("map1");
		SYS2 = jObject.getString("sys2");
		DYA2 = jObject.getString("dya2");
		MAP2 = jObject.getString("map2");
		temp1 = jObject.getString("temp1");
		temp2 = jObject.getString("temp2");
		// This key is "hrunits", all in lower case, unlike the camel-case keys used for the other
		// units.
		hrUnits = jObject.getString("hrunits");
		spo2Units = jObject.getString("spo2Units");
		etco2Units = jObject.getString("etco2Units");
		awrrUnits = jObject.getString("awrrUnits");
		spmetUnits = jObject.getString("spmetUnits");
		spcoUnits = jObject.getString("spcoUnits");
		sysUnits = jObject.getString("sysUnits");
		dyaUnits = jObject.getString("dyaUnits");
		mapUnits = jObject.getString("mapUnits");
		ibp1Units = jObject.getString("ibp1Units");
		ibp2Units = jObject.getString("ibp2Units");
		tempUnits = jObject.getString("tempUnits");
		// NIBPDate has no key in this constructor, so it keeps its null default.
		ZP = jObject.getString("zp");									
		PR = jObject.getString("pr");
		
	}

	/**
	 * Gets the meassurements id.
	 *
	 * @return the meassurements id
	 */
	public int getMeassurementsID() {
		// The accessors are named getMeassurementsID and setMeassurementsID, with an extra s
		// compared with the field. The value is never read from JSON and stays 0 until set.
		return meassurementID;
	}
	
	/**
	 * Sets the meassurements id.
	 *
	 * @param meassurementID the new meassurements id
	 */
	public void setMeassurementsID(int meassurementID) {
		this.meassurementID = meassurementID;
	}
	
	/**
	 * Gets the episode.
	 *
	 * @return the episode
	 */
	public Episode getEpisode() {
		// This back-reference is not filled by the Episode constructor. It stays null unless set,
		// and if set it is serialized together with this object.
		return episode;
	}
	
	/**
	 * Sets the episode.
	 *
	 * @param episode the new episode
	 */
	public void setEpisode(Episode episode) {
		this.episode = episode;
	}
	
	/**
	 * Gets the hr.
	 *
	 * @return the hr
	 */
	public String getHR() {
		// Unlike InterpretationEpisode.getHR, this returns a String and can hold "--" or any text
		// the source sent.
		return HR;
	}
	
	/**
	 * Sets the hr.
	 *
	 * @param hR the new hr
	 */
	public void setHR(String hR) {
		HR = hR;
	}
	
	/**
	 * Gets the spo2.
	 *
	 * @return the spo2
	 */
	public String getSPO2() {
		return SPO2;
	}
	
	/**
	 * Sets the spo2.
	 *
	 * @param sPO2 the new spo2
	 */
	public void setSPO2(String sPO2) {
		SPO2 = sPO2;
	}
	
	/**
	 * Gets the etco2.
	 *
	 * @return the etco2
	 */
	public String getETCO2() {
		return ETCO2;
	}
	
	/**
	 * Sets the etco2.
	 *
	 * @param eTCO2 the new etco2
	 */
	public void setETCO2(String eTCO2) {
		ETCO2 = eTCO2;
	}
	
	/**
	 * Gets the awrr.
	 *
	 * @return the awrr
	 */
	public String getAWRR() {
		return AWRR;
	}
	
	/**
	 * Sets the awrr.
	 *
	 * @param aWRR the new awrr
	 */
	public void setAWRR(String aWRR) {
		AWRR = aWRR;
	}
	
	/**
	 * Gets the spmet.
	 *
	 * @return the spmet
	 */
	public String getSPMET() {
		return SPMET;
	}
	
	/**
	 * Sets the spmet.
	 *
	 * @param sPMET the new spmet
	 */
	public void setSPMET(String sPMET) {
		SPMET = sPMET;
	}
	
	/**
	 * Gets the spco.
	 *
	 * @return the spco
	 */
	public String getSPCO() {
		return SPCO;
	}
	
	/**
	 * Sets the spco.
	 *
	 * @param sPCO the new spco
	 */
	public void setSPCO(String sPCO) {
		SPCO = sPCO;
	}
	
	/**
	 * Gets the systolic pressure.
	 *
	 * @return the systolic pressure
	 */
	public String getSYS() {
		return SYS;
	}
	
	/**
	 * Sets the systolic pressure.
	 *
	 * @param sYS the new systolic pressure
	 */
	public void setSYS(String sYS) {
		SYS = sYS;
	}
	
	/**
	 * Gets the diastolic pressure.
	 *
	 * @return the diastolic pressure
	 */
	public String getDYA() {
		return DYA;
	}
	
	/**
	 * Sets the dia.
	 *
	 * @param dYA the new dia
	 */
	public void setDYA(String dYA) {
		DYA = dYA;
	}
	
	/**
	 * Gets the mean arterial pressure.
	 *
	 * @return the map
	 */
	public String getMAP() {
		return MAP;
	}
	
	/**
	 * Sets the map.
	 *
	 * @param mAP the new map
	 */
	public void setMAP(String mAP) {
		MAP = mAP;
	}
	
	/**
	 * Gets the hr units.
	 *
	 * @return the hr units
	 */
	public String getHRunits() {
		// The getter is named getHRunits while the setter is setHrUnits, so code that looks them
		// up by name must use each spelling as it stands.
		return hrUnits;
	}
	
	/**
	 * Sets the hr units.
	 *
	 * @param hrUnits the new hr units
	 */
	public void setHrUnits(String hrUnits) {
		this.hrUnits = hrUnits;
	}
	
	/**
	 * Gets the spo2 units.
	 *
	 * @return the spo2 units
	 */
	public String getSpo2Units() {
		return spo2Units;
	}
	
	/**
	 * Sets the spo2 units.
	 *
	 * @param spo2Units the new spo2 units
	 */
	public void setSpo2Units(String spo2Units) {
		this.spo2Units = spo2Units;
	}
	
	/**
	 * Gets the etco2 units.
	 *
	 * @return the etco2 units
	 */
	public String getEtco2Units() {
		return etco2Units;
	}
	
	/**
	 * Sets the etco2 units.
	 *
	 * @param eTCO2Units the new etco2 units
	 */
	public void setEtco2Units(String eTCO2Units) {
		etco2Units = eTCO2Units;
	}
	
	/**
	 * Gets the awrr units.
	 *
	 * @return the awrr units
	 */
	public String getAwrrUnits() {
		return awrrUnits;
	}
	
	/**
	 * Sets the awrr units.
	 *
	 * @param aWRRUnits the new awrr units
	 */
	public void setAwrrUnits(String aWRRUnits) {
		awrrUnits = aWRRUnits;
	}
	
	/**
	 * Gets the spmet units.
	 *
	 * @return the spmet units
	 */
	public String getSpmetUnits() {
		return spmetUnits;
	}
	
	/**
	 * Sets the spmet units.
	 *
	 * @param sPMETUnits the new spmet units
	 */
	public void setSpmetUnits(String sPMETUnits) {
		spmetUnits = sPMETUnits;
	}
	
	/**
	 * Gets the spco units.
	 *
	 * @return the spco units
	 */
	public String getSpcoUnits() {
		return spcoUnits;
	}
	
	/**
	 * Sets the spco units.
	 *
	 * @param sPCOUnits the new spco units
	 */
	public void setSpcoUnits(String sPCOUnits) {
		spcoUnits = sPCOUnits;
	}
	
	/**
	 * Gets the systole units.
	 *
	 * @return the systole units
	 */
	public String getSysUnits() {
		return sysUnits;
	}
	
	/**
	 * Sets the systole units.
	 *
	 * @param sYSUnits the new systole units
	 */
	public void setSysUnits(String sYSUnits) {
		sysUnits = sYSUnits;
	}
	
	/**
	 * Gets the dya units.
	 *
	 * @return the dya units
	 */
	public String getDyaUnits() {
		return dyaUnits;
	}
	
	/**
	 * Sets the dya units.
	 *
	 * @param dYAUnits the new dya units
	 */
	public void setDyaUnits(String dYAUnits) {
		dyaUnits = dYAUnits;
	}
	
	/**
	 * Gets the map units.
	 *
	 * @return the map units
	 */
	public String getMapUnits() {
		return mapUnits;
	}
	
	/**
	 * Sets the map units.
	 *
	 * @param mAPUnits the new map units
	 */
	public void setMapUnits(String mAPUnits) {
		mapUnits = mAPUnits;
	}
	
	/**
	 * Gets the Date of the BP meassure.
	 *
	 * @return the date of the BP
	 */
	public String getNIBPDate() {
		// This may return null, because the constructor never sets this field and no JSON key
		// feeds it.
		return NIBPDate;
	}
	
	/**
	 * Sets the nibp date.
	 *
	 * @param NIBPDate the new nibp date
	 */
	public void setNIBPDate(String NIBPDate) {
		this.NIBPDate = NIBPDate;
	}
	
	/**
	 * Gets the ibp1 units.
	 *
	 * @return the ibp1 units
	 */
	public String getIbp1Units() {
		return ibp1Units;
	}
	
	/**
	 * Sets the ibp1 units.
	 *
	 * @param iBP1Units the new ibp1 units
	 */
	public void setIbp1Units(String iBP1Units) {
		ibp1Units = iBP1Units;
	}
	
	/**
	 * Gets the ibp2 units.
	 *
	 * @return the ibp2 units
	 */
	public String getIbp2Units() {
		return ibp2Units;
	}
	
	/**
	 * Sets the ibp2 units.
	 *
	 * @param iBP2Units the new ibp2 units
	 */
	public void setIbp2Units(String iBP2Units) {
		ibp2Units = iBP2Units;
	}
	
	/**
	 * Gets the temp units.
	 *
	 * @return the temp units
	 */
	public String getTempUnits() {
		return tempUnits;
	}
	
	/**
	 * Sets the temp units.
	 *
	 * @param tempUnits the new temp units
	 */
	public void setTempUnits(String tempUnits) {
		this.tempUnits = tempUnits;
	}
	
	/**
	 * Gets the zp.
	 *
	 * @return the zp
	 */
	public String getZP() {
		return ZP;
	}
	
	/**
	 * Sets the zp.
	 *
	 * @param zP the new zp
	 */
	public void setZP(String zP) {
		ZP = zP;
	}
	
	/**
	 * Gets the pr.
	 *
	 * @return the pr
	 */
	public String getPR() {
		return PR;
	}
	
	/**
	 * Sets the pr.
	 *
	 * @param pR the new pr
	 */
	public void setPR(String pR) {
		PR = pR;
	}
	/**
	 * Get the systole 1
	 */
	public String getSYS1() {
		// SYS1, DYA1 and MAP1, and likewise SYS2, DYA2 and MAP2, are separate sets filled from the
		// sys1 to map2 keys. They are independent of SYS, DYA and MAP.
		return SYS1;
	}
	/** Set sys1
	 */
	public void setSYS1(String SYS1) {
		this.SYS1 = SYS1;
	}
	/**Get dya1
	 */
	public String getDYA1() {
		return DYA1;
	}
	/** Set dya1
	 */
	public void setDYA1(String DYA1) {
		this.DYA1 = DYA1;
	}
	/**Get map1
	 */
	public String getMAP1() {
		return MAP1;
	}
	public void setMAP1(String MAP1) {
		this.MAP1 = MAP1;
	}
	public String getSYS2() {
		return SYS2;
	}
	public void setSYS2(String SYS2) {
		this.SYS2 = SYS2;
	}
	public String getDYA2() {
		return DYA2;
	}
	public void setDYA2(String DYA2) {
		this.DYA2 = DYA2;
	}
	public String getMAP2() {
		return MAP2;
	}
	public void setMAP2(String MAP2) {
		this.MAP2 = MAP2;
	}
	public String getTemp1() {
		return temp1;
	}
	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}
	public String getTemp2() {
		return temp2;
	}
	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}
}
