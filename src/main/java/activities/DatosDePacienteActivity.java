package activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.brivofen.bexencardioscoop.R;

import fragments.FragmentDatosPaciente;

import utilities.LanguageUtils;

/**
 * Last step of the flow: saves the patient data and returns to the measurement list.
 */
public class DatosDePacienteActivity extends FragmentActivity {

	private FragmentDatosPaciente fragmentDatosPaciente;
    private String nombreFichero, fecha;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Seteo del idioma
        LanguageUtils.setLocale(this);
		
		// Renderizamos la vista
		setContentView(R.layout.activity_datos_de_paciente);
		
		// The "Datos" bundle built by DatosDeEnvioActivity carries NombreFichero and Fecha.
		Bundle b = getIntent().getBundleExtra("Datos");
		
		nombreFichero = b.getString("NombreFichero");
        fecha = b.getString("Fecha");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Obtenemos los objetos para operar con la interfaz
		fragmentDatosPaciente = (FragmentDatosPaciente) getSupportFragmentManager().findFragmentById(R.id.fragmentDatosPaciente);

		// Se realiza el seteo con los datos del fichero
		fragmentDatosPaciente.setData(nombreFichero);
	}
	
	/*
	 * Guarda los datos del FragmentDatosPaciente y vuelve al listado de mediciones.
	 */
	public void enviarMedicion(View v){
		System.out.println("ENVIAR MEDICION FIN");
		fragmentDatosPaciente.saveData(nombreFichero, fecha);

		// Finalmente se redirige al user al listado de mediciones
		Intent nIntent = new Intent(this, ListadoMedicionActivity.class);
		startActivity(nIntent);
		finish();	
	}
	
	/**
	 * Back is ignored, so this screen is left only through enviarMedicion.
	 */
	@Override
	public void onBackPressed() {
	
	}
	
}
