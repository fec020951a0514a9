/*
 * Shows one settings screen chosen by the integer extra "NumeroConfiguracion" and places the
 * matching fragment in the activity's fragment container.
 */
package activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivofen.bexencardioscoop.R;

import fragments.FragmentIdioma;
import fragments.FragmentInformacion;
import fragments.FragmentPreferencias;

import utilities.LanguageUtils;

public class ConfiguracionConcretaActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        LanguageUtils.setLocale(this);
		
		setContentView(R.layout.activity_configuracion_concreta);
		Bundle extras = getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is absent, and 0 selects the information fragment.
		int NumConfig = extras.getInt("NumeroConfiguracion");
		
		setFragments(NumConfig);
	}

	private void setFragments(int NumConfig){
		/* Donde el fragmento de cada uno de la lista tendrá un numero clave para saber cual cargar*/
		Fragment fragment;
		// 1 picks the language fragment and 2 the preferences fragment; 0 and any other value, for
		// example 7, fall back to the information fragment.
		switch(NumConfig){
		case 0:
			fragment = new FragmentInformacion();
			break;
		case 1:
			fragment = new FragmentIdioma();
			break;
		case 2:
			fragment = new FragmentPreferencias();
			break;
		default: 
			fragment = new FragmentInformacion();
		break;
		}
		
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// replace removes whatever fragment the container held, and commit schedules the change
		// instead of running it at once.
		transaction.replace(R.id.fragmentConfiguracion, fragment);
		transaction.commit();		
	
	}
}
