/*
 * Builds one lead's signal from a JSON object, keeping the "leadName" string and Base64-decoding
 * the "signal" string into raw bytes. Only these two fields come from JSON; ecgID stays 0 and
 * episode stays null until their setters are called.
 */
package objectUtilities;

import android.util.Base64;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Ecg_data implements Serializable{
	private static final long serialVersionUID = -1150383858834958745L;
	private int ecgID;
	private Episode episode = null;
	private String leadName;
	private byte[] signal;
	
	public Ecg_data(JSONObject jObject) throws JSONException {
			super();
			this.leadName = jObject.getString("leadName");
			// A missing key makes getString throw JSONException, so no partly built object
			// escapes.
			this.signal = Base64.decode(jObject.getString("signal"), android.util.Base64.DEFAULT);
	}
	
	public int getEcgID() {
		return ecgID;
	}
	public void setEcgID(int ecgID) {
		this.ecgID = ecgID;
	}
	public Episode getEpisode() {
		return episode;
	}
	public void setEpisode(Episode episode) {
		this.episode = episode;
	}
	public String getLeadName() {
		return leadName;
	}
	public void setLeadName(String leadName) {
		this.leadName = leadName;
	}
	public byte[] getSignal() {
		return signal;
	}
	public void setSignal(byte[] signal) {
		this.signal = signal;
	}
}
