/*
 * Shows saved dispatch details read-only. onActivityCreated binds four TextViews, and setData
 * fills them from a table keyed like the DatosEnvio XML, turning the two boolean entries into
 * localized yes/no text.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivofen.bexencardioscoop.R;

import java.util.Hashtable;

public class FragmentDatosEnvioResultado extends Fragment {

    private TextView textViewCodigoActuacion;
    private TextView textViewHospital;
    private TextView textViewHemodinamista;
    private TextView textViewSCACEST;

    public FragmentDatosEnvioResultado() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_datosenvioresultado, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.textViewCodigoActuacion = getView().findViewById(R.id.textViewCodigoActuacionR);
        this.textViewHospital = getView().findViewById(R.id.textViewHospitalR);
        this.textViewHemodinamista =getView(). findViewById(R.id.textViewAvisarHemodinamistaR);
        this.textViewSCACEST = getView().findViewById(R.id.textViewSCACESTR);
    }

    /**
     * Must be called after onActivityCreated. The table must hold both boolean keys, because
     * translateValue calls equals on each value.
     */
    public void setData(Hashtable<String, String> ht){
        this.textViewCodigoActuacion.setText(ht.get("CodigoActuacion"));
        this.textViewHospital.setText(ht.get("Hospital"));
        this.textViewHemodinamista.setText(translateValue(ht.get("AvisarHemodinamista")));
        this.textViewSCACEST.setText(translateValue(ht.get("SCACEST")));
    }

    /**
     * Starts from the "no" string; only the exact text "true" maps to "yes", so "TRUE" or "1" also
     * display as no.
     */
    private String translateValue(String s){
        String ret = getResources().getString(R.string.DatosPacienteNO);
        if(s.equals("true")){
            ret = getResources().getString(R.string.DatosPacienteSI);
        }
        return ret;
    }
}
