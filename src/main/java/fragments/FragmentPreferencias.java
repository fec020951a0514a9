/*
 * Builds a settings screen of four spinners, each showing a stored preference and writing the
 * user's choice back through PreferenceUtils. onActivityCreated caches the Resources first, then
 * fills the hospital, interlocutor-frequency, measurement-days and auto-connection spinners in
 * turn. Hospitals come from the local database via DataBaseManager, and when offlineMode is false
 * an UpdateHospitalAsync task is started with this fragment. The frequency and days lists come
 * from paired string arrays, one for labels and one for stored values, matched by index.
 */
package fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivofen.bexencardioscoop.R;

import java.util.List;

import ormlite.DataBaseManager;
import ormlite.dao.Hospital;

import utilities.PreferenceUtils;
import utilities.UpdateHospitalAsync;

public class FragmentPreferencias extends Fragment {

    private Spinner spinnerHospitals;
    private Spinner spinnerTiempoInterlocutor;
    private Spinner spinnerDiasMedicion;
    private Spinner spinnerConnectionType;
    private Resources resources;

    public FragmentPreferencias() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preferencias,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before the list setters below, because changeListInter, changeListDays and
        // the frequency and days listeners read the string arrays through this field.
        resources = getResources();

        setHospitalList();

        setInterlocutorList();

        setDayList();

        setAutoConnectionStatus();
    }

    private void setHospitalList() {
        // getView() is available here because onActivityCreated runs after onCreateView has
        // returned the inflated layout.
        spinnerHospitals = getView().findViewById(R.id.spinnerHospital);

        loadHospitals();

    }

    private void loadHospitals(){
        // The stored id is compared with each hospital's identifier parsed as an int. For example,
        // a stored 7 with identifiers "3" and "7" selects index 1. If none match, selectedIndex
        // stays -1 and that value is passed on as the selection. With duplicate identifiers the
        // last match wins. A non-numeric identifier throws NumberFormatException out of
        // onActivityCreated.
        int valorHospital = PreferenceUtils.getInt("hospitalid");

        List<Hospital> hospitales = getHospitalsFromDB();

        // A null list skips the whole setup, including the selection listener and the background
        // refresh.
        if(hospitales!=null){
            String[] arrayHospitales= new String[hospitales.size()];

            int selectedIndex=-1;
            for (int i=0; i<hospitales.size(); i++){
                arrayHospitales[i]=hospitales.get(i).nombre;
                if (Integer.parseInt(hospitales.get(i).identifier)==valorHospital){
                    selectedIndex=i;
                }
            }
            changeListHospital(arrayHospitales, selectedIndex >= 0 ? arrayHospitales[selectedIndex] : null, selectedIndex);
            setHospitalListClickListener();
            setHospitalSpinnerSelectListener();
            if (!PreferenceUtils.getBoolean("offlineMode")) {
                new UpdateHospitalAsync(this).execute(getActivity());
            }
        }

    }

    private List<Hospital> getHospitalsFromDB(){
        // Opens the helper under this class's simple name, the same key that the selection
        // listener passes as the literal "FragmentPreferencias".
        DataBaseManager.openHelper(getActivity().getBaseContext(), this.getClass().getSimpleName());
        return DataBaseManager.getListaHospital(this.getClass().getSimpleName());
    }

    /**
     * An empty array leaves the spinner's existing adapter and selection as they were. Otherwise
     * the entries get a checked-row drop-down and default_position is selected.
     */
    public void changeListHospital(String[] newList, String default_text, Integer default_position) {

        if (newList.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, newList);
            adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
            spinnerHospitals.setAdapter(adapter);
            spinnerHospitals.setSelection(default_position);
        }
    }




    private void setDaysListClickListener() {

    }

    private void changeListInter(int default_position) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item, resources.getStringArray(R.array.tiempo));
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinnerTiempoInterlocutor.setAdapter(adapter);
        spinnerTiempoInterlocutor.setSelection(default_position);

    }

    private void setHospitalListClickListener() {

    }

    private void setHospitalSpinnerSelectListener() {
        spinnerHospitals.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-reads the hospital list from the database and indexes it by spinner position,
                // so the spinner entries must be in the same order as that list. Any failure, such
                // as a position past the list, is only printed. A non-numeric identifier fails
                // after the name has already been stored under "hospital".
                try {
                    String identifier = DataBaseManager.getListaHospital("FragmentPreferencias").get(position).identifier;
                    PreferenceUtils.setString("hospital",DataBaseManager.getListaHospital("FragmentPreferencias").get(position).nombre);
                    PreferenceUtils.setInt("hospitalid",Integer.parseInt(identifier));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setInterlocutorList() {
        spinnerTiempoInterlocutor = getView().findViewById(R.id.spinnerInterlocutor);

        // tiempovalor holds the stored values at the same indexes as the labels in tiempo. The
        // stored int is compared as text, so 30 matches the entry "30". If nothing matches, i is
        // left at -1 for the selection.
        String[] frecuencias=resources.getStringArray(R.array.tiempovalor);

        int frecuencia= PreferenceUtils.getInt("frecuenciaInterlocutor");

        int i=0;
        for(i=0; i < frecuencias.length; i++){
            if(frecuencias[i].equals(String.valueOf(frecuencia))){
                break;
            }
        }
        if(i >= frecuencias.length){
            i=-1;
        }
        changeListInter(i);
        setInterListClickListener();
        setInterSpinnerSelectListener();

    }

    private void setInterSpinnerSelectListener() {
        spinnerTiempoInterlocutor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every tiempovalor entry must parse as an int, or this throws from the selection
                // callback.
                PreferenceUtils.setInt("frecuenciaInterlocutor",Integer.parseInt(resources.getStringArray(R.array.tiempovalor)[position]));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setInterListClickListener() {

    }

    private void setDayList() {
        spinnerDiasMedicion = getView().findViewById(R.id.spinnerDiasMedicion);

        // Uses the same index matching as the frequency list, with diasvalor as the values and
        // dias as the labels. A stored day that matches no entry gives -1.
        String[] days=resources.getStringArray(R.array.diasvalor);

        String day= PreferenceUtils.getString("diasMedicion");

        int i=0;
        for(i=0; i < days.length; i++){
            if(days[i].equals(day)){
                break;
            }
        }
        if(i >= days.length){
            i=-1;
        }


        changeListDays(i);

        setDaysListClickListener();

        setDaysMedSpinnerSelectListener();
    }

    private void changeListDays(int default_position) {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item, resources.getStringArray(R.array.dias));
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinnerDiasMedicion.setAdapter(adapter);
        spinnerDiasMedicion.setSelection(default_position);

    }

    private void setDaysMedSpinnerSelectListener() {
        spinnerDiasMedicion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PreferenceUtils.setString("diasMedicion",resources.getStringArray(R.array.diasvalor)[position]);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }




    private void setAutoConnectionStatus() {
        spinnerConnectionType = getView().findViewById(R.id.spinnerAutoConnect);

        // Relies on the layout having already given spinnerAutoConnect an ArrayAdapter of strings.
        // Position 0 stands for off and position 1 for on, matching the listener below.
        Boolean auto = PreferenceUtils.getBoolean("autoConnection");


        ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinnerConnectionType.getAdapter();
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinnerConnectionType.setAdapter(adapter);
        if (auto)
            spinnerConnectionType.setSelection(1);
        else spinnerConnectionType.setSelection(0);

        setConnectionspinnerSelectListener();


    }
        private void setConnectionspinnerSelectListener() {
            spinnerConnectionType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    PreferenceUtils.setBoolean("autoConnection",position == 1);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

}
