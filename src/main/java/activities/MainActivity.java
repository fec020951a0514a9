package activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brivofen.bexencardioscoop.R;

import ormlite.DataBaseManager;

import utilities.LanguageUtils;

/**
 * Home screen of the hospital mode ("reanibexr800" off), started by NuevaMedicionActivity. It
 * leads to the reports received from the server and to the settings.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LanguageUtils.setLocale(this);
		setContentView(R.layout.activity_main);
		DataBaseManager.openHelper(this, getClass().getSimpleName());
	}

	public void pulsaBotonInformacion(View v) {
		startActivity(new Intent(this, ListadoConfiguracionActivity.class));
	}

	public void pulsaBotonInformesAlmacenados(View v) {
		// ListadoMedicionActivity needs at least one result.
		if (DataBaseManager.getListaResultado(getClass().getSimpleName()).size() > 0) {
			startActivity(new Intent(this, ListadoMedicionActivity.class));
		} else {
			Toast.makeText(this, R.string.msgEmptyMeasures, Toast.LENGTH_SHORT).show();
		}
	}
}
