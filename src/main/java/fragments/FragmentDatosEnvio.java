/*
 * Collects dispatch details for a test (an action code, a destination hospital and two yes/no
 * choices) and stores them as an XML file plus a database record. onActivityCreated binds the
 * views, opens the database helper and fills the hospital spinner, preselecting the hospital saved
 * in preferences. Unless offline mode is set, it also starts an UpdateHospitalAsync task with this
 * fragment. setData refills the form from an existing "<name>.DatosEnvio.xml", and saveData writes
 * the form to that file name and links a new DatosEnvio row to its Resultado.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.brivofen.bexencardioscoop.R;

import java.util.Hashtable;
import java.util.List;

import ormlite.DataBaseManager;
import ormlite.dao.DatosEnvio;
import ormlite.dao.Hospital;
import ormlite.dao.Resultado;

import utilities.PreferenceUtils;
import utilities.UpdateHospitalAsync;
import utilities.XML;

public class FragmentDatosEnvio extends Fragment {

    // UI
    private EditText editTextCodigoActuacion;
    private Spinner spinnerHospital;
    private RadioButton radioButtonHemodinamistaSi;
    private RadioButton radioButtonSCACESTSi;
    private RadioGroup radioGroupHemo;
    private RadioGroup radioGroupSCACEST;




    public FragmentDatosEnvio() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_datosenvio, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.editTextCodigoActuacion = getView().findViewById(R.id.editTextCodigoActuacion);
        this.spinnerHospital = getView().findViewById(R.id.spinnerHospital);
        this.radioButtonHemodinamistaSi = getView().findViewById(R.id.radioHemodinamistaSi);
        this.radioButtonSCACESTSi = getView().findViewById(R.id.radioSCACESTSi);
        this.radioGroupHemo = getView().findViewById(R.id.radioGroupHemo);
        this.radioGroupSCACEST = getView().findViewById(R.id.radioGroupSCACEST);
        loadDB();
        loadHospitals();

        if(!PreferenceUtils.getBoolean("offlineMode")){
            new UpdateHospitalAsync(this).execute(getActivity());
        }



    }

    private void loadDB(){
        DataBaseManager.openHelper(getActivity().getBaseContext(), this.getClass().getSimpleName());
    }

    /**
     * Spinner entries follow the order of the database list, and getHospitalID relies on that same
     * order to map a position back to an identifier. The preselected position is the last hospital
     * whose identifier parses to the saved hospitalid, or 0 if none match. For example, with
     * identifiers "3" and "7" and a saved 7, position 1 is chosen.
     */
    private void loadHospitals(){
        List<Hospital> listaHospitales = DataBaseManager.getListaHospital(this.getClass().getSimpleName());
        String [] arrayHospitales = new String[listaHospitales.size()];
        int hospitalid = PreferenceUtils.getInt("hospitalid");
        int hospitalPosition = 0;
        for(int i = 0; i < arrayHospitales.length; i++){
            arrayHospitales[i] = listaHospitales.get(i).nombre;
            if( hospitalid == Integer.parseInt(listaHospitales.get(i).identifier)) hospitalPosition = i;
        }
        changeListHospital(arrayHospitales, "", hospitalPosition);
    }

    public void changeListHospital(String[] item, String itemSelected, Integer hospitalPosition) {
        // An empty array leaves the spinner's current adapter in place.
        if (item.length > 0) {
            //Creating the ArrayAdapter instance having the spinnerHospital list
            ArrayAdapter aa = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, item);
            //Setting the ArrayAdapter data on the Spinner
            spinnerHospital.setAdapter(aa);
            spinnerHospital.setSelection(hospitalPosition, false);
        }
    }

    // ================================= Get datos =====================================

    private int getHospitalID(){
        // Re-reads the hospital list and indexes it with the spinner position. Any failure, such
        // as position -1 when nothing is selected, is logged and yields 0.
        try {
            int position = this.spinnerHospital.getSelectedItemPosition();
            DataBaseManager.openHelper(getActivity().getBaseContext(), this.getClass().getSimpleName());
            List<Hospital> hospitales = DataBaseManager.getListaHospital(this.getClass().getSimpleName());
            return Integer.valueOf(hospitales.get(position).identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }




    // ==================================== Set Datos ============================================================

    public void setData(String nombreFicheroTest){
        // Reads from the app's private files directory, using the same name pattern that saveData
        // writes; a null table leaves the form unchanged.
        String basePath = getActivity().getFilesDir().getAbsolutePath() + "/";
        String fichero = nombreFicheroTest + ".DatosEnvio.xml";

        Hashtable<String, String> ht = new XML().getXMLDatosEnvio(getActivity(), basePath + fichero);
        if(ht != null){
            setCodigo(ht);
            setInten(ht,"AvisarHemodinamista", this.radioGroupHemo);
            setInten(ht, "SCACEST", this.radioGroupSCACEST);
        }
    }

    private void setCodigo(Hashtable<String, String> ht){
        try{
            this.editTextCodigoActuacion.setText(ht.get("CodigoActuacion"));
        }catch (Exception ignore){}
    }

    private void setInten(Hashtable<String, String> ht, String key, RadioGroup radio){
        String inten = "";
        String id = "";
        try{
            inten = ht.get(key);
            // Only the exact string "true" selects the button tagged "si"; any other value selects
            // "no". A missing key gives null, and the exception it causes is swallowed, so the
            // group keeps its current check.
            if(inten.equals("true")){
                id = "si";
            }else{
                id = "no";
            }
            ((RadioButton)radio.findViewWithTag(id)).setChecked(true);
        }catch (Exception ignore){}
    }



    // =================================================================================================

    public void saveData(String nombreFicheros, String fecha){
        // The code is left-padded with zeros: "42" becomes "0042", "12345" stays as it is, and an
        // empty field becomes "0000".
        String codigo = this.editTextCodigoActuacion.getText().toString();
        // Left-pad the code with zeros to at least 4 characters
        while(codigo.length() < 4){
            codigo = "0" + codigo;
        }
        // The spinner must have a selection; otherwise getSelectedItem returns null and toString
        // throws.
        new XML().createXMLDatosEnvio(
                getActivity().getFilesDir().getAbsolutePath() + "/",
                nombreFicheros + ".DatosEnvio.xml",
                this.spinnerHospital.getSelectedItem().toString(),
                getHospitalID(),
                this.radioButtonHemodinamistaSi.isChecked(),
                this.radioButtonSCACESTSi.isChecked(),
                codigo,
                " "
                );

        saveInDB(nombreFicheros, fecha);

    }

    /**
     * The new row starts with enviado false and is attached to the first Resultado with the same
     * fecha. If there is no such Resultado, the row is stored without a link.
     */
    private void saveInDB(String nombreFicheros, String fecha){
        DatosEnvio datosEnvio = new DatosEnvio();
        datosEnvio.nombreFichero = nombreFicheros + ".DatosEnvio.xml";
        datosEnvio.enviado = false;
        datosEnvio.fecha = fecha;
        DataBaseManager.addDatosEnvio(datosEnvio, this.getClass().getSimpleName());
        List<Resultado> resultado = DataBaseManager.getListaResultadoByFecha(fecha, this.getClass().getSimpleName());
        if(resultado != null && resultado.size() > 0){
            Resultado res = resultado.get(0);
            res.datosEnvio = datosEnvio;
            DataBaseManager.updateResultado(res, this.getClass().getSimpleName());
        }
    }

}
