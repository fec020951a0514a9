/*
 * Fragment that shows the fragment_medicion_concreta layout, looks up three other fragments in the
 * host activity once the activity exists, and keeps a measurement and two string tables handed in
 * through setData.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brivofen.bexencardioscoop.R;

import java.util.Hashtable;

import utilities.MedicionReanibex;

public class FragmentMedicionConcreta extends Fragment {

    public FragmentMedicionConcreta() {

    }

    /**
     * Null until onActivityCreated runs. Each is looked up by id in the activity's fragment
     * manager. A lookup gives null if no fragment has that id, and the cast throws
     * ClassCastException if the fragment has another type.
     */
    public FragmentBiometricos fb;
    public FragmentDatosEnvioResultado fder;
    public FragmentDatosPacienteResultado fdpr;


    private Hashtable<String, String> datosPaciente;
    private Hashtable<String, String> datosEnvio;
    private MedicionReanibex m;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medicion_concreta, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().getSupportFragmentManager();
        fb = (FragmentBiometricos)getActivity().getSupportFragmentManager().findFragmentById(R.id.fragmentBiometricos);
        fder = (FragmentDatosEnvioResultado)getActivity().getSupportFragmentManager().findFragmentById(R.id.fragmentDatosEnvio);
        fdpr = (FragmentDatosPacienteResultado)getActivity().getSupportFragmentManager().findFragmentById(R.id.fragmentDatosPaciente);

    }

    public void setData(MedicionReanibex m, Hashtable<String, String> datosEnvio, Hashtable<String, String> datosPaciente) {
        // Keeps the caller's objects without copying them, so later changes the caller makes to
        // the tables show through here.
        this.m=m;
        this.datosEnvio=datosEnvio;
        this.datosPaciente=datosPaciente;

    }



}
