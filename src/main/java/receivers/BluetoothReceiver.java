/*
 * A foreground Android service runs a ReanibexReceiver for the selected model, takes its progress
 * through a Handler, and reports each state change as a broadcast within the app's package while
 * updating its ongoing notification. When a transfer is to be saved (message 4) the received bytes
 * become an Informe; unless a Resultado with the same date string exists, it writes the
 * measurement XML and a Resultado row, then interpretation, sending and patient XML files, each
 * saved as its own row and linked back to that Resultado. The fields nombreFichero and fecha carry
 * the current report's name and date between these steps.
 */
package receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import bluetooth.ReanibexReceiver;

import com.brivofen.bexencardioscoop.R;

import java.util.List;

import objectUtilities.PatientEnums;
import objectUtilities.SelectedModel;

import ormlite.DataBaseManager;
import ormlite.dao.DatosEnvio;
import ormlite.dao.DatosInterpretacion;
import ormlite.dao.DatosPaciente;
import ormlite.dao.Resultado;

import utilities.Informe;
import utilities.MedicionReanibex;
import utilities.PreferenceUtils;
import utilities.UpdateHospitals;
import utilities.XML;

public class BluetoothReceiver extends Service {

    /**
     * True while idle. It is cleared when data starts arriving and set again after an error, a
     * failed save or a completed save.
     */
    public static boolean waitStatus = true;
    /**
     * One id is used to start, repost and cancel the notification, so every update replaces the
     * same foreground notification.
     */
    private static final int notif_id = 2334;
    /**
     * When true, the receiver is started again after each save attempt, whether it stored the
     * report, found a duplicate or failed.
     */
    public static boolean automaticConnection = false;
    private Context ctx;
    /**
     * Base name and date string of the report being saved; processData sets both before the XML
     * helpers below use them for file names and to find the Resultado.
     */
    private String nombreFichero;
    private String fecha;
    ReceiveData reciver;
    Intent intent;
    public static final String BROADCAST_ACTION = "com.bexencardio.receiver.BluetoohtReceiver.Waiting";
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Created in ReceiveData.run and set to null by stopService and onDestroy; while it is null
     * the notification update methods post nothing.
     */
    private ReanibexReceiver logicaReanibex;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        intent = new Intent(BROADCAST_ACTION);
        reciver = new ReceiveData(this);
        // run is called directly, not on a new thread, so opening the database helper and starting
        // the receiver happen on the thread running onCreate.
        reciver.run();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        // ctx is assigned only here, and publishProgress and processData read it, so a start
        // command must arrive before receiver messages are handled.
        this.ctx = this;
        startForeground();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Overrides Context.stopService so that stopping through this service also stops the receiver,
     * drops pending handler messages and removes the notification.
     */
    public boolean stopService(Intent intent) {
        super.stopService(intent);
        reciver.stop();
        if (this.logicaReanibex != null) {
            this.logicaReanibex.stop();
            this.logicaReanibex = null;
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notif_id);
        stopForeground(true);
        stopSelf();
        return true;
    }

    private void startForeground() {

        // The first notification shows the waiting text and is typed as a connected-device
        // foreground service.
        this.startForeground(notif_id, getMyActivityNotification(""), ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
    }

    /**
     * The channel is created on each call, which does not duplicate an existing channel; the
     * builder is kept in notificationBuilder so the update methods can change its text and repost
     * it.
     */
    private Notification getMyActivityNotification(String text) {
        String NOTIFICATION_CHANNEL_ID = "Btreceiver1";
        String channelName = "Channel 1";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setDescription("This is channel 1");
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(chan);

        notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle("Reanibex Data Link")
                .setTicker(this.getApplication().getResources().getString(R.string.AppIsLitening))
                .setContentText(this.getApplication().getResources().getString(R.string.AppIsWaiting))
                .setSmallIcon(R.drawable.x_icon_bump2)
                .setOngoing(true);
        return notificationBuilder.build();
    }

    private void updateNotification(String text) {
        if (this.logicaReanibex != null) {
            // Reposting under notif_id replaces the shown notification instead of adding one.
            notificationBuilder.setContentText(text);
            NotificationManager mNotificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notif_id, notificationBuilder.build());
        }
    }


    /**
     * Like updateNotification but also sets the ticker; it is used for state changes, while plain
     * progress updates only change the text.
     */
    private void updateNotificationWithTicker(String text) {
        if (this.logicaReanibex != null) {
            notificationBuilder.setContentText(text);
            notificationBuilder.setTicker(text);
            NotificationManager mNotificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notif_id, notificationBuilder.build());
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.logicaReanibex != null) {
            this.logicaReanibex.stop();
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notif_id);
        // Cleared before reciver.stop, so that call only drops pending handler messages.
        this.logicaReanibex = null;
        reciver.stop();
        stopForeground(true);
        stopSelf();
    }

    /**
     * Holds the Handler that turns receiver messages into broadcasts, notification text and saves;
     * run is called once from onCreate and stop from both shutdown paths.
     */
    private class ReceiveData implements Runnable {

        private Context context;
        /**
         * Set by processData when the report was already stored and cleared only by a message with
         * code 0, so it stays true across later saves until such a message arrives.
         */
        private boolean repeat = false;

        /**
         * A Handler built without a Looper is bound to the thread that creates it, here the one
         * running onCreate, so handleMessage and every save below run on that thread.
         */
        private Handler msgHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Stops and restarts the receiver, broadcasts Error and marks the service idle
                    // again.
                    case -1:
                        errorConnection();
                        publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Error");
                        updateNotificationWithTicker(getApplication().getResources().getString(R.string.R800TextViewError));
                        waitStatus = true;
                        break;
                    case 0:
                        repeat = false;
                        break;
                    case 1:// Comienza a recibir datos.
                        waitStatus = false;
                        publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Start_Receiving");
                        updateNotificationWithTicker(getApplication().getResources().getString(R.string.R800TextViewRecibiendo));
                        break;
                    case 2:// estamos recibiendo datos.
                        // msg.obj's text is passed as the second argument and parsed as an integer
                        // into the broadcast's flags, so it must be a decimal integer; for example
                        // obj "57" gives an intent whose getFlags() returns 57.
                        publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Receiving_Data", receiving(msg));
                        updateNotification(getApplication().getResources().getString(R.string.R800TextViewRecibiendo));
                        break;
                    case 3:// se ha terminado de recibir datos.
                        publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Finishing");
                        updateNotificationWithTicker(getApplication().getResources().getString(R.string.R800TextViewFinalizando));
                        break;
                    case 4:// guardar los datos recibidos.
                        saveData();
                        break;
                }
            }

            // On success the broadcasts are Saiving, then OK or Already_save, then Waiting; if
            // processData throws, they are Saiving then Error, and waitStatus is set back to true
            // in both cases.
            private void saveData() {
                publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Saiving");
                try {
                    processData();
                    if (repeat) {
                        publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Already_save");
                        updateNotificationWithTicker(getApplication().getResources().getString(R.string.R800RepeatedReport));
                    } else {
                        publishProgress("com.bexencardio.receiver.BluetoohtReceiver.OK");
                        updateNotificationWithTicker(getApplication().getResources().getString(R.string.R800TextViewFinalizado));
                    }
                    waitStatus = true;
                    publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Waiting");
                } catch (Exception e) {
                    publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Error");
                    updateNotificationWithTicker(getApplication().getResources().getString(R.string.R800TextViewError));
                    waitStatus = true;
                } finally {
                    // Runs after success and failure alike, so in automatic mode the receiver
                    // listens again for the next transfer.
                    if (automaticConnection)
                        logicaReanibex.start();
                }
            }

            private void errorConnection() {
                if (logicaReanibex != null) {
                    logicaReanibex.stop();
                    logicaReanibex.start();
                }
            }

            private String receiving(Message msg) {
                // msg.obj must be non-null here, or toString throws.
                return msg.obj.toString();
            }

            // A report counts as saved when any Resultado has the same date string from
            // getFechaBD; a null or empty list means it is new.
            private boolean isAlreadySave(Informe informe) {
                List<Resultado> resultados = DataBaseManager.getListaResultadoByFecha(informe.r800.getFechaBD(), "ReceiveData");
                Resultado resultado = null;
                if(resultados != null && resultados.size() > 0){
                    resultado = resultados.get(0);
                }
                return resultado != null;
            }

            private void processData() {
                // Parses the bytes the receiver collected during the transfer.
                Informe informe = new Informe(logicaReanibex.getListaByte());
                if (!isAlreadySave(informe)) {
                    saveXMLMedicion(informe);
                    // The Resultado must be stored, and nombreFichero and fecha set, before the
                    // three helpers below, because each looks the Resultado up by fecha to link
                    // its own row and names its file from nombreFichero.
                    saveAcquisitoinDB(informe);
                    nombreFichero = informe.r800.getFileName();
                    fecha = informe.r800.getFechaBD();
                    // The steps run as interpretation, sending data, then patient data; if one
                    // throws, the rows and files written before it stay, and a later copy of the
                    // same report is then treated as a duplicate.
                    createIntFile(informe.r800, ctx.getFilesDir().getAbsolutePath() + "/");
                    enviarDatos(informe.r800);
                    createPatientData(informe.r800);
                } else {
                    repeat = true;
                }
            }

            private void saveXMLMedicion(Informe informe) {
                XML xml = new XML();
                xml.createXMLMedicion(ctx.getFilesDir().getAbsolutePath() + "/", informe.r800);
            }

            private void saveAcquisitoinDB(Informe informe) {
                Resultado resultado = new Resultado();
                resultado.bytesR800 = informe.getByteBD();
                resultado.edadPaciente = informe.r800.getPatientYears();
                resultado.fecha = informe.r800.getFechaBD();
                // Both file names come from one base name: a base "B" gives "B.txt" and "B.xml".
                resultado.nombreFicheroBinario = informe.r800.getFileName() + ".txt";
                resultado.nombreFicheroExtranet = informe.r800.getFileName() + ".xml";
                resultado.fechaHora = informe.r800.getMedicion().acquisitionTime;
                resultado.enviado = false;
                resultado.revisadoHemodinamista = false;
                resultado.revisadoIntensivista = false;
                // The three links start null and are filled by createIntFile, createData and
                // createPatientData after this insert.
                resultado.datosEnvio = null;
                resultado.datosPaciente = null;
                resultado.visualizado = false;
                DataBaseManager.addResultado(resultado, "ReceiveData");
            }
        };

        public ReceiveData(Context context) {
            this.context = context;
        }

        public void run() {
            // Opens the database helper before the receiver starts, so it is ready when the first
            // save message arrives.
            DataBaseManager.openHelper(this.context, this.getClass().getSimpleName());
            logicaReanibex = new ReanibexReceiver(this.context, msgHandler, SelectedModel.getModel());
            logicaReanibex.start();
        }

        public void stop() {
            if (logicaReanibex != null) {
                logicaReanibex.stop();
            }
            // Removing all callbacks and messages drops any queued progress or save message, so
            // nothing is broadcast or saved after stop.
            msgHandler.removeCallbacksAndMessages(null);
        }

        /**
         * args[0] is the action; setPackage limits delivery to receivers in this app, and flags
         * are set only when exactly two arguments are given.
         */
        private void publishProgress(String... args) {
            Intent intent = new Intent();
            intent.setAction(args[0]);
            intent.setPackage(BluetoothReceiver.this.getPackageName());
            if (args.length == 2) intent.setFlags(Integer.parseInt(args[1]));
            ctx.sendBroadcast(intent);
        }
    }


    private void enviarDatos(MedicionReanibex medicion) {

        // Unless the offlineMode preference is set, a hospital refresh is started first;
        // createData runs in either case.
        boolean isOffilne = PreferenceUtils.getBoolean("offlineMode");
        if(!isOffilne)
            new UpdateHospitals(this, false).refresh();

        createData(medicion);
    }

    public void createData(MedicionReanibex medicion) {
        String idIncidencia = medicion.getMedicion().getIncidenceId();
        XML xml = new XML();

        // The file goes in the app's files directory as nombreFichero plus ".DatosEnvio.xml", with
        // the hospital name and id read from preferences.
        xml.createXMLDatosEnvio(getFilesDir().getAbsolutePath() + "/", nombreFichero + ".DatosEnvio.xml", getHospital(), getHospitalID(), false, false, idIncidencia, "");

        //Grabamos el nuevo dato de envio y lo unimos a la base de datos
        DatosEnvio dEnvio = new DatosEnvio();
        dEnvio.nombreFichero = nombreFichero + ".DatosEnvio.xml";
        dEnvio.enviado = false;
        dEnvio.fecha = fecha;
        // The row is inserted whether or not a matching Resultado is found, so with no match it
        // stays unlinked.
        DataBaseManager.addDatosEnvio(dEnvio, "ReceiveData");

        List<Resultado> resultados = DataBaseManager.getListaResultadoByFecha(this.fecha, "ReceiveData");
        // Only the first Resultado with this date is linked.
        if (resultados != null && resultados.size() > 0) {
            Resultado resultado = resultados.get(0);
            resultado.datosEnvio = dEnvio;
            DataBaseManager.updateResultado(resultado, "ReceiveData");
        }
    }


    public void createPatientData(MedicionReanibex medicion) {
        XML xml = new XML();
        // Gender.valueOf throws IllegalArgumentException when getSex() names no constant; the
        // exception reaches saveData's catch and produces an Error broadcast.
        int sex = PatientEnums.Gender.valueOf(medicion.getSex()).getValue();
        String years = medicion.getPatientYears().toString();
        String type = medicion.getType().toString();
        String race = medicion.getRace();

        xml.createXMLDatosPaciente(getFilesDir().getAbsolutePath() + "/", nombreFichero + ".DatosPaciente.xml", sex + "", years,
                "--",
                "0",
                "0",
                "0",
                "0",
                "0",
                "-1",
                type + "",
                race);

        //Grabamos el nuevo dato de paciente y lo unimos a la base de datos
        DatosPaciente dPaciente = new DatosPaciente();
        // Same naming as the file written above, so the row points at that file.
        dPaciente.nombreFichero = nombreFichero + ".DatosPaciente.xml";
        dPaciente.enviado = false;
        dPaciente.fecha = fecha;
        DataBaseManager.addDatosPaciente(dPaciente, "ReceiveData");

        List<Resultado> resultados = DataBaseManager.getListaResultadoByFecha(this.fecha, "ReceiveData");
        if (resultados != null && resultados.size() > 0) {
            Resultado resultado = resultados.get(0);
            resultado.datosPaciente = dPaciente;
            DataBaseManager.updateResultado(resultado, "ReceiveData");
        }
    }

    private String getHospital(){
        return PreferenceUtils.getString("hospital");
    }

    private int getHospitalID(){
        return (PreferenceUtils.getInt("hospitalid"));
    }

    /**
     * path is supplied by processData as the files directory plus "/", the same directory the
     * other helpers write to.
     */
    private void createIntFile(MedicionReanibex medicion, String path) {
        XML xml = new XML();
        xml.createXMLDatosInterpretacion(path, nombreFichero + ".DatosInter.xml", medicion);

        //Grabamos el nuevo dato de interpretación y lo unimos a la base de datos
        DatosInterpretacion dInt = new DatosInterpretacion();
        dInt.nombreFichero = nombreFichero + ".DatosInter.xml";
        dInt.enviado = false;
        dInt.fecha = fecha;
        // As in createData, this row is kept even if no Resultado with this date is found to link
        // it to.
        DataBaseManager.addDatosInterpretacion(dInt, "ReceiveData");

        List<Resultado> resultados = DataBaseManager.getListaResultadoByFecha(this.fecha, "ReceiveData");
        if (resultados != null && resultados.size() > 0) {
            Resultado resultado = resultados.get(0);
            resultado.datosInterpretacion = dInt;
            DataBaseManager.updateResultado(resultado, "ReceiveData");
        }
    }
}
