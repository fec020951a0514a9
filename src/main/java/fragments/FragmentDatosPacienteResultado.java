/*
 * Read-only view of a patient's data: it binds nine text views in onActivityCreated, and setData
 * then fills them from a Hashtable using the same keys that FragmentDatosPaciente reads from its
 * XML. setData must therefore be called after onActivityCreated.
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

public class FragmentDatosPacienteResultado extends Fragment{

	private TextView  textViewEdad, textViewSexo,textViewHoraInicioDolor,
			textViewKillip, textViewCateterismo, textViewCirugia,
			textViewAnticoagulado, textViewInsuficienciaRenal,textViewAlergia;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_datospacienteresultado, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views are bound here and not in onCreateView, so a setData call made before this
		// step would find these fields still null.
		textViewEdad = (TextView)getView().findViewById(R.id.textViewEdadR);
		textViewSexo = (TextView)getView().findViewById(R.id.textViewSexoR);
		textViewHoraInicioDolor = (TextView)getView().findViewById(R.id.textViewHoraInicioDolorR);
		textViewKillip= (TextView)getView().findViewById(R.id.textViewKillipR);
		textViewCateterismo = (TextView)getView().findViewById(R.id.textViewCateterismoPrevioR);
		textViewCirugia = (TextView)getView().findViewById(R.id.textViewCirugiaR);
		textViewAnticoagulado = (TextView)getView().findViewById(R.id.textViewAnticoaguladoR);
		textViewInsuficienciaRenal = (TextView)getView().findViewById(R.id.textViewInsuficienciaRenalR);
		textViewAlergia = (TextView)getView().findViewById(R.id.textViewAlergiaContrasteR);
	}
	
	/**
	 * The strings are shown exactly as stored, so option groups appear as their tag values. Of the
	 * keys the form saves, only race and type are not shown here.
	 */
	public void setData(Hashtable<String, String> datos){		
		 textViewSexo.setText(datos.get("Sexo"));
		 textViewEdad.setText(datos.get("Edad"));
		 textViewHoraInicioDolor.setText(datos.get("HoraInicioDolor"));
		 textViewKillip.setText(datos.get("Killip"));
		 textViewCateterismo.setText(datos.get("Cateterismo"));
		 textViewCirugia.setText(datos.get("Cirugia"));
		 textViewAnticoagulado.setText(datos.get("Anticoagulado"));
		 textViewInsuficienciaRenal.setText(datos.get("InsuficienciaRenal"));
		 textViewAlergia.setText(datos.get("AlergiaContraste"));
	}

}
