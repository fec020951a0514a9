/*
 * Shows a patient-data form (age, pain-start time, sex, several option groups, Killip class, type
 * and race). It loads values from an XML file into the form and saves the form to XML and to the
 * database. onActivityCreated binds the widgets and opens the database helper, so setData and
 * saveData only work after it has run. setData reads "<name>.DatosPaciente.xml" from the app files
 * directory into a Hashtable and pushes each entry into its widget, falling back to a default when
 * an entry is missing or malformed. saveData copies the widgets into the string fields, writes
 * them to that same file name, then stores a DatosPaciente row and links it to a Resultado with
 * the same date.
 */
package fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.brivofen.bexencardioscoop.R;

import java.util.Hashtable;
import java.util.List;

import objectUtilities.PatientEnums;

import ormlite.DataBaseManager;
import ormlite.dao.DatosPaciente;
import ormlite.dao.Resultado;

import utilities.XML;

public class FragmentDatosPaciente extends Fragment {

	private RadioGroup radioGroupSexo, radioGroupCateterismo, radioGroupCirugia, radioGroupAnticoagulado,
	radioGroupInsuficienciaRenal, radioGroupAlergiaContraste, radioGroupKillip;

	private EditText  editTextEdad;
	private TimePicker timePickerHoraInicioDolor;
	private Spinner spinnerRace;
	private Spinner spinnerType;

	/**
	 * Filled by getSelectedData and read by saveToXML; they hold the current form values only
	 * between those two calls inside saveData.
	 */
	private String time, sexo, cateterismo, cirugia, anticoagulado, insrenal, alergiacontraste, killip;
	private String age, type, race;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_datospaciente, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		iniFormFields();
		// The class simple name passed here is the same tag that setDataToBeSend passes to every
		// later DataBaseManager call.
		DataBaseManager.openHelper(getActivity().getBaseContext(), getClass().getSimpleName());
	}

	/**
	 * Every lookup goes through getView(), so this must run after onCreateView has inflated the
	 * layout. The picker starts at 00:00 in 24-hour mode, so a form that is never loaded saves
	 * "00:00".
	 */
	private void iniFormFields() {
		iniAge();
		radioGroupSexo = (RadioGroup) getView().findViewById(R.id.radioGroupSexo);
		timePickerHoraInicioDolor = (TimePicker) getView().findViewById(R.id.timePickerHoraInicioDolor);
		timePickerHoraInicioDolor.setIs24HourView(true);
		timePickerHoraInicioDolor.setCurrentHour(0);
		timePickerHoraInicioDolor.setCurrentMinute(0);

		radioGroupKillip = (RadioGroup) getView().findViewById(R.id.radioGroupKillip);
		radioGroupCateterismo = (RadioGroup) getView().findViewById(R.id.radioGroupCateterismo);
		radioGroupCirugia = (RadioGroup) getView().findViewById(R.id.radioGroupCirugia);
		radioGroupAnticoagulado = (RadioGroup) getView().findViewById(R.id.radioGroupAnticoagulado);
		radioGroupInsuficienciaRenal = (RadioGroup) getView().findViewById(R.id.radioGroupInsuficienciaRenal);
		radioGroupAlergiaContraste = (RadioGroup) getView().findViewById(R.id.radioGroupAlergia);
		spinnerRace = (Spinner)getView().findViewById(R.id.spinnerRaza);
		spinnerType = (Spinner)getView().findViewById(R.id.spinnerType);
	}

	private void iniAge() {
		editTextEdad = (EditText) getView().findViewById(R.id.editTextEdad);
		// Shows the soft keyboard when the age field gains focus and hides it when focus leaves.
		editTextEdad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v == editTextEdad) {
					if (hasFocus) {
						InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						mgr.showSoftInput(editTextEdad, InputMethodManager.SHOW_FORCED);
					} else {
						InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						mgr.hideSoftInputFromWindow(editTextEdad.getWindowToken(), 0);
					}
				}
			}
		});
	}


	

	//SetData

	public void setData(String FileName) {
		String path = this.getActivity().getFilesDir().getAbsolutePath()+"/";
		XML xmlObject = new XML();
		// The file name is the given name plus ".DatosPaciente.xml", the same name saveToXML
		// writes, so a saved form can be reloaded by its base name.
		Hashtable<String, String> datos = xmlObject.getXMLDatosPaciente(this.getActivity(),
				path+FileName+".DatosPaciente.xml");
		// A null table leaves every widget at the defaults set in iniFormFields.
		if(datos != null){
			setEdad(datos);
			setTime(datos);
			setRadioButtons(datos);
			setSpiners(datos);
		}
	}

	private void setEdad(Hashtable<String, String> datos){
		try {
			editTextEdad.setText(datos.get("Edad"));
		} catch (Exception e) {
			editTextEdad.setText(0);
		}
	}
	private void setTime(Hashtable<String, String> datos){
		try {
			// The value is expected as "HH:mm", as produced by getTime; "07:45" sets hour 7 and
			// minute 45, while a missing key or a part that is not a number falls to the catch and
			// resets to 00:00.
			String []time1=datos.get("HoraInicioDolor").split(":");
			timePickerHoraInicioDolor.setCurrentHour(Integer.parseInt(time1[0]));
			timePickerHoraInicioDolor.setCurrentMinute(Integer.parseInt(time1[1]));
		} catch (Exception e) {
			timePickerHoraInicioDolor.setCurrentHour(0);
			timePickerHoraInicioDolor.setCurrentMinute(0);
		}
	}

	private void setRadioButtons(Hashtable<String, String> datos) {
		setSexOpt(datos);
		setGeneralOpts(datos, "Cateterismo", radioGroupCateterismo);
		setGeneralOpts(datos, "Anticoagulado", radioGroupAnticoagulado);
		setGeneralOpts(datos, "InsuficienciaRenal", radioGroupInsuficienciaRenal);
		setGeneralOpts(datos, "AlergiaContraste", radioGroupAlergiaContraste);
		setGeneralOpts(datos, "Cirugia", radioGroupCirugia);
		setGeneralOpts(datos,"Killip", radioGroupKillip);
	}

	private void setSexOpt(Hashtable<String, String> datos) {
		try{
			String opt = datos.get("Sexo");
			// "-1" leaves the group untouched; any other value checks the button whose tag equals
			// it. An unknown tag or missing key throws inside the try, and the button tagged "0"
			// is checked instead.
			if(!opt.equals("-1")) ((RadioButton)radioGroupSexo.findViewWithTag(opt)).setChecked(true);			
		} catch(Exception e) {
			((RadioButton)radioGroupSexo.findViewWithTag("0")).setChecked(true);			
		}
	}
	
	private void setGeneralOpts(Hashtable<String, String> datos, String key, RadioGroup opt ) {
		// Each button's tag is the stored value; a missing key or a tag no button carries ends in
		// the catch, which checks the button tagged "-1".
		try {
			((RadioButton)opt.findViewWithTag(datos.get(key))).setChecked(true);
		} catch(Exception e) {
			if(opt != null) ((RadioButton)opt.findViewWithTag("-1")).setChecked(true);			
		}
	}

	private void setSpiners(Hashtable<String, String> datos) {
		setTypeSpiner(datos);
		setRaceSpiner(datos);
	}

	private void setTypeSpiner(Hashtable<String, String> datos){
		try {
			// The stored type is shifted up by one to get the spinner position, the reverse of the
			// minus one in getType: stored 2 selects position 3, and a missing or non-numeric
			// value selects position 0.
			int type = Integer.parseInt(datos.get("Tipo"));
			spinnerType.setSelection(type+1);
		} catch (Exception e) {
			spinnerType.setSelection(0);
		}
	}

	private void setRaceSpiner(Hashtable<String, String> datos){
		try {
			// Race is stored as an enum constant name; its numeric value plus one is the position.
			// An unknown or missing name makes valueOf throw, so position 0 is used.
			int race = PatientEnums.Race.valueOf(datos.get("Raza")).getValue();
			spinnerRace.setSelection(race+1);
		} catch (Exception e) {
			spinnerRace.setSelection(0);
		}
	}


	//SaveData

	public void saveData(String nombreFichero, String dateString){
		// The order matters: the fields must be filled before the XML is written, and the database
		// row records the file that saveToXML has just produced.
		getSelectedData();
		saveToXML(nombreFichero);
		setDataToBeSend(nombreFichero, dateString);
	}

	private void getSelectedData() {
		age = getAge();
		time = getTime();
		// Each group needs a checked button, since the value stored is that button's tag.
		sexo = ((RadioButton) getView().findViewById(radioGroupSexo.getCheckedRadioButtonId())).getTag().toString();
		getGeneralData();
		race=getRace();
		type=getType();
	}

	private void getGeneralData() {
		cateterismo = ((RadioButton) getView().findViewById(radioGroupCateterismo.getCheckedRadioButtonId())).getTag()
				.toString();
		cirugia = ((RadioButton) getView().findViewById(radioGroupCirugia.getCheckedRadioButtonId())).getTag()
				.toString();

		anticoagulado = ((RadioButton) getView().findViewById(radioGroupAnticoagulado.getCheckedRadioButtonId()))
				.getTag().toString();

		insrenal = ((RadioButton) getView().findViewById(radioGroupInsuficienciaRenal.getCheckedRadioButtonId()))
				.getTag().toString();

		alergiacontraste = ((RadioButton) getView().findViewById(radioGroupAlergiaContraste.getCheckedRadioButtonId()))
				.getTag().toString();
		
		killip = ((RadioButton) getView().findViewById(radioGroupKillip.getCheckedRadioButtonId()))
				.getTag().toString();
	}

	private String getRace(){
		try{
			int index=spinnerRace.getSelectedItemPosition();
			// The stored race is the TagDeRaza entry at the spinner position; a lookup failure
			// such as no selection (position -1) gives "U".
			return getActivity().getResources().getStringArray(R.array.TagDeRaza)[index];
		}catch (Exception e){
			return "U";
		}
	}

	private String getType(){
		try{
			int index=spinnerType.getSelectedItemPosition();
			String type =getActivity().getResources().getStringArray(R.array.TagTipo)[index];
			// The TagTipo entry at the position is parsed and reduced by one, so a tag of "3" is
			// stored as "2"; any failure gives "0".
			return Integer.toString(Integer.parseInt(type)-1);
		}catch (Exception e){
			return "0";
		}
	}
	
	
	private String getTime() {
		String time = "";
		// Hour and minute are zero-padded to two digits, so 7:05 becomes "07:05", the format
		// setTime splits on ":".
		time = (timePickerHoraInicioDolor.getCurrentHour() < 10) ? "0" : "";
		time += timePickerHoraInicioDolor.getCurrentHour() + ":";
		time += (timePickerHoraInicioDolor.getCurrentMinute() < 10) ? "0" : "";
		time += timePickerHoraInicioDolor.getCurrentMinute();
		return time;
	}

	private String getAge(){
		String age ="";
		// An empty string is returned when the field has no text.
		if(editTextEdad.getText() != null){
			age=editTextEdad.getText().toString();
		}
		return age;
	}

	private void saveToXML(String nombreFichero){
		XML xmlObject = new XML();
		String path = this.getActivity().getFilesDir().getAbsolutePath()+"/";
		xmlObject.createXMLDatosPaciente(path , nombreFichero+".DatosPaciente.xml",
				sexo, age, time, cateterismo, cirugia, anticoagulado, insrenal, alergiacontraste, killip, type, race);
	}

	private void setDataToBeSend(String nombreFichero, String dateString){
		DatosPaciente dp = new DatosPaciente();
		// The row points to the XML file by name and is marked as not yet sent.
		dp.nombreFichero =nombreFichero+".DatosPaciente.xml";
		dp.enviado = false;
		dp.fecha = dateString;
		DataBaseManager.addDatosPaciente(dp, getClass().getSimpleName());
		// Only the first Resultado found for that date gets this row attached and updated; with no
		// match, the new DatosPaciente row stays unlinked.
		List<Resultado> listResultado = DataBaseManager.getListaResultadoByFecha(dp.fecha,
				getClass().getSimpleName());
		if ((listResultado!=null) && listResultado.size()>0){
			Resultado r = listResultado.get(0);
			r.datosPaciente =dp;
			DataBaseManager.updateResultado(r, getClass().getSimpleName());
		}
	}
}
