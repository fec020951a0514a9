/*
 * Runs as a foreground service that periodically uploads locally stored results and their side
 * files to a web service. onCreate reads the endpoint, kit code, licence and client from
 * preferences, opens the database helper and starts a fixed-rate timer. onStartCommand promotes
 * the service to the foreground with an ongoing notification. Each tick loads every Resultado and,
 * for rows that have both DatosEnvio and DatosPaciente, sends the main file if it is not yet sent,
 * then sends each side file whose own flag is still false. A flag is saved only when the
 * response's "error" value is greater than zero. updateNotification reuses the builder created in
 * startForeground, so it needs onStartCommand to have run first.
 */
package receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.brivofen.bexencardioscoop.R;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import ormlite.DataBaseManager;
import ormlite.dao.Resultado;

import utilities.PreferenceUtils;

import web.WebService;

public class InterlocutorService extends Service {
    private Timer timer = null;
    private WebService ws;
    private String kit;
    private String clientID;
    /**
     * One ID shared by the foreground start, the updates and the cancel, so all three act on the
     * same notification.
     */
    private final int notif_id = 12245;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Count of successful main-file uploads since this instance was created; it starts again from
     * 0 whenever the service is recreated.
     */
    private int deliveries = 0;
    /**
     * Overwritten in onCreate with the "licenceNum" preference before any upload uses it.
     */
    private String license = "LICENSE_PLACEHOLDER";

        public InterlocutorService() {
        }

        @Override
        public void onCreate() {
            super.onCreate();
            ws = new WebService(PreferenceUtils.getString("wsNamespace"),PreferenceUtils.getString("wsURL"), getApplicationContext());
            kit = PreferenceUtils.getString("codigoCaja");
            license = PreferenceUtils.getString("licenceNum");
            clientID = PreferenceUtils.getString("client");
            DataBaseManager.openHelper(this, this.getClass().getSimpleName());
            // The timer starts in onCreate, so uploads can begin before onStartCommand has posted
            // the notification.
            iniciarServicio();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            finalizarServicio();
            cancelNotification();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Runs on every start command. Creating a channel whose ID already exists does not
            // create a second channel.
            startForeground();
            // Sticky mode restarts the service after a kill with a null intent; the intent is not
            // read here.
            return START_STICKY;
        }

        @Override
        public android.os.IBinder onBind(Intent intent) {
            return null;
        }

    private void startForeground() {
        String channelId = "Interlocutorreceiver2";
        String channelName = "Channel 2";
        NotificationChannel runChan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_HIGH);
        runChan.setDescription("This is channel 2");
        NotificationManager nMgr = getSystemService(NotificationManager.class);
        nMgr.createNotificationChannel(runChan);

        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setContentTitle(getApplication().getResources().getString(R.string.send_note_title))
                .setTicker(getResources().getString(R.string.AppIsLitening))
                .setContentText(getApplication().getResources().getString(R.string.waiting_send))
                .setSmallIcon(R.drawable.x_icon_bump2)
                .setOngoing(true);

        // The three-argument startForeground with a service type requires API 29; the
        // NotificationChannel above requires API 26.
        startForeground(notif_id, notificationBuilder.build(),ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
    }
    private void updateNotification() {
        // Incremented before the text is built; for example, the third success shows "3 " followed
        // by the already_sent string.
        deliveries++;
        String message = deliveries+ " "+ getApplication().getResources().getString(R.string.already_sent);
        notificationBuilder.setContentText(message);
        notificationBuilder.setTicker(message);
        // Updates the existing notification.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Posting again with the same notif_id replaces the notification already shown instead of
        // adding a new one.
        manager.notify(notif_id, notificationBuilder.build());
    }
    private void cancelNotification()
    {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notif_id);
    }
    public void iniciarServicio()
    {
        try {
            Log.i(this.getClass().getSimpleName(),"Iniciando servicio...");
            timer = new Timer();
            // The period is the preference value times 100 ms; for example, 50 gives 5000 ms. A
            // period of 0 or less makes scheduleAtFixedRate throw IllegalArgumentException, which
            // the catch below logs, and no task is scheduled.
            long frecuenciaMillis = PreferenceUtils.getInt("frecuenciaInterlocutor")*100;
            // Fixed rate: if runs fall behind, missed runs execute back-to-back to catch up with
            // the schedule.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    ejecutarTarea();
                }
            },0,frecuenciaMillis);
            Log.i(this.getClass().getSimpleName(),"Temporizador iniciado");
        }
        catch (Exception e)
        {
            Log.i(this.getClass().getSimpleName(),e.getMessage());
        }
    }

    private void ejecutarTarea() {
        Log.i(this.getClass().getSimpleName(),"Ejecutando tarea...");
        List<Resultado> resultados = DataBaseManager.getListaResultado(this.getClass().getSimpleName());
        if(resultados!=null)
        {
            boolean notification  = false;
            /* Obtenemos la lista de resultados para mandarlos */
            for(int i=0; i<resultados.size(); i++)
            {
                Resultado resultado = resultados.get(i);
                // Rows missing either child link are skipped entirely on this tick and checked
                // again on the next.
                if(resultado.datosEnvio != null && resultado.datosPaciente!=null)
                {
                    // Rows created by EpisodeReceiver are stored as sent, so only their side files
                    // go through the blocks below.
                    if(!resultado.enviado)
                    {
                        String fileName = resultado.nombreFicheroExtranet;
                        String fecha = resultado.fecha;
                        JSONObject response = ws.sendEpisode(getFilesDir().getAbsolutePath() + "/", fileName, clientID, kit,license);
                         if(response !=null)
                        {
                            try {
                                int result = response.getInt("error");
                                // Success here means "error" is greater than zero. Zero or a
                                // negative value leaves every flag false, so the row is retried on
                                // the next tick. A missing "error" key throws JSONException, which
                                // is logged, and the flags stay unchanged.
                                if(result>0) {
                                    resultado.enviado = true;
                                    DataBaseManager.updateResultado(resultado,this.getClass().getSimpleName());
                                    // The local file is deleted only after the row update. Both
                                    // child flags are then set to true, so the two update blocks
                                    // below skip this row.
                                    File file = new File(this.getFilesDir().getAbsolutePath() + "/" + fileName);
                                    file.delete();
                                    resultado.datosEnvio.enviado = true;
                                    DataBaseManager.updateDatosEnvio(resultado.datosEnvio, this.getClass().getSimpleName());
                                    resultado.datosPaciente.enviado = true;
                                    DataBaseManager.updateDatosPaciente(resultado.datosPaciente,this.getClass().getSimpleName());
                                    notification = true;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Uploads the DatosEnvio file with 0 as the type argument; the local file is
                    // kept after it is sent.
                    if(resultado.datosEnvio != null && resultado.enviado && !resultado.datosEnvio.enviado)
                    {
                        String fileName = resultado.datosEnvio.nombreFichero;
                        String fecha = resultado.fecha;
                        JSONObject response = ws.updateEpisode(getFilesDir().getAbsolutePath() + "/", fileName, clientID, kit, fecha,0,license);
                        if(response !=null)
                        {
                            try {
                                int result = response.getInt("error");
                                if(result>0) {
                                    resultado.datosEnvio.enviado = true;
                                    DataBaseManager.updateDatosEnvio(resultado.datosEnvio, this.getClass().getSimpleName());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Uploads the DatosPaciente file with 1 as the type argument, under the same
                    // success rule.
                    if(resultado.datosPaciente != null && resultado.enviado && !resultado.datosPaciente.enviado)
                    {
                        String fileName = resultado.datosPaciente.nombreFichero;
                        String fecha = resultado.fecha;
                        JSONObject response = ws.updateEpisode(getFilesDir().getAbsolutePath() + "/", fileName, clientID, kit, fecha,1,license);
                        if(response !=null)
                        {
                            try {
                                int result = response.getInt("error");
                                if(result>0) {
                                    resultado.datosPaciente.enviado = true;
                                    DataBaseManager.updateDatosPaciente(resultado.datosPaciente,this.getClass().getSimpleName());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Only a main-file upload sets the flag, so the counter rises at most once per
                    // row. Resetting it keeps the next row from reusing it.
                    if(notification) {
                        updateNotification();
                        notification = false;
                    }

                }
            }
        }
    }

    /**
     * Same loop as ejecutarTarea, but the main file goes through sendEpisodePDF and side files are
     * not sent separately. Any response longer than one byte counts as success and sets all three
     * flags.
     */
    private void ejecutarTareaPDF() {
        Log.i(this.getClass().getSimpleName(),"Ejecutando tarea...");
        List<Resultado> resultados = DataBaseManager.getListaResultado(this.getClass().getSimpleName());
        if(resultados!=null)
        {
            boolean notification  = false;
            /* Obtenemos la lista de resultados para mandarlos */
            for(int i=0; i<resultados.size(); i++)
            {
                Resultado resultado = resultados.get(i);
                if(resultado.datosEnvio != null && resultado.datosPaciente!=null)
                {
                    if(!resultado.enviado)
                    {
                        String fileName = resultado.nombreFicheroExtranet;
                        String fecha = resultado.fecha;
                        byte[] response = ws.sendEpisodePDF(getFilesDir().getAbsolutePath() + "/", fileName, resultado.fecha,clientID, kit,license);
                         try {
                            // A null response throws NullPointerException here, which the catch
                            // below logs; responses of length 0 or 1 leave the row unsent.
                            if(response.length>1) {
                            resultado.enviado = true;
                            DataBaseManager.updateResultado(resultado,this.getClass().getSimpleName());
                            File file = new File(this.getFilesDir().getAbsolutePath() + "/" + fileName);
                            file.delete();
                            resultado.datosEnvio.enviado = true;
                            DataBaseManager.updateDatosEnvio(resultado.datosEnvio, this.getClass().getSimpleName());
                            resultado.datosPaciente.enviado = true;
                            DataBaseManager.updateDatosPaciente(resultado.datosPaciente,this.getClass().getSimpleName());
                            notification = true;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    if(notification) {
                        updateNotification();
                        notification = false;
                    }

                }
            }
        }
    }
    /**
     * Called from onDestroy; the notification is cancelled separately by cancelNotification.
     */
    public void finalizarServicio(){
            timer.cancel();
        }
    }
