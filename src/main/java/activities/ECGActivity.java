package activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import utilities.Informe;
import utilities.LanguageUtils;

import views.ECG3x4CabreraView;
import views.ECG3x4View;
import views.ECGListaView;

/**
 * Clase que instancia la vista del ECG.
 */
public class ECGActivity extends FragmentActivity {

  /**
   * objeto informe que contiene todos los datos.
   */
  private Informe informe;

  /**
   * Modo en el que se visualiza.
   */
  private int modoECG;
  /**
   * Contexto.
   */
  private Context context;
  /**
   * Ancho.
   */
  private int ancho;
  /**
   * Alto.
   */
  private int alto;

  /**
   * Recoge el contexto, el ancho y el alto de la pantalla, y el modo que se va a instanciar.
   */
  @Override
  protected void onCreate(Bundle b) {
    super.onCreate(b);

    LanguageUtils.setLocale(ECGActivity.this);
    // The ECG is drawn in landscape. onDestroy requests portrait again.
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    Bundle extras = getIntent().getExtras();

    // obtengo el informe de la activity anterior
    informe = (Informe) extras.getSerializable("Informe");
    modoECG = extras.getInt("ModoECG");

    context = this;
    // The "Alto" extra is stored in ancho and "Ancho" in alto. The views receive them in that
    // order.
    ancho = extras.getInt("Alto");
    alto = extras.getInt("Ancho");
    loadView();
  }

  /**
   * Carga la vista.
   */
  public void loadView() {

    View v = null;
    // Mode 1 builds the 3x4 view, mode 2 the 3x4 Cabrera view and mode 3 the list view.
    switch (modoECG) {
      case 1:
        v = new ECG3x4View(context, ancho, alto, informe);

        break;
      case 2:
        v = new ECG3x4CabreraView(context, ancho, alto, informe);

        break;
      case 3:
        v = new ECGListaView(context, ancho, alto, informe);

        break;
    }

    setContentView(v);

  }

  /**
   * Al destruirse la actividad se vuelve a la orientación vertical.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Portrait is requested only after super.onDestroy().
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

  }
}
