package objectUtilities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class Episode.
 */
public class Episode implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -7639198017371266091L;

	/** The episode id. */
	private int episodeID;
	
	/** The mobile dev orig name. */
	private String mobileDevOrigName;
	
	/** The client id. */
	private int clientID;
	
	/** The date reception. */
	private Timestamp dateReception;
	
	/** The action code. */
	private String actionCode;
	
	/** The model reanibex. */
	private String modeloReanibex;
	
	/** The derive. */
	private Boolean derive = false;
	
	/** The acquisition time. */
	private Timestamp acquisitionTime;
	
	/** The episode start time. */
	private Timestamp episodeStartTime;
	
	/** The mobile device id. */
	private int mobileDeviceID = 0;
	
	/** The reanibex3 gid. */
	private int reanibex3GID = 0;
	
	/** The ambulance id. */
	private int ambulanceID = 0;
	
	/** The ambulance name. */
	private String ambulanceName = "";
		
	/** The hospital id. */
	private int hospitalID = 0;
	
	/** The hospital name. */
	private String hospitalName = "";

	/**
	 * Set once in the constructor; there is no setter.
	 */
	private Timestamp fechaReecp;
	
	/** The ready. */
	private Boolean ready = true;
	
	/** The meassurement. */
	private Meassurement meassurement;

	/** The patient data. */
	private PatientData patientData;
	
	/** The interpretation. */
	private InterpretationEpisode interpretation;
	
	/** The ecg data. */
	private List<Ecg_data> ecgData;
	
	/** The must be check by inten. */
	private Boolean mustBeCheckByInten = false;
	
	/** The check by inten. */
	private Boolean checkByInten = false;
	
	/** The must be check by hemo. */
	private Boolean mustBeCheckByHemo = false;
	
	/** The check by hemo. */
	private Boolean checkByHemo = false;

	/**Construct
	 * @param jObject */
	public Episode(JSONObject jObject) throws JSONException,
			InterruptedException {
		// Every key read below except meassurement, patientData and interpretation must be
		// present, or a JSONException stops construction. mobileDevOrigName, mobileDeviceID,
		// reanibex3GID, ambulanceID, ambulanceName, derive, ready and the four check flags are not
		// read here and keep their field defaults.
		super();
		// Blocks the calling thread for one second before anything is parsed, so every Episode
		// costs at least that long to build. On the Android main thread this stalls the UI for
		// that second. An interrupt during the wait throws InterruptedException and no Episode is
		// produced.
		Thread.sleep(1000);
		Date date = new Date();
		// fechaReecp is taken from the local clock after the wait, not from the payload.
		// dateReception below is the time sent in the JSON.
		fechaReecp = new Timestamp(date.getTime());
		this.episodeID = jObject.getInt("episodeID");
		this.clientID = jObject.getInt("clientID");
		// The three timestamps are read as epoch milliseconds, so a value of 1000 means one second
		// past the epoch.
		this.dateReception = new Timestamp(jObject.getLong("dateReception"));
		this.actionCode = jObject.getString("actionCode");
		this.modeloReanibex = jObject.getString("modeloReanibex");
		this.acquisitionTime = new Timestamp(jObject.getLong("acquisitionTime"));
		this.episodeStartTime = new Timestamp(jObject.getLong("episodeStartTime"));
		this.hospitalID = jObject.getInt("hospitalID");
		this.hospitalName = jObject.getString("hospitalName");
		// The child objects are built without a back-reference, so their episode fields stay null
		// here.
		setMeassurement(jObject);
		setPatientData(jObject);
		setInterpretation(jObject);
		// Unlike the three optional sections above, ecgData is required and must be a JSON array.
		// A missing key throws JSONException, and a JSON null or any other type fails the cast in
		// setEcgSignals.
		setEcgSignals(jObject.get("ecgData"));
		
	}
	
	/**
	 * Sets the meassurement.
	 *
	 * @param jObject the new meassurement
	 * @throws JSONException the JSON exception
	 */
	private void setMeassurement(JSONObject jObject) throws JSONException {
		this.meassurement = null;
		if (jObject.has("meassurement")) {
			Object meassurement = jObject.get("meassurement");
			// With org.json, JSONObject.NULL.equals(null) is true, so this test skips an explicit
			// JSON null. Any value that is neither null nor a JSON object fails the cast with
			// ClassCastException. setPatientData and setInterpretation follow the same rule.
			if (!meassurement.equals(null))
				this.meassurement = new Meassurement((JSONObject) meassurement);			
		}
	}
	
	/**
	 * Sets the patient data.
	 *
	 * @param jObject the new patient data
	 * @throws JSONException the JSON exception
	 */
	private void setPatientData(JSONObject jObject) throws JSONException {
		this.patientData = null;
		if (jObject.has("patientData")) {
			Object patientData = jObject.get("patientData");
			if (!patientData.equals(null))
				this.patientData = new PatientData((JSONObject) patientData);
		}
		
	}
	
	/**
	 * Sets the interpretation.
	 *
	 * @param jObject the new interpretation
	 * @throws JSONException the JSON exception
	 */
	private void setInterpretation(JSONObject jObject) throws JSONException {
		this.interpretation = null;
		if (jObject.has("interpretation")) {
			Object interpretation = jObject.get("interpretation");
			if (!interpretation.equals(null))
				this.interpretation = new InterpretationEpisode(
						(JSONObject) interpretation);
		}
	}
	
	/**
	 * Sets the ecg data.
	 *
	 * @param object the new ecg signals
	 * @throws JSONException the JSON exception
	 */
	private void setEcgSignals(Object object) throws JSONException {
		// An empty array yields an empty list. Each element must be a JSON object, and the list
		// keeps the array order. One bad element aborts the whole Episode.
		JSONArray jsonArrayEcgs = (JSONArray) object;
		List<Ecg_data> arrayEsgData = new ArrayList<Ecg_data>();
		for (int i = 0; i < jsonArrayEcgs.length(); i++) {
			JSONObject itemOfjsArray = (JSONObject) jsonArrayEcgs.get(i);
			arrayEsgData.add(new Ecg_data(itemOfjsArray));
		}
		// The list is a fresh ArrayList, so addEcgData can append to it.
		this.ecgData = arrayEsgData;
	}
	
	/**
	 * Gets the fecha reecp.
	 *
	 * @return the fecha reecp
	 */
	public Timestamp getFechaReecp() {
		return fechaReecp;
	}
	
	/**
	 * Gets the episode id.
	 *
	 * @return the episode id
	 */
	public int getEpisodeID() {
		return episodeID;
	}
	
	/**
	 * Sets the episode id.
	 *
	 * @param episodeID the new episode id
	 */
	public void setEpisodeID(int episodeID) {
		this.episodeID = episodeID;
	}
	
	/**
	 * Gets the mobile dev orig name.
	 *
	 * @return the mobile dev orig name
	 */
	public String getMobileDevOrigName() {
		return mobileDevOrigName;
	}
	
	/**
	 * Sets the mobile dev orig name.
	 *
	 * @param mobileDevOrigName the new mobile dev orig name
	 */
	public void setMobileDevOrigName(String mobileDevOrigName) {
		this.mobileDevOrigName = mobileDevOrigName;
	}
	
	/**
	 * Gets the client id.
	 *
	 * @return the client id
	 */
	public int getClientID() {
		return clientID;
	}
	
	/**
	 * Sets the client id.
	 *
	 * @param clientID the new client id
	 */
	public void setClientID(int clientID) {
		this.clientID = clientID;
	}
	
	/**
	 * Gets the date reception.
	 *
	 * @return the date reception
	 */
	public Timestamp getDateReception() {
		return dateReception;
	}
	
	/**
	 * Sets the date reception.
	 *
	 * @param dateReception the new date reception
	 */
	public void setDateReception(Timestamp dateReception) {
		this.dateReception = dateReception;
	}
	
	/**
	 * Gets the action code.
	 *
	 * @return the action code
	 */
	public String getActionCode() {
		return actionCode;
	}
	
	/**
	 * Sets the action code.
	 *
	 * @param actionCode the new action code
	 */
	public void setActionCode(String actionCode) {
		this.actionCode = actionCode;
	}
	
	/**
	 * Gets the must be check by inten.
	 *
	 * @return the must be check by inten
	 */
	public Boolean getMustBeCheckByInten() {
		return mustBeCheckByInten;
	}
	
	/**
	 * Sets the must be check by inten.
	 *
	 * @param mustBeCheckByInten the new must be check by inten
	 */
	public void setMustBeCheckByInten(Boolean mustBeCheckByInten) {
		this.mustBeCheckByInten = mustBeCheckByInten;
	}
	
	/**
	 * Gets the check by inten.
	 *
	 * @return the check by inten
	 */
	public Boolean getCheckByInten() {
		return checkByInten;
	}
	
	/**
	 * Sets the check by inten.
	 *
	 * @param checkByInten the new check by inten
	 */
	public void setCheckByInten(Boolean checkByInten) {
		this.checkByInten = checkByInten;
	}
	
	/**
	 * Gets the must be check by hemo.
	 *
	 * @return the must be check by hemo
	 */
	public Boolean getMustBeCheckByHemo() {
		return mustBeCheckByHemo;
	}
	
	/**
	 * Sets the must be check by hemo.
	 *
	 * @param mustBeCheckByHemo the new must be check by hemo
	 */
	public void setMustBeCheckByHemo(Boolean mustBeCheckByHemo) {
		this.mustBeCheckByHemo = mustBeCheckByHemo;
	}
	
	/**
	 * Gets the check by hemo.
	 *
	 * @return the check by hemo
	 */
	public Boolean getCheckByHemo() {
		return checkByHemo;
	}
	
	/**
	 * Sets the check by hemo.
	 *
	 * @param checkByHemo the new check by hemo
	 */
	public void setCheckByHemo(Boolean checkByHemo) {
		this.checkByHemo = checkByHemo;
	}
	
	/**
	 * Gets the model reanibex.
	 *
	 * @return the model reanibex
	 */
	public String getModeloReanibex() {
		return modeloReanibex;
	}
	
	/**
	 * Sets the model reanibex.
	 *
	 * @param modeloReanibex the new model reanibex
	 */
	public void setModeloReanibex(String modeloReanibex) {
		this.modeloReanibex = modeloReanibex;
	}
	
	/**
	 * Gets the derive.
	 *
	 * @return the derive
	 */
	public Boolean getDerive() {
		return derive;
	}
	
	/**
	 * Sets the derive.
	 *
	 * @param derive the new derive
	 */
	public void setDerive(Boolean derive) {
		this.derive = derive;
	}
	
	/**
	 * Gets the acquisition time.
	 *
	 * @return the acquisition time
	 */
	public Timestamp getAcquisitionTime() {
		return acquisitionTime;
	}
	
	/**
	 * Sets the acquisition time.
	 *
	 * @param acquisitionTime the new acquisition time
	 */
	public void setAcquisitionTime(Timestamp acquisitionTime) {
		this.acquisitionTime = acquisitionTime;
	}
	
	/**
	 * Gets the episode start time.
	 *
	 * @return the episode start time
	 */
	public Timestamp getEpisodeStartTime() {
		return episodeStartTime;
	}
	
	/**
	 * Sets the episode start time.
	 *
	 * @param episodeStartTime the new episode start time
	 */
	public void setEpisodeStartTime(Timestamp episodeStartTime) {
		this.episodeStartTime = episodeStartTime;
	}
	
	/**
	 * Gets the mobile device id.
	 *
	 * @return the mobile device id
	 */
	public int getMobileDeviceID() {
		return mobileDeviceID;
	}
	
	/**
	 * Sets the mobile device id.
	 *
	 * @param mobileDeviceID the new mobile device id
	 */
	public void setMobileDeviceID(int mobileDeviceID) {
		this.mobileDeviceID = mobileDeviceID;
	}
	
	/**
	 * Gets the reanibex3 gid.
	 *
	 * @return the reanibex3 gid
	 */
	public int getReanibex3GID() {
		return reanibex3GID;
	}
	
	/**
	 * Sets the reanibex3 gid.
	 *
	 * @param reanibex3gid the new reanibex3 gid
	 */
	public void setReanibex3GID(int reanibex3gid) {
		reanibex3GID = reanibex3gid;
	}
	
	/**
	 * Gets the ambulance id.
	 *
	 * @return the ambulance id
	 */
	public int getAmbulanceID() {
		return ambulanceID;
	}
	
	/**
	 * Sets the ambulance id.
	 *
	 * @param ambulanceID the new ambulance id
	 */
	public void setAmbulanceID(int ambulanceID) {
		this.ambulanceID = ambulanceID;
	}
	
	/**
	 * Gets the ambulance name.
	 *
	 * @return the ambulance name
	 */
	public String getAmbulanceName() {
		
		
		// The field starts non-null, so only a null passed to setAmbulanceName reaches this
		// branch. Callers then get a single space, never null.
		if (ambulanceName == null) {
			return " ";
		} else {

		return ambulanceName;
		}

	}
	
	/**
	 * Sets the ambulance name.
	 *
	 * @param ambulanceName the new ambulance name
	 */
	public void setAmbulanceName(String ambulanceName) {
		this.ambulanceName = ambulanceName;
	}
	
	/**
	 * Gets the hospital name.
	 *
	 * @return the hospital name
	 */
	public String getHospitalName() {
		return hospitalName;
	}
	
	/**
	 * Sets the hospital name.
	 *
	 * @param hospitalName the new hospital name
	 */
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	
	/**
	 * Gets the hospital id.
	 *
	 * @return the hospital id
	 */
	public int getHospitalID() {
		return hospitalID;
	}
	
	/**
	 * Sets the hospital id.
	 *
	 * @param hospitalID the new hospital id
	 */
	public void setHospitalID(int hospitalID) {
		this.hospitalID = hospitalID;
	}
	
	/**
	 * Gets the meassurement.
	 *
	 * @return the meassurement
	 */
	public Meassurement getMeassurement() {
		return meassurement;
	}
	
	/**
	 * Sets the meassurement.
	 *
	 * @param meassurement the new meassurement
	 */
	public void setMeassurement(Meassurement meassurement) {
		this.meassurement = meassurement;
	}
	
	/**
	 * Gets the patient data.
	 *
	 * @return the patient data
	 */
	public PatientData getPatientData() {
		return patientData;
	}
	
	/**
	 * Sets the patient data.
	 *
	 * @param patientData the new patient data
	 */
	public void setPatientData(PatientData patientData) {
		this.patientData = patientData;
	}
	
	/**
	 * Gets the interpretation.
	 *
	 * @return the interpretation
	 */
	public InterpretationEpisode getInterpretation() {
		return interpretation;
	}
	
	/**
	 * Sets the interpretation.
	 *
	 * @param interpretation the new interpretation
	 */
	public void setInterpretation(InterpretationEpisode interpretation) {
		this.interpretation = interpretation;
	}
	
	/**
	 * Gets the ecg data.
	 *
	 * @return the ecg data
	 */
	public List<Ecg_data> getEcgData() {
		return ecgData;
	}
	
	/**
	 * Sets the ecg data.
	 *
	 * @param ecgData the new ecg data
	 */
	public void setEcgData(List<Ecg_data> ecgData) {
		this.ecgData = ecgData;
	}
	
	/**
	 * Adds the ecg data.
	 *
	 * @param ecgDatas the ecg data
	 */
	public void addEcgData(Ecg_data ecgDatas) {
		// Appends to whatever list is current. After setEcgData, the caller's list is the one
		// modified, so it must support add.
		this.ecgData.add(ecgDatas);
	}
	
	/**
	 * Gets the ready.
	 *
	 * @return the ready
	 */
	public Boolean getReady() {
		return ready;
	}
	
	/**
	 * Sets the ready.
	 *
	 * @param ready the new ready
	 */
	public void setReady(Boolean ready) {
		this.ready = ready;
	}
	
}
