package objectUtilities;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class PatientData.
 */
public class PatientData  implements Serializable  {

	/**
	 * Changing this value makes previously serialized PatientData objects unreadable.
	 */
	private static final long serialVersionUID = -6619062683862142912L;
	
	/** The patient data id. */
	private int patientDataID;
	
	/** The episode. */
	private Episode episode = null;
	
	/** The gender. */
	private int gender;
	
	/** The race. */
	private String race;
	
	/** The type. */
	private int type;
	
	/** The age. */
	private int age;
	
	/** The pain start time. */
	private String painStartTime;
	
	/** The catheterization. */
	private int catheterization;
	
	/** The anticoagulated. */
	private int anticoagulated;
	
	/** The surgery. */
	private int surgery;
	
	/** The renal failure. */
	private int renalFailure;
	
	/** The allergy opaque dye. */
	private int allergyOpaqueDye;
	
	
	/** The killip. */
	private int killip;
	
	/**
	 * Construct
	 * @param jObject the j object
	 */
	public PatientData(JSONObject jObject) throws JSONException{
		// All eleven keys are required, and a missing one throws JSONException. Coded fields are
		// stored as the ints sent, with no range check, so any int value is accepted.
		// patientDataID and episode are not read here and stay 0 and null until set.
		this.gender = jObject.getInt("gender");
		this.race = jObject.getString("race");
		this.type = jObject.getInt("type");
		this.age = jObject.getInt("age");
		// Kept as the raw string from the payload; nothing here parses it as a time.
		this.painStartTime = jObject.getString("painStartTime");
		this.catheterization = jObject.getInt("catheterization");
		this.anticoagulated = jObject.getInt("anticoagulated");
		this.surgery = jObject.getInt("surgery");
		this.renalFailure = jObject.getInt("renalFailure");
		this.allergyOpaqueDye = jObject.getInt("allergyOpaqueDye");
		this.killip = jObject.getInt("killip");
	}
	
	/**
	 * Gets the patient data id.
	 *
	 * @return the patient data id
	 */
	public int getPatientDataID() {
		return patientDataID;
	}
	
	/**
	 * Sets the patient data id.
	 *
	 * @param patientDataID the new patient data id
	 */
	public void setPatientDataID(int patientDataID) {
		this.patientDataID = patientDataID;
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
		// The constructor does not call this, and neither does the Episode constructor, so episode
		// stays null until a caller sets it.
		this.episode = episode;
	}
	
	/**
	 * Gets the gender.
	 *
	 * @return the gender
	 */
	public int getGender() {
		return gender;
	}
	
	/**
	 * Sets the gender.
	 *
	 * @param gender the new gender
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}
	
	/**
	 * Gets the race.
	 *
	 * @return the race
	 */
	public String getRace() {
		return race;
	}
	
	/**
	 * Sets the race.
	 *
	 * @param race the new race
	 */
	public void setRace(String race) {
		this.race = race;
	}
	
	/**
	 * Gets the type.
	 *
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Sets the type.
	 *
	 * @param type the new type
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Gets the age.
	 *
	 * @return the age
	 */
	public int getAge() {
		return age;
	}
	
	/**
	 * Sets the age.
	 *
	 * @param age the new age
	 */
	public void setAge(int age) {
		this.age = age;
	}
	
	/**
	 * Gets the pain start time.
	 *
	 * @return the pain start time
	 */
	public String getPainStartTime() {
		return painStartTime;
	}
	
	/**
	 * Sets the pain start time.
	 *
	 * @param painStartTime the new pain start time
	 */
	public void setPainStrartTime(String painStartTime) {
		// The setter is spelled setPainStrartTime, not setPainStartTime. Callers must use that
		// spelling, and name-based property lookups will not pair it with getPainStartTime.
		this.painStartTime = painStartTime;
	}
	
	/**
	 * Gets the catheterization.
	 *
	 * @return the catheterization
	 */
	public int getCatheterization() {
		return catheterization;
	}
	
	/**
	 * Sets the catheterization.
	 *
	 * @param catheterization the new catheterization
	 */
	public void setCatheterization(int catheterization) {
		this.catheterization = catheterization;
	}
	
	/**
	 * Gets the anticoagulated.
	 *
	 * @return the anticoagulated
	 */
	public int getAnticoagulated() {
		return anticoagulated;
	}
	
	/**
	 * Sets the anticoagulated.
	 *
	 * @param anticoagulated the new anticoagulated
	 */
	public void setAnticoagulated(int anticoagulated) {
		this.anticoagulated = anticoagulated;
	}
	
	/**
	 * Gets the surgery.
	 *
	 * @return the surgery
	 */
	public int getSurgery() {
		return surgery;
	}
	
	/**
	 * Sets the surgery.
	 *
	 * @param surgery the new surgery
	 */
	public void setSurgery(int surgery) {
		this.surgery = surgery;
	}
	
	/**
	 * Gets the renal failure.
	 *
	 * @return the renal failure
	 */
	public int getRenalFailure() {
		return renalFailure;
	}
	
	/**
	 * Sets the renal failure.
	 *
	 * @param renalFailure the new renal failure
	 */
	public void setRenalFailure(int renalFailure) {
		this.renalFailure = renalFailure;
	}
	
	/**
	 * Gets the allergy opaque dye.
	 *
	 * @return the allergy opaque dye
	 */
	public int getAllergyOpaqueDye() {
		return allergyOpaqueDye;
	}
	
	/**
	 * Sets the allergy opaque dye.
	 *
	 * @param allergyOpaqueDye the new allergy opaque dye
	 */
	public void setAllergyOpaqueDye(int allergyOpaqueDye) {
		this.allergyOpaqueDye = allergyOpaqueDye;
	}
	
	/**
	 * Gets the killip.
	 *
	 * @return the killip
	 */
	public int getKillip() {
		return killip;
	}
	
	/**
	 * Sets the killip.
	 *
	 * @param killip the new killip
	 */
	public void setKillip(int killip) {
		this.killip = killip;
	}
}
