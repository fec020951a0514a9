package activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.brivofen.bexencardioscoop.R;

import fragments.FragmentDatosEnvio;

import utilities.LanguageUtils;

public class DatosDeEnvioActivity extends FragmentActivity {

	private FragmentDatosEnvio fragmentDatosEnvio;
    private String nombreFichero, fecha;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Seteo del idioma
        LanguageUtils.setLocale(this);
		
		// Renderizamos la vista
		setContentView(R.layout.activity_datos_de_envio);
		
		Bundle b = new Bundle();
		// The new Bundle is discarded. Without a "Datos" extra, b is null.
		b = getIntent().getBundleExtra("Datos");
		nombreFichero = b.getString("NombreFichero");
        fecha = b.getString("Fecha");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//Obtenemos los objetos para operar con la interfaz
		fragmentDatosEnvio = (FragmentDatosEnvio)getSupportFragmentManager().findFragmentById(R.id.fragmentDatosEnvio);
		
		//Seteamos los datos con los obtenidos del extra nombreFichero
		fragmentDatosEnvio.setData(nombreFichero);
		
	}
	
	/**
	 * Back is ignored, so this screen is left only through enviarMedicion.
	 */
	@Override
	public void onBackPressed() {

	}
	
	// Guarda los datos de envío y pasa a los datos del paciente
	public void enviarMedicion(View v){

		// Saves before moving on. The next screen receives the same file name and date.
		fragmentDatosEnvio.saveData(nombreFichero, fecha);
        Bundle b = new Bundle();
        b.putString("NombreFichero", nombreFichero);
        b.putString("Fecha", fecha);
        Intent intent = new Intent(this, DatosDePacienteActivity.class);
        intent.putExtra("Datos", b);
        startActivity(intent);
		// Finishing keeps this screen out of the back stack.
		finish();
	}
}
