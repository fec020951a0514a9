/*
 * Process-wide singleton over one private SharedPreferences file holding the app's configuration.
 * init must run before any static getter or setter, which all dereference the single instance. The
 * first construction seeds every CONFIGURACION key with its INIT default. Getters fall back to
 * fixed values for missing keys, and setters write through one shared editor and commit at once.
 */
package utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
    /**
     * A single editor is reused for every write. Each setter commits only its own put, because
     * every put is followed by a commit.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferencias;
    private static PreferenceUtils preferenceUtils;

    /**
     * Defaults written on first run, each under the CONFIGURACION key of the same name.
     */
    private interface INIT {
        String CODIGO_CAJA = "CAJA666";
        String LAST_EPISODE_ID = "0";
        int FRECUENCIA_INTERLOCUTOR = 60;
        int SETTINGS_PASSWORD = 2301;
        String IDIOMA = "en";
        int PRIORIDAD_ALARMA = 2;
        String PALARBRA_CLAVE = "NOVA";
        String DIAS_MEDICION = "15";
        float BRILLO = 0.5f;
        boolean LOG_INTERNO = false;
        boolean LOG_EXTERNO = false;
        String SERVERURL = "https://server.example/";
        int SERVERPORT = 4455;
        String WSURL = "https://server.example/";
        String RSURL = "https://server.example/";
        String WSNAMESPACE = "none";
        boolean EN_USO = false;
        boolean REANIBEXR800 = true;

        boolean MOVIPEN = false;
        boolean ACTIVADO = false;
        boolean ITALIA = false;
        String CLIENT = "0";
        boolean OFFLINE_MODE = true;
        boolean AUTOCONNECTION = true;
        String HOSPITAL = "";
        int HOSPITALID = 0;
        String PID = "";
        String LICENCENUM = "---";
    }

    /**
     * Preference key names used by callers, for example UpdateHospitals for the box code, web
     * service settings and hospital.
     */
    public interface CONFIGURACION {
        String CODIGO_CAJA = "codigoCaja";
        String LAST_EPISODE_ID = "lastEpisodeid";
        String FRECUENCIA_INTERLOCUTOR = "frecuenciaInterlocutor";
        String SETTINGS_PASSWORD = "contrasena";
        String IDIOMA = "idioma";
        String PRIORIDAD_ALARMA = "prioridadAlarma";
        String PALARBRA_CLAVE = "palabraClave";
        String DIAS_MEDICION = "diasMedicion";
        String BRILLO = "brillo";
        String LOG_INTERNO = "logInterno";
        String LOG_EXTERNO = "logExterno";
        String SERVERURL = "serverIP";
        String SERVERPORT = "serverPort";
        String WSURL = "wsURL";
        String RSURL = "rsURL";
        String WSNAMESPACE = "wsNamespace";
        String EN_USO = "enUso";
        String REANIBEXR800 = "reanibexr800";
        String MOVIPEN = "movipen";
        String ACTIVADO = "activado";
        String ITALIA = "italia";
        String CLIENT = "client";
        String HOSPITAL = "hospital";
        String HOSPITALID = "hospitalid";
        String OFFLINE_MODE = "offlineMode";
        String AUTOCONNECTION = "autoConnection";
        String PID = "pid";
        String LICENCENUM = "licenceNum";
    }

    private PreferenceUtils(Context context){
        // File name is the package name plus "_preferences".
        preferencias = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        editor = preferencias.edit();

        // First run: store the default configuration
        if(preferencias.getString(CONFIGURACION.CODIGO_CAJA, null) == null){
            editor.putString(CONFIGURACION.CODIGO_CAJA, INIT.CODIGO_CAJA);
            editor.putString(CONFIGURACION.LAST_EPISODE_ID, INIT.LAST_EPISODE_ID);
            editor.putInt(CONFIGURACION.FRECUENCIA_INTERLOCUTOR, INIT.FRECUENCIA_INTERLOCUTOR);
            editor.putInt(CONFIGURACION.SETTINGS_PASSWORD, INIT.SETTINGS_PASSWORD);
            editor.putString(CONFIGURACION.IDIOMA, INIT.IDIOMA);
            editor.putInt(CONFIGURACION.PRIORIDAD_ALARMA, INIT.PRIORIDAD_ALARMA);
            editor.putString(CONFIGURACION.PALARBRA_CLAVE, INIT.PALARBRA_CLAVE);
            editor.putString(CONFIGURACION.DIAS_MEDICION, INIT.DIAS_MEDICION);
            editor.putFloat(CONFIGURACION.BRILLO, INIT.BRILLO);
            editor.putBoolean(CONFIGURACION.LOG_INTERNO, INIT.LOG_INTERNO);
            editor.putBoolean(CONFIGURACION.LOG_EXTERNO, INIT.LOG_EXTERNO);
            editor.putBoolean(CONFIGURACION.EN_USO, INIT.EN_USO);
            editor.putBoolean(CONFIGURACION.REANIBEXR800, INIT.REANIBEXR800);
            editor.putBoolean(CONFIGURACION.MOVIPEN, INIT.MOVIPEN);
            editor.putString(CONFIGURACION.HOSPITAL, INIT.HOSPITAL);
            editor.putBoolean(CONFIGURACION.AUTOCONNECTION, INIT.AUTOCONNECTION);

            editor.putBoolean(CONFIGURACION.ACTIVADO, INIT.ACTIVADO);
            editor.putBoolean(CONFIGURACION.ITALIA, INIT.ITALIA);
            editor.putString(CONFIGURACION.SERVERURL, INIT.SERVERURL);
            editor.putInt(CONFIGURACION.SERVERPORT, INIT.SERVERPORT);
            editor.putString(CONFIGURACION.WSNAMESPACE, INIT.WSNAMESPACE);
            editor.putString(CONFIGURACION.WSURL, INIT.WSURL);
            editor.putString(CONFIGURACION.RSURL, INIT.RSURL);
            editor.putString(CONFIGURACION.CLIENT, INIT.CLIENT);
            editor.putInt(CONFIGURACION.HOSPITALID, INIT.HOSPITALID);
            editor.putBoolean(CONFIGURACION.OFFLINE_MODE, INIT.OFFLINE_MODE);

            editor.putString(CONFIGURACION.PID, INIT.PID);
            editor.putString(CONFIGURACION.LICENCENUM, INIT.LICENCENUM);

            // apply writes in the background, so the constructor does not block on disk.
            editor.apply();
        }
    }

    /**
     * Only the first call builds the instance; later calls are ignored. The application context is
     * kept, so no activity is held by the singleton.
     */
    public static void init(Context context){
        if(preferenceUtils == null)
            preferenceUtils = new PreferenceUtils(context.getApplicationContext());
    }

    /**
     * A missing key returns a single space, not null or "". SharedPreferences throws
     * ClassCastException if the key holds another type.
     */
    public static String getString(String key){
        return preferenceUtils.preferencias.getString(key, " ");
    }

    /**
     * commit writes synchronously on the calling thread; its success result is not returned.
     */
    public static void setString(String key, String value){
        preferenceUtils.editor.putString(key, value);
        preferenceUtils.editor.commit();
    }

    public static Boolean getBoolean(String key){
        return preferenceUtils.preferencias.getBoolean(key, false);
    }

    public static void setBoolean(String key, Boolean value){
        preferenceUtils.editor.putBoolean(key, value);
        preferenceUtils.editor.commit();
    }

    /**
     * A missing key returns -1.
     */
    public static int getInt(String key){
        return preferenceUtils.preferencias.getInt(key, -1);
    }

    public static void setInt(String key, int value){
        preferenceUtils.editor.putInt(key, value);
        preferenceUtils.editor.commit();
    }

    /**
     * A missing key returns -1.0f.
     */
    public static float getFloat(String key){
        return preferenceUtils.preferencias.getFloat(key, -1);
    }

    public static void setFloat(String key, float value){
        preferenceUtils.editor.putFloat(key, value);
        preferenceUtils.editor.commit();
    }
}
