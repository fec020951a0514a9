package objectUtilities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class InterpretationEpisode.
 */
public class InterpretationEpisode implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 2465258261308264894L;
	
	/** The interpretation id. */
	private int interpretationID;
	
	/** The episode. */
	private Episode episode = null;
	
	/** The hr. */
	private int HR;
	
	/** The flag p. */
	private Boolean flagP;
	
	/** The pr. */
	private int PR;
	
	/** The qrs. */
	private int QRS;
	
	/** The qt. */
	private int QT;
	
	/** The qtc. */
	private int QTc;
	
	/** The axis_p. */
	private int Axis_P;
	
	/** The axis_t. */
	private int Axis_T;
	
	/** The flag a qrs. */
	private Boolean flagAQRS;
	
	/** The axis_qrs. */
	private int Axis_QRS;
	
	/** The spamp. */
	private String spamp[];
	
	/** The interpretation. */
	private String interpretation;
	
	/**
	 * Construct
	 * @param jObject the j object
	 */
	public InterpretationEpisode(JSONObject jObject) throws JSONException{
		// All keys except spamp are required, and any missing one throws JSONException. The JSON
		// keys differ in case from the fields: "hr" fills HR, and "axis_P" fills Axis_P.
		// interpretationID and episode are never read here and stay 0 and null until set.
		this.HR = jObject.getInt("hr");
		this.flagP = jObject.getBoolean("flagP");
		this.PR = jObject.getInt("pr");
		this.QRS = jObject.getInt("qrs");
		// QT and QTc are both taken as sent; neither is computed from the other here.
		this.QT = jObject.getInt("qt");
		this.QTc = jObject.getInt("qtc");
		this.Axis_P = jObject.getInt("axis_P");
		this.Axis_T = jObject.getInt("axis_T");
		this.flagAQRS = jObject.getBoolean("flagAQRS");
		this.Axis_QRS = jObject.getInt("axis_QRS");
		this.interpretation = jObject.getString("interpretation");
		// spamp is optional; when the key is absent, the array stays null.
		if (jObject.has("spamp")) {
			String spampStr = jObject.getString("spamp");
			// Splits on every comma without trimming, and String.split drops trailing empty
			// pieces. For example, "10, 20,," gives ["10", " 20"].
			spamp = spampStr.split(",");
		}
	}
	
	/**
	 * Gets the interpretationID.
	 *
	 * @return the interpretationID
	 */
	public int getInterpretationID() {
		return interpretationID;
	}
	
	/**
	 * Sets the interpretationID.
	 *
	 * @param interpretationID the new interpretationID
	 */
	public void setInterpretationID(int interpretationID) {
		this.interpretationID = interpretationID;
	}
	
	/**
	 * Gets the episode.
	 *
	 * @return the episode
	 */
	public Episode getEpisode() {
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
	 * Gets the HR.
	 *
	 * @return the HR
	 */
	public int getHR() {
		return HR;
	}
	
	/**
	 * Sets the HR.
	 *
	 * @param hR the new HR
	 */
	public void setHR(int hR) {
		HR = hR;
	}
	
	/**
	 * Gets the flagP.
	 *
	 * @return the flagP
	 */
	public Boolean getFlagP() {
		return flagP;
	}
	
	/**
	 * Sets the flagP.
	 *
	 * @param flagP the new flagP
	 */
	public void setFlagP(Boolean flagP) {
		this.flagP = flagP;
	}
	
	/**
	 * Gets the PR.
	 *
	 * @return the PR
	 */
	public int getPR() {
		return PR;
	}
	
	/**
	 * Sets the PR.
	 *
	 * @param pR the new PR
	 */
	public void setPR(int pR) {
		PR = pR;
	}
	
	/**
	 * Gets the qrs.
	 *
	 * @return the qrs
	 */
	public int getQRS() {
		return QRS;
	}
	
	/**
	 * Sets the qrs.
	 *
	 * @param qRS the new qrs
	 */
	public void setQRS(int qRS) {
		QRS = qRS;
	}
	
	/**
	 * Gets the qt.
	 *
	 * @return the qt
	 */
	public int getQT() {
		return QT;
	}
	
	/**
	 * Sets the qt.
	 *
	 * @param qT the new qt
	 */
	public void setQT(int qT) {
		QT = qT;
	}
	
	/**
	 * Gets the qt c.
	 *
	 * @return the qt c
	 */
	public int getQTc() {
		return QTc;
	}
	
	/**
	 * Sets the qt c.
	 *
	 * @param qTc the new qt c
	 */
	public void setQTc(int qTc) {
		QTc = qTc;
	}
	
	/**
	 * Gets the axis_p.
	 *
	 * @return the axis_p
	 */
	public int getAxis_P() {
		return Axis_P;
	}
	
	/**
	 * Sets the axis_p.
	 *
	 * @param axis_P the new axis_p
	 */
	public void setAxis_P(int axis_P) {
		Axis_P = axis_P;
	}
	
	/**
	 * Gets the flag aqrs.
	 *
	 * @return the flag aqrs
	 */
	public Boolean getFlagAQRS() {
		return flagAQRS;
	}
	
	/**
	 * Sets the flag aqrs.
	 *
	 * @param flagAQRS the new flag aqrs
	 */
	public void setFlagAQRS(Boolean flagAQRS) {
		this.flagAQRS = flagAQRS;
	}
	
	/**
	 * Gets the axis_qrs.
	 *
	 * @return the axis_qrs
	 */
	public int getAxis_QRS() {
		return Axis_QRS;
	}
	
	/**
	 * Sets the axis_qrs.
	 *
	 * @param axis_QRS the new axis_qrs
	 */
	public void setAxis_QRS(int axis_QRS) {
		Axis_QRS = axis_QRS;
	}
	
	/**
	 * Gets the axis_t.
	 *
	 * @return the axis_t
	 */
	public int getAxis_T() {
		return Axis_T;
	}
	
	/**
	 * Sets the axis_t.
	 *
	 * @param axis_T the new axis_t
	 */
	public void setAxis_T(int axis_T) {
		Axis_T = axis_T;
	}
	
	/**
	 * Gets the interpretation.
	 *
	 * @return the interpretation
	 */
	public String getInterpretation() {
		return interpretation;
	}
	
	/**
	 * Sets the interpretation.
	 *
	 * @param interpretation the new interpretation
	 */
	public void setInterpretation(String interpretation) {
		this.interpretation = interpretation;
	}
}
