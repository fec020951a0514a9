/*
 * Language picker. It lists the display names, shows the currently saved one, and on a tap stores
 * the matching code under the "idioma" preference. It then relaunches the settings screens and
 * finishes the current activity.
 */
package fragments;

import activities.ConfiguracionConcretaActivity;
import activities.ListadoConfiguracionActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivofen.bexencardioscoop.R;

import utilities.PreferenceUtils;

public class FragmentIdioma extends Fragment {

	private TextView textViewIdiomaSeleccionado;
	private ListView listViewIdioma;
	private Activity activity;
	private Resources resources;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_idioma, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		textViewIdiomaSeleccionado = (TextView) getView().findViewById(R.id.textViewIdiomaSeleccionado);
		listViewIdioma = (ListView) getView().findViewById(R.id.listViewIdioma);
		activity = getActivity();
		resources = getResources();
		setIdiomas();
		setListener();
	}
	
	private void setIdiomas() {
		// idiomas holds display names and idiomasvalor holds codes, as parallel arrays. The index
		// of the saved code in idiomasvalor picks the label, so the saved preference must match
		// one of the codes, otherwise index stays -1.
		String[] items= resources.getStringArray(R.array.idiomas);
		String[] idiomasValor= resources.getStringArray(R.array.idiomasvalor);
		String idioma = PreferenceUtils.getString("idioma");
		int index=-1;
		for(int i=0; i<idiomasValor.length; i++){
			String valor= idiomasValor[i];
			if(valor.equals(idioma)){
				index=i;
				break;
			}
		}
		textViewIdiomaSeleccionado.setText(items[index]);
		ArrayAdapter<String> adaptador = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items);
		listViewIdioma.setAdapter(adaptador);
	}
	
	private void setListener() {
		listViewIdioma.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes the code array, relying on it lining up with the
				// displayed idiomas array.
				String[] idioma = resources.getStringArray(R.array.idiomasvalor);
				PreferenceUtils.setString("idioma", idioma[position]);
				Intent intent;
				System.out.println(activity.getLocalClassName());
				// Inside ConfiguracionConcretaActivity, the list activity is started first and
				// then the concrete activity with NumeroConfiguracion 1, so both screens are
				// rebuilt with the list beneath. Anywhere else, only the list is started.
				if(activity.getLocalClassName().contains("ConfiguracionConcretaActivity")){
					intent = new Intent(activity.getApplicationContext(),ListadoConfiguracionActivity.class);
					startActivity(intent);
					intent = new Intent(activity.getApplicationContext(),ConfiguracionConcretaActivity.class);
					Bundle bundle = new Bundle();	
					bundle.putInt("NumeroConfiguracion", 1);
					intent.putExtras(bundle);
				}else{
					intent = new Intent(activity.getApplicationContext(),ListadoConfiguracionActivity.class);
				}
				startActivity(intent);
				// Finishing removes the screen that was built before the language changed.
				activity.finish();
			}
		});
	}
}
