/*
 * Read-only information screen. When the activity is created it fills seven text views from saved
 * preferences: box code, licence number, hospital, client, and three flags for offline mode,
 * activation and the R800 option.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivofen.bexencardioscoop.R;

import utilities.PreferenceUtils;

public class FragmentInformacion extends Fragment{


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_informacion, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TextView _User = (TextView)getView().findViewById(R.id.textUser);
		// String preferences are shown as stored, without formatting.
		_User.setText(PreferenceUtils.getString("codigoCaja"));

		TextView _Licence = (TextView)getView().findViewById(R.id.textLicence);
		_Licence.setText(PreferenceUtils.getString("licenceNum"));

		TextView _Hospital = (TextView)getView().findViewById(R.id.textViewCenter);
		_Hospital.setText(PreferenceUtils.getString("hospital"));

		TextView _Client = (TextView)getView().findViewById(R.id.textViewCliente);
		_Client.setText(PreferenceUtils.getString("client"));

		boolean isOffline =PreferenceUtils.getBoolean("offlineMode");
		
			
		TextView _Mode = (TextView)getView().findViewById(R.id.textViewOffline);
		// Boolean preferences are shown as the text "true" or "false".
		_Mode.setText(Boolean.toString(isOffline));

		TextView _Active = (TextView)getView().findViewById(R.id.textViewActive);
		_Active.setText(Boolean.toString( PreferenceUtils.getBoolean("activado")));

		TextView _ActiveR800 = (TextView)getView().findViewById(R.id.textViewR800Active);
		_ActiveR800.setText(Boolean.toString( PreferenceUtils.getBoolean("reanibexr800")));

	}
	
}
