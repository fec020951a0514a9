/*
 * Dialog that lists Resultado measurements. The caller supplies the list with setData and a
 * listener with setFragmentListaMedicionesListener before showing it, and a tap on a row reports
 * that row's position back through the listener.
 */
package fragments;

import adapters.MedicionesAmbulanciaAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.brivofen.bexencardioscoop.R;

import java.util.List;

import ormlite.dao.Resultado;

public class FragmentListaMediciones extends DialogFragment{

	private List<Resultado> listaResultado;
    private ListView lv;
    private FragmentListaMedicionesListener listener;
		
	/**
	 * This must be called before the dialog is shown, because onCreateView builds the adapter from
	 * this list.
	 */
	public void setData(List<Resultado> listaResultado){
		this.listaResultado=listaResultado;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dialog_lista_mediciones, container);
		setList(v);
		setListLisener();
        // The title is set on the dialog after the list is built, using the
        // tituloDialogListaMediciones string.
        getDialog().setTitle(getActivity().getResources().getString(R.string.tituloDialogListaMediciones));
		return v;
	}

    private void setList(View v){
        lv = (ListView) v.findViewById(R.id.left_drawer);
        MedicionesAmbulanciaAdapter adapter = new MedicionesAmbulanciaAdapter(getActivity(), listaResultado);
        lv.setAdapter(adapter);
    }

    private void setListLisener() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, taps are ignored.
                if(listener != null){
                    listener.onMedicionSelected(position);
                }
            }
        });
    }

    public void setFragmentListaMedicionesListener (FragmentListaMedicionesListener listener) {
        this.listener = listener;
    }

    public interface FragmentListaMedicionesListener {
        /**
         * data is the tapped row's position, which is also its index in the list passed to
         * setData.
         */
        public void onMedicionSelected(int data);
    }
	
}
