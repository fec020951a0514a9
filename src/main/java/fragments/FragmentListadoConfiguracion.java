/*
 * Settings menu. It shows the entries of the ajustes string array in a list and forwards the
 * tapped position to a ConfiguracionListener, which decides what each entry opens.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.brivofen.bexencardioscoop.R;

public class FragmentListadoConfiguracion extends Fragment{

	private ListView listViewListadoConfiguracion;
	private ConfiguracionListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_listado_configuracion, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listViewListadoConfiguracion = (ListView) getView().findViewById(R.id.listViewListadoConfiguracion);
		// Scroll-container behaviour is turned off for the list.
		listViewListadoConfiguracion.setScrollContainer(false);
		setItems();
		setListener();
	}
	
	private void setItems() {
		String[] items= getActivity().getResources().getStringArray(R.array.ajustes);
		ArrayAdapter<String> adaptador = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);
		listViewListadoConfiguracion.setAdapter(adaptador);
	}
	
	private void setListener() {
		listViewListadoConfiguracion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// With no listener set, taps do nothing.
            	if(listener != null){
            		listener.onConfiguracionSeleccionado(position);
            	}
            }
        });
	}
	
	public void setConfiguracionListener (ConfiguracionListener listener) {
		this.listener = listener;
	}

	public interface ConfiguracionListener {
		/**
		 * numConfiguracion is the zero-based position of the tapped entry in the ajustes array.
		 */
		public void onConfiguracionSeleccionado(int numConfiguracion);
	}
}
