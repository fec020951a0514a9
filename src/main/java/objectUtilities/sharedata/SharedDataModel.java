package objectUtilities.sharedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import utilities.MedicionReanibex;

/**
 * The report selected on the stored-report screen; its observers show its vital signs.
 */
public class SharedDataModel {
	private final MutableLiveData<MedicionReanibex> data = new MutableLiveData<MedicionReanibex>();

	// Must be called on the main thread.
	public void loadData(MedicionReanibex medicion) {
		data.setValue(medicion);
	}

	public LiveData<MedicionReanibex> getData() {
		return data;
	}
}
