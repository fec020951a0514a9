package activities;

import Crypt.ManagePairKey;
import Crypt.Signature;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.brivofen.bexencardioscoop.R;

import org.json.JSONException;
import org.json.JSONObject;

import ormlite.DataBaseManager;

import utilities.CheckNumber;
import utilities.PreferenceUtils;

import web.WebService;

/**
 * Activity que muestra la pantalla de inicio de la aplicación y permite
 * activarla mediante un PIN.
 */
public class InicioAppActivity extends Activity {

  /**
   * Conexión al servicio web.
   */
  private WebService ws;
  /**
   * Indica si la aplicación se activa de manera online/offline.
   * TRUE -> activación offline
   * FALSE -> activación online
   */
  private Boolean modeOffline = true;
  /**
   * Licencia de activación leida.
   */
  private String licence = "";
  /**
   * Código de validación de activación leído.
   */
  private String validation = "";
  /**
   * Contexto de la aplicación.
   */
  private Context context;

  /**
   * Muestra la vista y, si la aplicación ya está activada, comprueba los permisos y lanza la
   * siguiente actividad; si no, crea la conexión al servicio web.
   *
   * @param savedInstanceState parámetros recibidos de la actividad padre
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_inicioapp);

    context = this;
    DataBaseManager.openHelper(this, getClass().getSimpleName());

    // The "activado" preference selects the path. An activated device goes straight to the
    // permission check and the next screen; otherwise the web service client used by activarCodigo
    // is built from the stored namespace and URL.
    if (PreferenceUtils.getBoolean("activado")) {
      CheckNumber.checkNum(getApplication());
      checkPermission();

    } else {
      ws = new WebService(PreferenceUtils.getString("wsNamespace"), PreferenceUtils.getString
          ("wsURL"), context);
    }
  }

  /**
   * Comprueba que se tienen los permisos de bluetooth, y lanza la siguiente actividad.
   */
  public void checkPermission() {

    // Both BLUETOOTH_CONNECT and BLUETOOTH_ADMIN must be granted to continue. Otherwise they are
    // requested with code 1, answered in onRequestPermissionsResult.
    if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
        == PackageManager.PERMISSION_GRANTED
        && checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN)
        == PackageManager.PERMISSION_GRANTED) {
      lanzarSiguienteActivity();
      return;
    }

    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_ADMIN}, 1);
  }

  /**
   * Comprueba que se tienen los permisos de bluetooth.
   *
   * @param requestCode  request code
   * @param permissions  permissions requested
   * @param grantResults permisos otorgados
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Entries 0 and 1 follow the order requested in checkPermission. A denial calls
    // checkPermission again while Android still shows the prompt, so the app does not move on
    // until both are granted. An interrupted request gives no results and is not asked again.
    if (requestCode == 1) {
      if (grantResults.length < 2) {
        return;
      }
      if (grantResults[0] != PackageManager.PERMISSION_GRANTED
          || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
        if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
          checkPermission();
        }
      } else {
        lanzarSiguienteActivity();
      }
    } else {
      checkPermission();
    }
  }

  /**
   * Método que se ejecuta al pulsar el botón de activar. Hace una llamada al servicio web y
   * procesa los datos recibidos.
   *
   * @param view vista
   */
  public void activarCodigo(View view) {
    EditText texto = findViewById(R.id.editTextCodigo);
    EditText texto2 = findViewById(R.id.EditTextValidation);
    String codigo = texto.getText().toString();
    validation = texto2.getText().toString();

    // Both the licence code and the validation code are required; validation is kept in its field.
    if (codigo == null || codigo.equals("") || validation == null || validation.equals("")) {
      notEmptyFielsMsg();
      return;
    }

    JSONObject response = ws.activarCodigo(codigo, validation);

    try {
      // A null response or an "id" of -1 counts as a failed activation. Any other id goes to
      // processResponse.
      if (response != null && response.getInt("id") != -1) {
        processResponse(response, codigo);
      } else {
        // For the code "LSN_1234_0" the failure message is not shown.
        if (!codigo.equals("LSN_1234_0")) {
          wrongLicenceMsg();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      wrongLicenceMsg();
    }
  }

  /**
   * Muestra mensaje al usuario de que debe rellenars ambos campos.
   */
  public void notEmptyFielsMsg() {
    Toast.makeText(context, R.string.NotEmptyFields, Toast.LENGTH_LONG).show();
  }

  /**
   * Muestra mensaje al usuario de que ha intentado hackear la app.
   */
  private void hackLicenceMsg() {
    Toast.makeText(context, "YOU HAVE HACK THIS APP", Toast.LENGTH_LONG).show();
  }

  /**
   * Muestra mensaje al usuario de que se ha tecleado mal la licencia.
   */
  private void wrongLicenceMsg() {
    Toast.makeText(context, R.string.LicenciaIncorrecta, Toast.LENGTH_LONG).show();
  }

  /**
   * Muestra mensaje al usuario de que se ha tecleado bien la licencia.
   */
  private void rightLicenceMsg() {
    Toast.makeText(context, R.string.LicenciaCorrecta, Toast.LENGTH_LONG).show();
  }

  /**
   * Analiza la respuesta recibida de la activación.
   *
   * @param response  JSON
   * @param licenseId código id de licencia
   */
  private void processResponse(JSONObject response, String licenseId) {
    try {
      int idResult = response.getInt("id");

      // Ids -1 and 0 show the wrong-licence message. Id 1 must pass the signature check before
      // anything is stored. Other ids do nothing.
      switch (idResult) {
        case -1: // Error
          wrongLicenceMsg();
          break;

        case 0: // Licencia no activa
          wrongLicenceMsg();
          break;

        case 1: // Licencia activada
          // If validDPuk fails, no preference is written.
          if (validDPuk(response, licenseId)) {
            processValidResponse(response, licenseId);
          } else {
            hackLicenceMsg();
          }
          break;

        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
      wrongLicenceMsg();
    }
  }

  /**
   * Analiza la respuesta recibida asumiendo que la licencia ha sido activada con éxito.
   *
   * @param response  JSON
   * @param licenseId código id de licencia
   * @throws Exception e
   */
  private void processValidResponse(JSONObject response, String licenseId) throws Exception {
    // This must run first: it writes "activado" and sets modeOffline from the response, and
    // modeOffline chooses the branch below.
    saveConfigurationData(response);

    if (modeOffline) {
      saveOfflineData();
    } else {
      saveIdentificationData(response);
      saveHospitals(response);
      PreferenceUtils.setString("licenceNum", licenseId);
    }

    // checkPermission may start the next activity and finish this one; the toast still shows,
    // since it uses this context.
    checkPermission();
    rightLicenceMsg();
  }

  /**
   * Comprueba que la licencia sea válida.
   *
   * @param response  JSON
   * @param codigo    código de licencia leído
   * @return boolean
   * @throws JSONException exception
   */
  private boolean validDPuk(JSONObject response, String codigo) throws JSONException {
    // A missing "puk", "sa" or "sign" key throws JSONException, which processResponse catches and
    // turns into the wrong-licence message.
    String puk = response.getString("puk");
    String sa = response.getString("sa");
    String sign = response.getString("sign");

    Signature sgtr = new Signature();
    return sgtr.checkPuk(sa, puk, sign, codigo);
  }

  /**
   * Almacena en la PuK del servidor recibida del servicio web.
   *
   * @param response -> respuesta recibida
   * @throws JSONException -> gestionada superiormente
   */
  private void saveServerPuk(JSONObject response) throws JSONException, Exception {
    String puk = response.getString("puk");
    ManagePairKey mPairK = new ManagePairKey(getApplicationContext());
    mPairK.storeServerPuk(puk);
  }

  /**
   * Guarda los datos recibidos cuando la configuración de la app va a ser offline.
   */
  private void saveOfflineData() {
    PreferenceUtils.setString("hospital", "Hospital 1");
    PreferenceUtils.setInt("hospitalid", 1);
    // Offline mode stores three hospitals, "Hospital 1" to "Hospital 3" with ids "1" to "3". The
    // selection above is id 1.
    for (int ind = 1; ind < 4; ind++) {
      DataBaseManager.addHospital("Hospital " + ind, "Hospital " + ind,
          "" + ind, getClass().getSimpleName());
    }
    PreferenceUtils.setString("codigoCaja", "-1");
    PreferenceUtils.setString("client", "-1");
    PreferenceUtils.setString("licenceNum", licence);
  }

  /**
   * Almacena las Preferencias con la información de Hospitales.
   *
   * @param response -> respuesta recibida
   * @throws JSONException -> gestionada superiormente
   */
  private void saveHospitals(JSONObject response) throws JSONException {
    PreferenceUtils.setString("hospital", response.getString("center"));
    PreferenceUtils.setInt("hospitalid", response.getInt("centerID"));

    // "centers" and "centersID" are parallel comma-separated lists matched by position, e.g. "A,B"
    // with "7,9" stores A with id 7 and B with id 9. idCentros needs at least as many entries as
    // centros, or indexing throws.
    String[] centros = response.getString("centers").split(",");
    String[] idCentros = response.getString("centersID").split(",");

    for (int ind = 0; ind < centros.length; ind++) {
      String cent = centros[ind];
      DataBaseManager.addHospital(cent, cent, idCentros[ind], getClass().getSimpleName());
    }
  }

  /**
   * Almacena las Preferencias con información identificativa de la aplicación.
   *
   * @param response -> respuesta recibida
   * @throws JSONException -> gestionada superiormente
   */
  private void saveIdentificationData(JSONObject response) throws JSONException {
    PreferenceUtils.setString("codigoCaja", response.getString("mobileDevice"));
    PreferenceUtils.setString("client", response.getString("client"));
  }

  /**
   * Almacena las Preferencias con información de configuración de la aplicación.
   *
   * @param response -> respuesta recibida
   * @throws JSONException -> gestionada superiormente
   */
  private void saveConfigurationData(JSONObject response) throws JSONException {
    // Only a String value "true" sets a flag. A JSON boolean true is a Boolean, and equals("true")
    // on it is false. A missing key throws JSONException.
    PreferenceUtils.setBoolean("reanibexr800", response.get("r800Active").equals("true"));
    PreferenceUtils.setBoolean("activado", true);

    PreferenceUtils.setBoolean("movipen", response.get("movipen").equals("true"));
    modeOffline = response.get("modeOffline").equals("true");
    PreferenceUtils.setBoolean("offlineMode", modeOffline);
  }

  /**
   * Lanza la siguiente actividad.
   */
  private void lanzarSiguienteActivity() {

    Intent i = new Intent(this, NuevaMedicionActivity.class);
    startActivity(i);
    // Finishing removes the activation screen from the back stack.
    finish();

    return;
  }

  /**
   * Trampa. Activación intrusiva.
   */
  private void trampa() {
    String[] centers = {"hospital_Boom", "hospital 2", "hospital 3"};
    modeOffline = true;

    /*carga de los hospitales o centros*/
    String[] centersIds = {"1", "2", "3"};

    for (int ind = 0; ind < centers.length; ind++) {
      String cent = centers[ind];
      DataBaseManager.addHospital(cent, cent, centersIds[ind], getClass().getSimpleName());
    }


    /*carga los datos de identificacion*/
    PreferenceUtils.setString("codigoCaja", "166");

    PreferenceUtils.setString("hospital", "hospital_Boom");
    PreferenceUtils.setBoolean("activado", true);
    PreferenceUtils.setBoolean("reanibexr800", true);

    PreferenceUtils.setBoolean("movipen", false);
    PreferenceUtils.setInt("hospitalid", 1);
    PreferenceUtils.setString("client", "4");
    PreferenceUtils.setBoolean("offlineMode", modeOffline);
    PreferenceUtils.setString("licenceNum", licence);
    checkPermission();


  }
}
