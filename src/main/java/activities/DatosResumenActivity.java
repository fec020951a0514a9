package activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivofen.bexencardioscoop.R;

import java.util.Hashtable;
import java.util.List;

import objectUtilities.PatientEnums;

import ormlite.DataBaseManager;
import ormlite.dao.Resultado;

import utilities.LanguageUtils;
import utilities.PreferenceUtils;
import utilities.XML;

/**
 * Clase que muestra los datos del paciente para un resultado determinado.
 */
public class DatosResumenActivity extends Activity {

  /** Fecha del fichero. */
  String fechaFichero;
  /** Nombre fichero resultado extranet. */
  String nombreFichero;
  /** Nombre del fichero anexo de envío. */
  String nombreFicheroEnvio;
  /** Nombre del fichero anexo de paciente. */
  String nombreFicheroPaciente;

  /**
   * Carga los datos del paciente de fecha pasada por Intent y los lleva a la
   * pantalla de la actividad.
   *
   * @param savedInstanceState parámetros recibidos de la actividad padre
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The locale is applied before setContentView so the inflated layout and the strings read
    // later use the chosen language.
    LanguageUtils.setLocale(DatosResumenActivity.this);
    setContentView(R.layout.datosresumen);
    // This looks the button up in the inflated layout, so it must run after setContentView.
    setModifyButton();

    Bundle extras = getIntent().getExtras();
    // A "fecha" extra is required. It is kept in fechaFichero so modificarDatos can pass it on.
    fechaFichero = extras.getString("fecha");

    setData(fechaFichero);
  }

  /**
   * Muestra el botón de Modificar sólo si está activo reanibexr800.
   */
  private void setModifyButton() {
    boolean reanibexr800 = PreferenceUtils.getBoolean("reanibexr800");

    if (!reanibexr800) {
      Button diagBoton = findViewById(R.id.ModificarDatos);
      diagBoton.setVisibility(View.GONE);
    }
  }

  /**
   * Obtiene los datos de paciente y de envío a partir de la fecha pasada.
   *
   * @param fecha fecha del resultado.
   */
  private void setData(String fecha) {
    // The helper is opened before the query. The simple class name goes with each call as the
    // caller tag.
    DataBaseManager.openHelper(DatosResumenActivity.this,
        getClass().getSimpleName());
    List<Resultado> listaResultado = DataBaseManager.getListaResultadoByFecha
        (fecha, getClass().getSimpleName());

    // With no result for this date nothing is loaded and the views keep their layout defaults.
    // When several results match, only the first is shown.
    if (listaResultado != null && listaResultado.size() > 0) {
      Resultado resultado = listaResultado.get(0);

      // nombreFichero is set only here, so modificarDatos passes null when no result was found.
      nombreFichero = getFileRealName(resultado);

      // Sending data and patient data are optional and load independently of each other.
      if (resultado.datosEnvio != null) {
        loadSendData(resultado);
      }

      if (resultado.datosPaciente != null) {
        nombreFicheroPaciente = resultado.datosPaciente.nombreFichero;
        setPatientData(nombreFicheroPaciente, resultado);
      }

    }
  }

  /**
   * Devuelve el nombre del fichero, quitando los cuatro últimos caracteres (la extensión).
   *
   * @param resultado el resultado del que se está obteniendo el num fichero
   * @return el nombre del fichero
   */
  private String getFileRealName(Resultado resultado) {
    // This assumes a four-character extension including the dot, e.g. "abc.xml" gives "abc". A
    // name shorter than four characters throws StringIndexOutOfBoundsException.
    return resultado.nombreFicheroExtranet.substring
        (0, resultado.nombreFicheroExtranet.length() - 4);
  }

  /**
   * Carga los datos de envío.
   */
  private void loadSendData(Resultado resultado) {
    XML dataXML = new XML();
    // Cargamos los datos obtenidos el obj nombreFicheroEnvio
    nombreFicheroEnvio = resultado.datosEnvio.nombreFichero;
    Hashtable<String, String> datos = dataXML.getXMLDatosEnvio(this,
        getFilesDir().getAbsolutePath() + "/" + nombreFicheroEnvio);

    if (datos != null) {
      setSentData(datos);
    }
  }

  /**
   * Carga los datos de envío en la Vista.
   *
   * @param datos datos a cargar
   */
  private void setSentData(Hashtable<String, String> datos) {
    ((TextView) this.findViewById(R.id.textViewCodigoActuacionValor)).setText(
        datos.get("CodigoActuacion"));
    ((TextView) this.findViewById(R.id.textViewHospitalADerivarValor)).setText(
        datos.get("Hospital"));
    ((TextView) this.findViewById(R.id.textViewAvisarHemodinamistaValor)).setText
        (translateValue(datos.get("AvisarHemodinamista")));
    ((TextView) this.findViewById(R.id.textViewSCACESTValor)).setText
        (translateValue(datos.get("SCACEST")));
  }

  /**
   * Carga los datos personales y generales.
   *
   * @param nombre    nombre del fichero de resultado
   * @param resultado el resultado del que estamos obteniendo los datos
   */
  private void setPatientData(String nombre, Resultado resultado) {
    XML dataXML = new XML();
    Hashtable<String, String> datosPaciente = dataXML.getXMLDatosPaciente(
        this, getFilesDir().getAbsolutePath() + "/" + nombre);
    // When the patient file yields no data, only the age is shown, taken from the stored result.
    // edadPaciente must then be non-null.
    if (datosPaciente != null) {
      setFieldsPatient(datosPaciente);
    } else {
      // Si no hay datos buscamos la edad con el dato resultado
      ((TextView) findViewById(R.id.textViewEdadValor)).setText(resultado.edadPaciente.toString());
    }
  }

  /**
   * Muestra los datos recogidos en la tabla hash en la Vista.
   *
   * @param datos datos de paciente a cargar
   */
  private void setFieldsPatient(Hashtable<String, String> datos) {
    setSex(datos);
    setAge(datos);
    setType(datos);
    setRace(datos);
    setGeneralData(datos);
  }

  /**
   * Muestra el sexo recogido en la tabla hash.
   *
   * @param datos la tabla hash con los datos del paciente
   */
  private void setSex(Hashtable<String, String> datos) {
    // Tendremos que traducir el dato en caso de tipo sexo
    ((TextView) this.findViewById(R.id.textViewSexoValor)).setText(translateGender(datos.get("Sexo")));
  }

  /**
   * Muestra la edad recogida.
   *
   * @param datos la tabla hash con los datos del paciente
   */
  private void setAge(Hashtable<String, String> datos) {
    ((TextView) this.findViewById(R.id.textViewEdadValor)).setText(datos.get("Edad"));
  }

  /**
   * Muestra el tipo.
   *
   * @param datos la tabla hash con los datos del paciente
   */
  private void setType(Hashtable<String, String> datos) {
    ((TextView) this.findViewById(R.id.textViewTipoValor)).setText(translateType((datos.get("Tipo"))));
  }

  /**
   * Muestra la raza del paciente.
   *
   * @param datos la tabla hash con los datos del paciente
   */
  private void setRace(Hashtable<String, String> datos) {
    ((TextView) this.findViewById(R.id.textViewRazaValor)).setText(translateRace((datos.get("Raza"))));
  }

  /**
   * Muestra los datos de Killip, problemas para cateterismo, cirugía, alergias a contraste...
   *
   * @param datos la tabla hash con los datos del paciente
   */
  private void setGeneralData(Hashtable<String, String> datos) {
    ((TextView) this.findViewById(R.id.textViewHoraInicioDolorValor)).setText(datos.get("HoraInicioDolor"));
    ((TextView) this.findViewById(R.id.textViewKillipValor)).setText(translateKillip(datos.get("Killip")));
    ((TextView) this.findViewById(R.id.textViewCateterismo)).setText(translateOption(datos.get("Cateterismo")));
    ((TextView) this.findViewById(R.id.textViewCirugia)).setText(translateOption(datos.get("Cirugia")));
    ((TextView) this.findViewById(R.id.textViewAnticoagulado)).setText(translateOption(datos.get("Anticoagulado")));
    ((TextView) this.findViewById(R.id.textViewInsRenal)).setText(translateOption(datos.get("InsuficienciaRenal")));
    ((TextView) this.findViewById(R.id.textViewAlergiaContraste)).setText(translateOption(datos.get("AlergiaContraste")));
  }

  /**
   * Método que se ejecuta cuando se pulsa el botón Modificar. Lleva a la pantalla de datos de
   * envío, pasando los datos necesarios a la siguiente pantalla.
   *
   * @param view vista
   */
  public void modificarDatos(View view) {
    // Both values travel as one nested Bundle under the "Datos" extra, not as top-level extras.
    Bundle datos = new Bundle();
    datos.putString("NombreFichero", nombreFichero);
    datos.putString("Fecha", fechaFichero);
    Intent intent = new Intent(this, DatosDeEnvioActivity.class);
    intent.putExtra("Datos", datos);
    startActivity(intent);
    // finish() removes this screen from the back stack, so going back from the next screen does
    // not return here.
    finish();
  }

  /**
   * Traduce el valor.
   *
   * @param valor v
   * @return el valor traducido
   */
  private String translateValue(String valor) {
    // Only the exact lowercase string "true" maps to yes; any other string maps to no. A missing
    // key gives null here, which throws.
    if (valor.equals("true")){
      return getResources().getString(R.string.DatosPacienteSI);
    }

    return getResources().getString(R.string.DatosPacienteNO);
  }

  /**
   * Traduce el sexo del paciente.
   *
   * @param valor v
   * @return el valor traducido
   */
  private String translateGender(String valor) {
    try {
      // The numeric value is shifted by one into the array, so value -1 is element 0 and "0" shows
      // element 1. Null, non-numeric or out-of-range values fall to the unknown text through the
      // catch.
      int valorInt = Integer.parseInt(valor);
      return getResources().getStringArray(R.array.NombreGenero)[valorInt + 1];
    } catch (Exception e) {
      return getResources().getString(R.string.DatosPacienteRadioButtonUnknown);
    }
  }

  /**
   * Traduce el tipo del paciente.
   *
   * @param valor v
   * @return el valor traducido
   */
  private String translateType(String valor) {
    try {
      int valorInt = Integer.parseInt(valor);
      // Same +1 offset as the gender array; "1" shows element 2.
      return getResources().getStringArray(R.array.NombreTipo)[valorInt + 1];
    } catch (Exception e) {
      return getResources().getString(R.string.DatosPacienteRadioButtonUnknown);
    }
  }

  /**
   * Traduce la raza del paciente.
   *
   * @param valor v
   * @return el valor traducido
   */
  private String translateRace(String valor) {
    try {
      // Race is stored as the enum constant name, not as a number. getValue() plus one is the
      // index. An unmatched name or null falls to the unknown text.
      return getResources().getStringArray(R.array.NombreDeRaza)
          [PatientEnums.Race.valueOf(valor).getValue() + 1];
    } catch (Exception e) {
      return getResources().getString(R.string.DatosPacienteRadioButtonUnknown);
    }
  }

  /**
   * Traduce el valor de una opción del paciente.
   *
   * @param valor v
   * @return el valor traducido
   */
  private String translateOption(String valor) {
    try {
      int valorInt = Integer.parseInt(valor);
      // Unlike the other translators, options index the array directly with no offset, so "0"
      // shows element 0.
      return getResources().getStringArray(R.array.OpcionesPacient)[valorInt];
    } catch (Exception e) {
      return getResources().getString(R.string.DatosPacienteRadioButtonUnknown);
    }
  }

  /**
   * Traduce el valor obtenido de la clase killip.
   *
   * @param valor v
   * @return el valor traducido
   */
  private String translateKillip(String valor) {
    try {
      int valorInt = Integer.parseInt(valor);
      // Same +1 offset as gender and type.
      return getResources().getStringArray(R.array.NombreKillip)[valorInt + 1];
    } catch (Exception e) {
      return getResources().getString(R.string.DatosPacienteRadioButtonUnknown);
    }
  }

}
