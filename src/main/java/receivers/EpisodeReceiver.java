/*
 * Polls a web service every 20 seconds for new episodes for this device and client, and stores
 * each one locally. onCreate reads the endpoint and identifiers from preferences, opens the
 * database helper and starts the timer. Each tick fetches episodes, parses them, advances and
 * saves the highest episode ID, then for each episode serializes it and writes a Resultado row
 * plus three XML files, each with a DatosEnvio, DatosPaciente or DatosInterpretacion row linked
 * back to it. The field fecha, set by saveEpisodeDB, is the shared key the later steps use to find
 * that Resultado, so saveEpisodeDB must run first for each episode.
 */
package receivers;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.brivofen.bexencardioscoop.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import objectUtilities.Episode;
import objectUtilities.PatientEnums;

import org.json.JSONArray;
import org.json.JSONObject;

import ormlite.DataBaseManager;
import ormlite.dao.DatosEnvio;
import ormlite.dao.DatosInterpretacion;
import ormlite.dao.DatosPaciente;
import ormlite.dao.Resultado;

import utilities.Informe;
import utilities.MedicionReanibex;
import utilities.MedicionSpecialist;
import utilities.PreferenceUtils;
import utilities.XML;

import web.WebService;

public class EpisodeReceiver extends Service {
    /**
     * Created in iniciarServicio and cancelled in finalizarServicio; it stays null until onCreate
     * has run.
     */
    private Timer timer = null;
    private String clientID;
    private WebService ws;
    /**
     * Fecha of the most recently saved Resultado; written by saveEpisodeDB and read by
     * createSendData, createPatientData and createInterpretation to look up the row they link to.
     */
    private String fecha;
    private String mobileDeviceID;
    /**
     * Highest episode ID seen so far, held as a string. It starts from the "lastEpisodeid"
     * preference and is passed to receiveEpisodes on each poll. setLastEpiosdeID parses it with
     * Integer.parseInt, so it must hold a decimal integer.
     */
    private String episodeID;
    /**
     * The timer runs on a background thread, but a Toast needs a thread with a looper, so showMsg
     * posts its work to the main looper through this handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public EpisodeReceiver() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The endpoint and identifiers are read once here, so preference changes take effect only
        // when the service is created again.
        ws = new WebService(PreferenceUtils.getString("wsNamespace"), PreferenceUtils.getString("wsURL"), getApplicationContext());
        mobileDeviceID = PreferenceUtils.getString("codigoCaja");
        clientID = PreferenceUtils.getString("client");
        episodeID = PreferenceUtils.getString("lastEpisodeid");
        // The helper is opened before the timer starts because the first poll runs immediately,
        // with a delay of 0.
        DataBaseManager.openHelper(this, this.getClass().getSimpleName());
        iniciarServicio();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finalizarServicio();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Redeliver mode makes the system restart the service and resend the last intent after a
        // kill; polling restarts through onCreate, not through the intent.
        return START_REDELIVER_INTENT;
    }

    @Override
    public android.os.IBinder onBind(Intent intent) {
        return null;
    }
    private void iniciarServicio()
    {
        try {
            timer = new Timer();
            // java.util.Timer runs the task on its own background thread, so the network and
            // database calls stay off the main thread. schedule is fixed-delay: the first run is
            // immediate and each later run starts 20 000 ms after the previous one actually
            // started.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    recibirEpisodes();
                }
            }, 0, 20 * 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void recibirEpisodes() {
        // Exceptions are caught so the timer thread survives; an exception escaping a TimerTask
        // would end the Timer thread and stop all later polls.
        try {
            JSONArray episodes = ws.receiveEpisodes(mobileDeviceID,clientID,episodeID);
            // A null array means nothing is stored and episodeID stays as it was.
            if(episodes!=null) {
                List<Episode> episodeList = loadEpisodes(episodes);
                saveData(episodeList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Parses each array element into an Episode; a malformed element is logged and skipped and the
     * rest are still parsed.
     */
    private List<Episode> loadEpisodes(JSONArray episodes) {
        List<Episode> episodeList = new ArrayList<Episode>();
        for (int i = 0; i < episodes.length(); i++) {
            try {
                episodeList.add(new Episode((JSONObject) episodes.get(i)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // episodeID advances as soon as parsing succeeds, before saveData runs for any episode.
        setLastEpiosdeID(episodeList);
        return episodeList;
    }

    /**
     * Keeps the maximum ID. Example: with episodeID "40" and parsed IDs 41, 45 and 43, it becomes
     * "45" and is saved to "lastEpisodeid". An empty list leaves both unchanged.
     */
    private void setLastEpiosdeID(List<Episode> episodeList) {
        if(episodeList != null && episodeList.size()>0)
        {
            for(Episode current:episodeList)
            {
                if(current.getEpisodeID()>Integer.parseInt(episodeID))
                    episodeID = current.getEpisodeID()+"";
            }
            PreferenceUtils.setString("lastEpisodeid", episodeID);
        }
    }

    /**
     * Each episode goes through the same five steps in order. A failure in any step is logged and
     * the loop moves to the next episode. deliveries counts only episodes that completed every
     * step.
     */
    private void saveData(List<Episode> episodeList) throws IOException {
        int deliveries = 0;
        for (Episode episode : episodeList) {
            try {
                // The serialized bytes are stored in the Resultado and also handed to Informe,
                // whose r800 measurement feeds the other steps.
                byte[] bytes = getBytes(episode);
                /* Obtenemos los datos necesarios para crear el Resultado */
                Informe informe = new Informe(bytes);
                // Must come first: it sets this.fecha, which the three following calls use to find
                // this Resultado.
                saveEpisodeDB(episode, bytes, informe.r800);
                createSendData(episode);
                createPatientData(episode,informe.r800);
                createInterpretation(episode,informe.r800);
                ++deliveries;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called once per poll, after the whole batch.
        showMsg(deliveries);
    }

    private void showMsg(int deliveries) {
        // With zero deliveries, no toast is shown.
        if(deliveries>0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String msg = EpisodeReceiver.this.getResources().getString(R.string.msgNewEpisodesMSG);
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Uses standard Java serialization. If Episode is not Serializable, writeObject throws
     * NotSerializableException and saveData skips that episode.
     */
    private byte[] getBytes(Episode episode) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutput out = new ObjectOutputStream(bos);
        out.writeObject(episode);
        byte[] bytes = bos.toByteArray();
        out.close();
        bos.close();
        return bytes;
    }
    /**
     * Builds the main row. File names come from the episode ID; for ID 45 they are
     * "Episode_45.txt" and "Episode_45.xml". enviado is set to true, so InterlocutorService never
     * re-sends the main file for this row. The child links start as null and are filled in by the
     * later steps.
     */
    private void saveEpisodeDB(Episode episode, byte[] bytes, MedicionReanibex medicion) throws IOException {
        Resultado resultado = new Resultado();

        resultado.bytesR800 = bytes;
        resultado.edadPaciente = medicion.getPatientYears();
        resultado.fecha = medicion.getFechaBD();
        resultado.nombreFicheroBinario = "Episode_"+ episode.getEpisodeID() +".txt";
        resultado.nombreFicheroExtranet = "Episode_"+ episode.getEpisodeID() +".xml";
        resultado.fechaHora = episode.getAcquisitionTime();
        resultado.enviado = true;
        resultado.revisadoHemodinamista = false;
        resultado.revisadoIntensivista = false;
        resultado.datosEnvio=null;
        resultado.datosPaciente=null;
        resultado.visualizado=false;

        DataBaseManager.addResultado(resultado,this.getClass().getSimpleName());
        // Saved so the create* methods can find this row by fecha.
        this.fecha = resultado.fecha;
    }
    /**
     * Writes the XML first and then stores the row with enviado true. It links the row to the
     * first Resultado whose fecha equals this.fecha; if several rows share that fecha, only the
     * first one returned is linked.
     */
    private void createInterpretation(Episode episode, MedicionReanibex medicion) throws Exception {
        createXMLInter(episode, medicion);
        DatosInterpretacion datosInterpretacion = new DatosInterpretacion();

        datosInterpretacion.nombreFichero = "Episode_"+episode.getEpisodeID()+".DatosInter.xml";
        datosInterpretacion.enviado= true;
        datosInterpretacion.fecha = this.fecha;

        DataBaseManager.addDatosInterpretacion(datosInterpretacion,this.getClass().getSimpleName());
        List<Resultado> resultados = DataBaseManager.getListaResultadoByFecha(this.fecha, this.getClass().getSimpleName());
        // If no Resultado matches, the DatosInterpretacion row stays unlinked.
        if(resultados!=null && resultados.size()>0)
        {
            Resultado resultado = resultados.get(0);
            resultado.datosInterpretacion = datosInterpretacion;
            DataBaseManager.updateResultado(resultado, this.getClass().getSimpleName());
        }
    }
    /**
     * Writes into the app's private files directory under the same name stored at nombreFichero,
     * for example "Episode_45.DatosInter.xml".
     */
    private void createXMLInter(Episode episode, MedicionReanibex medicion) {
        String path = this.getFilesDir().getAbsolutePath() + "/";
        String fileName = "Episode_"+episode.getEpisodeID()+".DatosInter.xml";
        XML xml = new XML();
        xml.createXMLDatosInterpretacion(path,fileName,medicion);
    }

    /**
     * Stored with enviado false, so InterlocutorService uploads this file later through
     * updateEpisode with 1, once the Resultado counts as sent.
     */
    private void createPatientData(Episode episode, MedicionReanibex medicion) {
        createXMLPatient(episode, medicion);
        DatosPaciente datosPaciente = new DatosPaciente();

        datosPaciente.nombreFichero = "Episode_"+episode.getEpisodeID()+".DatosPaciente.xml";
        datosPaciente.enviado= false;
        datosPaciente.fecha = this.fecha;

        DataBaseManager.addDatosPaciente(datosPaciente,this.getClass().getSimpleName());
        List<Resultado> resultados = DataBaseManager.getListaResultadoByFecha(this.fecha, this.getClass().getSimpleName());
        if(resultados!=null && resultados.size()>0)
        {
            Resultado resultado = resultados.get(0);
            resultado.datosPaciente = datosPaciente;
            DataBaseManager.updateResultado(resultado, this.getClass().getSimpleName());
        }
    }
    private void createXMLPatient(Episode episode, MedicionReanibex medicion) {
        String path = this.getFilesDir().getAbsolutePath() + "/";
        String fileName = "Episode_"+episode.getEpisodeID()+".DatosPaciente.xml";

        XML xml = new XML();
        // getMedicion is cast to MedicionSpecialist, so any other type throws ClassCastException.
        // Gender.valueOf throws IllegalArgumentException if getSex is not an enum constant name.
        // Either exception reaches saveData's catch after DatosEnvio has already been stored, and
        // the interpretation step is skipped.
        xml.createXMLDatosPaciente(path,fileName,
                Integer.toString(PatientEnums.Gender.valueOf(medicion.getSex()).getValue()),
                Integer.toString(medicion.getPatientYears().intValue()),
                ((MedicionSpecialist)medicion.getMedicion()).getPainStartTime(),
                Integer.toString(((MedicionSpecialist)medicion.getMedicion()).getCatheterims()),
                Integer.toString(((MedicionSpecialist)medicion.getMedicion()).getPreviosSurgery()),
                Integer.toString(((MedicionSpecialist)medicion.getMedicion()).getAnticoagulated()),
                Integer.toString(((MedicionSpecialist)medicion.getMedicion()).getRenalFailure()),
                Integer.toString(((MedicionSpecialist)medicion.getMedicion()).getOpaqueDye()),
                Integer.toString(((MedicionSpecialist)medicion.getMedicion()).getKill_ip()),
                medicion.getType().toString(),
                medicion.getRace());
    }

    /**
     * Stored with enviado false, so InterlocutorService uploads this file through updateEpisode
     * with 0.
     */
    private void createSendData(Episode episode) {
        createXMLSend(episode);
        DatosEnvio datosEnvio = new DatosEnvio();

        datosEnvio.nombreFichero = "Episode_"+episode.getEpisodeID()+".DatosEnvio.xml";
        datosEnvio.enviado= false;
        datosEnvio.fecha = this.fecha;

        DataBaseManager.addDatosEnvio(datosEnvio,this.getClass().getSimpleName());
        List<Resultado> resultados = DataBaseManager.getListaResultadoByFecha(this.fecha, this.getClass().getSimpleName());
        if(resultados!=null && resultados.size()>0)
        {
            Resultado resultado = resultados.get(0);
            resultado.datosEnvio = datosEnvio;
            DataBaseManager.updateResultado(resultado, this.getClass().getSimpleName());
        }
    }

    private void createXMLSend(Episode episode) {
        String pathW = this.getFilesDir().getAbsolutePath() + "/";
        String fileNameW = "Episode_"+episode.getEpisodeID()+".DatosEnvio.xml";
        XML xml = new XML();
        /* Datos de envio */
        xml.createXMLDatosEnvio(pathW,fileNameW,episode.getHospitalName(),episode.getHospitalID(),false,false, episode.getActionCode(), "");
    }

    /**
     * Cancels the timer. A task that is already running still finishes, and no later task runs.
     */
    public void finalizarServicio() {
        timer.cancel();
    }
}
