package activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivofen.bexencardioscoop.R;

import fragments.FragmentIdioma;
import fragments.FragmentInformacion;
import fragments.FragmentListadoConfiguracion;
import fragments.FragmentPreferencias;

import utilities.LanguageUtils;

/**
 * Clase que contiene las tres secciones de la configuración de la aplicación: informacion de la
 * aplicación, idioma y preferencias del usuario.
 */
public class ListadoConfiguracionActivity extends FragmentActivity implements
    FragmentListadoConfiguracion.ConfiguracionListener {

  /**
   * Actualiza la configuración del idioma y crea instancias de la interfaz de configuración.
   *
   * @param savedInstanceState la instancia de la interfaz de configuración guardada
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LanguageUtils.setLocale(ListadoConfiguracionActivity.this);
    setContentView(R.layout.activity_listado_configuracion);

    // The list fragment is declared in the layout. The listener makes list selections call back
    // into this activity.
    FragmentListadoConfiguracion fragment = (FragmentListadoConfiguracion)
        getSupportFragmentManager().findFragmentById(R.id.fragmentListadoConfiguracion);
    fragment.setConfiguracionListener(this);

    // When the layout includes fragmentLayout, details show beside the list, and section 0 is
    // shown at start.
    FrameLayout fragmentLayout = findViewById(R.id.fragmentLayout);
    if (fragmentLayout != null) {
      onConfiguracionSeleccionado(0);
    }
  }

  /**
   * Selecciona el fragmento de la identificación de la configuración lanzada por el listener.
   *
   * @param numeroConfiguracion indica el fragmento seleccionado de la lista de configuración
   */
  @Override
  public void onConfiguracionSeleccionado(int numeroConfiguracion) {

    FrameLayout fragmentLayout = findViewById(R.id.fragmentLayout);

    // Without that pane, the selection opens ConfiguracionConcretaActivity with the number under
    // "NumeroConfiguracion", and this list activity finishes.
    if (fragmentLayout != null) {
      loadConfFragments(numeroConfiguracion);

    } else {
      Bundle datos = new Bundle();
      datos.putInt("NumeroConfiguracion", numeroConfiguracion);

      Intent intent = new Intent(this, ConfiguracionConcretaActivity.class);

      intent.putExtras(datos);

      startActivity(intent);

      finish();
    }
  }

  /**
   * Carga los distintos fragmentos para cada configuración con la que cuenta.
   *
   * @param numeroConfiguracion referencia que indica a que configuración se va a acceder
   */
  private void loadConfFragments(int numeroConfiguracion) {
    Fragment fragment = null;

    // 0 is information, 1 language and 2 preferences. Any other number leaves the pane unchanged.
    switch (numeroConfiguracion) {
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
        break;
    }

    if (fragment != null) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction ft = fragmentManager.beginTransaction();
      // replace swaps out whatever fragment the pane currently holds.
      ft.replace(R.id.fragmentLayout, fragment);
      ft.commit();
    }
  }
}
