/*
 * Shows stored measurement results one at a time, loaded from the database when the activity is
 * created. onCreate opens the database helper, reads every Resultado and places
 * FragmentMedicionConcreta in the drawer layout. Each onResume builds a fresh list dialog and
 * reloads the selected result. Loading marks the result as viewed unless the "reanibexr800"
 * preference is set, rebuilds the Informe from its bytes, refreshes the menu and feeds
 * Globals.model. Whether a fragmentECG frame exists in the layout decides tablet or phone: on a
 * tablet the ECG is drawn inline, and on a phone ECGActivity is started.
 */
package activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivofen.bexencardioscoop.R;

import fragments.FragmentECG;
import fragments.FragmentListaMediciones;
import fragments.FragmentMedicionConcreta;

import java.util.Hashtable;
import java.util.List;

import objectUtilities.sharedata.Globals;

import ormlite.DataBaseManager;
import ormlite.dao.Resultado;

import utilities.Informe;
import utilities.LanguageUtils;
import utilities.PreferenceUtils;
import utilities.XML;

public class ListadoMedicionActivity extends AppCompatActivity implements FragmentListaMediciones.FragmentListaMedicionesListener {
	/**
	 * ECG layout mode: 1 is 3x4, 2 is 3x4 Cabrera and 3 is 3x1, as set from the menu items. The
	 * loads read this field.
	 */
	private int modoECG;
	/**
	 * Index into listaResultado of the result on screen. It starts at 0, so the list needs at
	 * least one entry; NuevaMedicionActivity opens this screen only when the list is non-empty.
	 */
	private int posicionMedicionSeleccionado;
	private List<Resultado> listaResultado;
	/**
	 * Report built from the selected result's bytes. It stays null until the first load, which
	 * onPrepareOptionsMenu checks.
	 */
	private Informe informe;
	private FragmentMedicionConcreta fragment;
	private DrawerLayout drawerLayout; //ECG
	private ListView drawerList; //ECG
	private ActionBarDrawerToggle drawerToggle;
	private FragmentListaMediciones dialogListaMediciones;
	private Context context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The context field is assigned after the fragment transaction. This still works because
		// loadEcg, its only reader, runs from onResume, which comes after onCreate.
		super.onCreate(savedInstanceState);
		LanguageUtils.setLocale(this);
		setContentView(R.layout.activity_listado_medicion);
		loadDatabaseResults();
		loadFragmentTransaction();
		context = this;
		posicionMedicionSeleccionado = 0;
		modoECG = 1;
	}

	private void loadDatabaseResults() {
		// The simple class name is the tag passed to every DataBaseManager call in this class,
		// including the later updateResultado.
		DataBaseManager.openHelper(this, this.getClass().getSimpleName());
		listaResultado = DataBaseManager.getListaResultado(this.getClass().getSimpleName());
	}

	private void loadFragmentTransaction() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		fragment = new FragmentMedicionConcreta();
		FragmentManager fmg = getSupportFragmentManager();
		FragmentTransaction ft = fmg.beginTransaction();
		// Replaces the whole content of drawer_layout with the measurement fragment.
		ft.replace(R.id.drawer_layout, fragment);
		ft.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new dialog on every resume picks up the current list. Reloading the stored position
		// re-renders the screen after returning from another activity.
		dialogListaMediciones = new FragmentListaMediciones();
		dialogListaMediciones.setFragmentListaMedicionesListener(this);
		dialogListaMediciones.setData(listaResultado);
		loadMedicion(posicionMedicionSeleccionado);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		FrameLayout frameLayoutECG = (FrameLayout) findViewById(R.id.fragmentECG);
		// The fragmentECG frame exists only in the tablet layout, so its presence selects the
		// menu.
		if (frameLayoutECG != null) // tablet
			inflater.inflate(R.menu.menu, menu);
		else // smartphone
			inflater.inflate(R.menu.menusmartphone, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// invalidateOptionsMenu in loadMedicion(int) re-runs this method, so the interpretation
		// item tracks whether the current measurement has interpretation enabled.
		if (informe != null && informe.r800.getMedicion().interpretation.getIntEnable()) {
			MenuItem itemDatosPaciente = menu.findItem(R.id.action_interpreta);
			itemDatosPaciente.setVisible(true);
		} else {
			MenuItem itemDatosPaciente = menu.findItem(R.id.action_interpreta);
			itemDatosPaciente.setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FrameLayout frameLayoutECG = (FrameLayout) findViewById(R.id.fragmentECG);
		boolean tablet = false;
		if (frameLayoutECG != null)
			tablet = true;
		else
			tablet = false;
		int itemId = item.getItemId();
		if (itemId == R.id.action_datos_paciente) {
			start_datos_resumidos();
			return true;
		} else if (itemId == R.id.action_lista_mediciones) {
			showListMeadiciones();
			return true;
		} else if (itemId == R.id.action_interpreta) {
			start_interpretation();
			return true;
		} else if (itemId == R.id.ecg_3x4) {
			modoECG = 1;
			star_ECG(1, tablet);
			return true;
		} else if (itemId == R.id.ecg_3x4cabrera) {
			modoECG = 2;
			star_ECG(2, tablet);
			return true;
		} else if (itemId == R.id.ecg_3x1) {
			modoECG = 3;
			star_ECG(3, tablet);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void showListMeadiciones() {
		dialogListaMediciones.show(getSupportFragmentManager(), "fragment_lista_mediciones");
	}

	private void start_interpretation() {
		Intent intent = new Intent(this, DatosDeInterpretacion.class);
		Bundle b = new Bundle();
		// informe is non-null here because this item is visible only when a report is loaded.
		b.putString("nombreFichero", informe.r800.getFileName());
		b.putString("fecha", informe.r800.getFechaBD());
		intent.putExtras(b);
		startActivity(intent);
	}

	private void star_ECG(int modoECG, boolean tablet) {
		// On a tablet, reloading the same position redraws the inline ECG fragment with the new
		// mode. On a phone, the ECG opens in its own activity.
		if (tablet)
			this.loadMedicion(posicionMedicionSeleccionado);
		else

			loadMedicion();
	}

	private void loadMedicion() {
		Informe informe;
		try {
			// A fresh Informe is built from the selected result's bytes. Its size and that of the
			// measurement view are sent so ECGActivity can draw at that size. Any exception is
			// printed and no activity is started.
			informe = new Informe(this.listaResultado.get(posicionMedicionSeleccionado).bytesR800);
			Intent intent = new Intent(this, ECGActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("Informe", informe);
			b.putInt("ModoECG", modoECG);
			int alto = findViewById(R.id.fragmentMedicionConcreta).getHeight();
			int ancho = findViewById(R.id.fragmentMedicionConcreta).getWidth();
			b.putInt("Alto", alto);
			b.putInt("Ancho", ancho);
			intent.putExtras(b);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void start_datos_resumidos() {
		Intent intent = new Intent(this, DatosResumenActivity.class);
		Bundle b = new Bundle();
		b.putString("nombreFichero", informe.r800.getFileName());
		b.putString("fecha", informe.r800.getFechaBD());
		intent.putExtras(b);
		startActivity(intent);
	}

	@Override
	public void onMedicionSelected(int posicionMedicionSeleccionado) {
		// The position is stored first so later menu actions act on the chosen result. The dialog
		// fragment is then removed in its own transaction.
		this.posicionMedicionSeleccionado = posicionMedicionSeleccionado;
		loadMedicion(posicionMedicionSeleccionado);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.remove(dialogListaMediciones);
		transaction.commit();
	}

	private void loadMedicion(int posicion) {
		Resultado resultado = listaResultado.get(posicion);
		// Outside the "reanibexr800" mode, an unseen result is flagged and written back once.
		// Results already seen cause no database write.
		if (!PreferenceUtils.getBoolean("reanibexr800"))
			if (!resultado.visualizado) {
				resultado.visualizado = true;
				DataBaseManager.updateResultado(resultado, this.getClass().getSimpleName());
			}
		this.informe = new Informe(resultado.bytesR800);
		// The interpretation item follows the report now shown.
		invalidateOptionsMenu();
		loadGeneralData(resultado);
	}

	private void loadGeneralData(Resultado resultado) {
		FrameLayout frameLayoutECG = (FrameLayout) findViewById(R.id.fragmentECG);
		// Only the tablet layout reads the sending and patient XML files and rebuilds the inline
		// ECG. Both layouts then load the model and set the title to the episode start.
		if (frameLayoutECG != null) {
			loadSend(resultado);
			loadPatient(resultado);
			loadEcg();
		}
		Globals.model.loadData(informe.r800);
		getSupportActionBar().setTitle(informe.r800.getMedicion().episodeStart.toString());
	}

	private Hashtable<String, String> loadSend(Resultado resultado) {
		String nombreDatosEnvioFile = resultado.datosEnvio.nombreFichero;
		// The path is the app's files directory plus "/" plus the file name stored with the
		// result.
		return new XML().getXMLDatosEnvio(this,
				this.getFilesDir().getAbsolutePath() + "/"
						+ nombreDatosEnvioFile);
	}

	private Hashtable<String, String> loadPatient(Resultado resultado) {
		String nombreDatosPacienteFile = resultado.datosPaciente.nombreFichero;
		return new XML().getXMLDatosPaciente(
				this, this.getFilesDir().getAbsolutePath() + "/"
						+ nombreDatosPacienteFile);
	}

	private void loadEcg() {
		FrameLayout fr = (FrameLayout) findViewById(R.id.fragmentECG);
		// The ECG fragment is given the frame's current size and the current modoECG. It replaces
		// whatever fragment was there before.
		int alto = fr.getHeight();
		int ancho = fr.getWidth();
		FragmentECG fragment = new FragmentECG();
		fragment.setData(context, informe, modoECG, ancho, alto);
		FragmentManager fmg = getSupportFragmentManager();
		FragmentTransaction ft = fmg.beginTransaction();
		ft.replace(R.id.fragmentECG, fragment);
		ft.commit();
	}
}
