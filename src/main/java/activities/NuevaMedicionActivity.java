/*
 * Runs the screen that receives new measurements over Bluetooth through the BluetoothReceiver
 * service and shows the connection state. onStart reads the preferences for ambulance type
 * ("reanibexr800"), offline mode and automatic connection. It starts the server services when
 * online and restores the status label. onResume checks permissions and then startBluetoothFlow
 * picks automatic or manual connection. Broadcasts from the service reach mIntentReceiver, which
 * updates the label, the progress bar and status. The flags mReceiversRegistered and manualOn, and
 * the static BluetoothReceiver.automaticConnection and waitStatus, are read and written by the
 * start, stop and UI methods together.
 */
package activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.brivofen.bexencardioscoop.R;

import java.util.List;

import ormlite.DataBaseManager;
import ormlite.dao.Resultado;

import receivers.BluetoothReceiver;
import receivers.EpisodeReceiver;
import receivers.InterlocutorService;

import utilities.LanguageUtils;
import utilities.PermissionManager;
import utilities.PreferenceUtils;

public class NuevaMedicionActivity extends AppCompatActivity {

    /**
     * Index into statusL of the last state shown. It persists across onStart so the label can be
     * restored.
     */
    private int status = 0;
    private ProgressBar progressBarEstadoConexion;
    private TextView textViewEstadoConexion;
    private PermissionManager permissions;
    private Boolean ambulance;
    /**
     * Shared service intent for BluetoothReceiver, reused by each start.
     */
    private Intent intent;
    private Boolean autoConnect;
    private Boolean offlineMode;
    private Resources res;
    /**
     * Guards registration. unregisterReceiver on a receiver that is not registered throws
     * IllegalArgumentException, so every unregister checks this first.
     */
    private boolean mReceiversRegistered = false;
    /**
     * True while a manual connection the user started is active. A button tap then stops it
     * instead of starting it.
     */
    private boolean manualOn = false;
    /**
     * Indexed by the status field: 0 connecting, 1 error, 2 finishing, 3 finished, 4 receiving.
     * onStart uses it to restore the label after the activity comes back.
     */
    int[] statusL = {R.string.R800TextViewConectando, R.string.R800TextViewError, R.string.R800TextViewFinalizando,
            R.string.R800TextViewFinalizado, R.string.R800TextViewRecibiendo};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtils.setLocale(this);
        setContentView(R.layout.activity_nueva_medicion);

        permissions = new PermissionManager(this);
        this.textViewEstadoConexion = (TextView) this.findViewById(R.id.textViewEstadoConexion);
        this.progressBarEstadoConexion = (ProgressBar) this.findViewById(R.id.progressBarEstadoConexion);
        this.intent = new Intent(this, BluetoothReceiver.class);
        res = getResources();
        DataBaseManager.openHelper(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setAppType must run before startServerConnServices because that method reads ambulance.
        setAppType();

        setAppMode();
        setAutoConnection();
        if (!offlineMode) { // online mode
            // start communication servicess
            startServerConnServices();
        }
        this.textViewEstadoConexion.setText(res.getText(statusL[status]));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissions.allGranted()) {
            startBluetoothFlow();
        } else {
            // startBluetoothFlow is passed as the callback of the permission request.
            permissions.requestAll(this::startBluetoothFlow);
        }
    }

    private void startBluetoothFlow() {
        setAutoConnection();
        // Start bluetooth in background if is not already running
        boolean isBluetoothServiceRunning = isRunningService(BluetoothReceiver.class);

        // Example: automatic on and ambulance calls setAutoConnect. Manual with the service still
        // running calls setManualConnect, which stops or resumes it. Manual with no service does
        // nothing until the button is tapped.
        if (autoConnect && ambulance) {
            setAutoConnect(isBluetoothServiceRunning);
        } else if (!autoConnect && isBluetoothServiceRunning) {
            setManualConnect();
        }

        setUI();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Updates stop while the activity is not visible. The next onResume goes through
        // startBluetoothFlow, which registers the receiver again where needed.
        if (mReceiversRegistered) {
            unregisterReceiver(mIntentReceiver);
            mReceiversRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only when the "movipen" preference is set, a broadcast with the message
        // "StartMCloudRouterService" is sent as the activity is destroyed.
        if (PreferenceUtils.getBoolean("movipen")) {
            Intent intent = new Intent("appA.action.BROADCAST");
            intent.putExtra("message", "StartMCloudRouterService");
            sendBroadcast(intent);
        }
    }

    private void finalizar() {
        finish();
    }

    private void setAutoConnect(boolean isBluetoothServiceRunning) {
        // The static flag is set before the service starts. startForegroundService is used so the
        // start is allowed as a foreground service.
        BluetoothReceiver.automaticConnection = true;

        if(!isBluetoothServiceRunning){
            ContextCompat.startForegroundService(this, intent);
        }
        registerReceiver();
        manualOn = false;
    }

    private void setManualConnect() {
        // waitStatus true means the service is idle waiting, so it is stopped. Otherwise a
        // transfer is in progress, and listening resumes in manual mode.
        if (BluetoothReceiver.waitStatus) {
            if (mReceiversRegistered) {
                unregisterReceiver(mIntentReceiver);
                mReceiversRegistered = false;
            }
            stopService(new Intent(this, BluetoothReceiver.class));
            manualOn = false;
        } else { // communication in progress: re-start receiving messages BR
            registerReceiver();
            manualOn = true;
            BluetoothReceiver.automaticConnection = false;
        }
    }

    private void setUI(boolean manual){
        this.manualOn = manual;
        setUI();
    }

    private void setUI(){
        LinearLayout layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
        RelativeLayout layoutConnectionBtn = findViewById(R.id.layoutConnectionBtn);
        ImageButton buttonConnect = findViewById(R.id.buttonConnect);

        // In automatic mode the button is disabled and progress is always shown. In manual mode
        // progress is hidden only when nothing was started and the service is not running.
        // Otherwise manualOn is forced true so the next tap stops the connection.
        if (autoConnect) {
            buttonConnect.setEnabled(false);
            layoutProgress.setVisibility(View.VISIBLE);
        } else { // Manual Mode
            layoutConnectionBtn.setVisibility(View.VISIBLE);
            buttonConnect.setEnabled(true);

            if (!manualOn && !isRunningService(BluetoothReceiver.class)) {
                layoutProgress.setVisibility(View.GONE);
            } else {
                layoutProgress.setVisibility(View.VISIBLE);
                manualOn = true;
            }
        }
    }

    public void clickConnectButton(View view) {
        // The button works as a toggle only in manual mode. In automatic mode taps are ignored.
        if (!autoConnect) { // Manual mode
            LinearLayout layoutProgress = (LinearLayout) findViewById(R.id.layoutProgress);
            if (!manualOn) { // first time
                layoutProgress.setVisibility(View.VISIBLE);

                if(!isRunningService(BluetoothReceiver.class)) { // if not started BluetoothReceiver
                    startService(intent);
                }

                registerReceiver();
                manualOn = true;
                BluetoothReceiver.automaticConnection = false;
            } else { // connection already started: reset and stop it
                // With automaticConnection false, startConnection unregisters the receiver, stops
                // the service and resets the UI. The lines after it hide the progress again.
                startConnection();
                layoutProgress.setVisibility(View.GONE);
                manualOn = false;
            }
        }
    }

    private void closeManualConnection() {
        // The service is stopped only in manual mode and only while it is waiting. This way,
        // leaving for another screen never cuts off a transfer in progress.
        if (!autoConnect && isRunningService(BluetoothReceiver.class)
                && BluetoothReceiver.waitStatus) {
            // unregister receiver and stop service
            if (mReceiversRegistered) {
                unregisterReceiver(mIntentReceiver);
                mReceiversRegistered = false;
            }
            stopService(new Intent(NuevaMedicionActivity.this, BluetoothReceiver.class));
            manualOn = false;
        }
    }

    public void pulsaBotonInformacion(View v) {
        this.closeManualConnection();
        Intent intent = new Intent(this, ListadoConfiguracionActivity.class);
        startActivity(intent);
    }

    public void pulsaBotonInformesAlmacenados(View v) {
        this.closeManualConnection();
        List<Resultado> listaResultado = DataBaseManager.getListaResultado(this.getClass().getSimpleName());
        // The list screen opens only when at least one result exists, which is what its first load
        // of position 0 needs.
        if (listaResultado.size() > 0) {
            Intent intent = new Intent(this, ListadoMedicionActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(this, getResources().getString(R.string.msgEmptyMeasures), Toast.LENGTH_SHORT).show();
        }
    }

    private void setAppMode() {
        offlineMode = PreferenceUtils.getBoolean("offlineMode");
    }

    private void setAppType() { // reanimation or ambulance
        ambulance = PreferenceUtils.getBoolean("reanibexr800");
        // When not in ambulance mode, MainActivity is started on top. This activity is not
        // finished.
        if(!ambulance) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    private void setAutoConnection() {
        autoConnect = PreferenceUtils.getBoolean("autoConnection");

    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press of Back asks for confirmation to exit. Returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(res.getText(R.string.InicioAppDialogExitText))
                    .setCancelable(false)
                    .setPositiveButton(res.getText(R.string.InicioAppDialogExitYes),
                            getDialogPositive()
                    )
                    .setNegativeButton(res.getText(R.string.InicioAppDialogExitNo),
                            getDialogNegative()
                    );
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    private DialogInterface.OnClickListener getDialogPositive() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Teardown order: first the receiver, then the Bluetooth service if running, then
                // the server services, and finally finish.
                if (mReceiversRegistered) {
                    unregisterReceiver(mIntentReceiver);
                    mReceiversRegistered = false;
                }
                if (isRunningService(BluetoothReceiver.class)) {
                    stopService(new Intent(NuevaMedicionActivity.this, BluetoothReceiver.class));
                }
            stopServerConnServices();
                finalizar();
            }
        };
    }

    private DialogInterface.OnClickListener getDialogNegative() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        };
    }

    private void startServerConnServices() {
        // Example: on the first onStart outside ambulance mode, only EpisodeReceiver is started.
        // On a later onStart it is already running, so InterlocutorService is started too, unless
        // it is already running.
        if (ambulance || isRunningService(EpisodeReceiver.class)) {
            if (!isRunningService(InterlocutorService.class)) {
                startService(new Intent(this, InterlocutorService.class));
            }
        } else { // reanimation
            startService(new Intent(this, EpisodeReceiver.class));
        }
    }

    private void stopServerConnServices() {
        // Outside ambulance mode the InterlocutorService that the start choice above may have
        // started is stopped along with the EpisodeReceiver.
        if (ambulance) {
            stopService(new Intent(this, InterlocutorService.class));
        } else {

            stopService(new Intent(this, EpisodeReceiver.class));
            stopService(new Intent(this, InterlocutorService.class));
        }

    }

    private void registerReceiver() {
        // The flag makes repeated calls harmless. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts from this app. The action strings must match the ones the service sends,
        // spelled as they stand.
        if (!mReceiversRegistered) {
            // first time
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bexencardio.receiver.BluetoohtReceiver.Waiting");
            filter.addAction("com.bexencardio.receiver.BluetoohtReceiver.Error");
            filter.addAction("com.bexencardio.receiver.BluetoohtReceiver.Finishing");
            filter.addAction("com.bexencardio.receiver.BluetoohtReceiver.OK");
            filter.addAction("com.bexencardio.receiver.BluetoohtReceiver.Receiving_Data");
            filter.addAction("com.bexencardio.receiver.BluetoohtReceiver.Saiving");
            filter.addAction("com.bexencardio.receiver.BluetoohtReceiver.Start_Receiving");
            filter.addAction("com.bexencardio.receiver.BluetoohtReceiver.Already_save");
            ContextCompat.registerReceiver(this, mIntentReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            mReceiversRegistered = true;
        }
    }

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.bexencardio.receiver.BluetoohtReceiver.Error")) {
                errorConnection();
            } else if (intent.getAction().equals("com.bexencardio.receiver.BluetoohtReceiver.Waiting")) {
                startConnection();
            } else if (intent.getAction().equals("com.bexencardio.receiver.BluetoohtReceiver.Start_Receiving")) {
                startReceiving();
            } else if (intent.getAction().equals("com.bexencardio.receiver.BluetoohtReceiver.Receiving_Data")) {
                // The frame number travels in the intent flags and is used directly as the
                // progress value.
                int trama = intent.getFlags();
                receiving(trama);
            } else if (intent.getAction().equals("com.bexencardio.receiver.BluetoohtReceiver.Finishing")) {
                finishing();
            } else if (intent.getAction().equals("com.bexencardio.receiver.BluetoohtReceiver.Saiving")) {
                saving();
            }  else if (intent.getAction().equals("com.bexencardio.receiver.BluetoohtReceiver.Already_save")) {
                savingRepeated();
            } else if (intent.getAction().equals("com.bexencardio.receiver.BluetoohtReceiver.OK")) {
                savingOK();
            }
        }
    };

    private void errorConnection() {
        this.textViewEstadoConexion.setText(res.getText(R.string.R800TextViewError));
        // Each handler sets status to the index of its label in statusL.
        status = 1;
    }

    private void startConnection() {
        this.textViewEstadoConexion.setText(res.getText(R.string.R800TextViewConectando));
        status = 0;
        // The label and progress reset to the waiting state. In manual mode this also ends the
        // session: the receiver is unregistered, the service is stopped and the UI is redrawn
        // idle, so the user must tap again. In automatic mode the service keeps running.
        this.progressBarEstadoConexion.setProgress(0);

        if (!BluetoothReceiver.automaticConnection) {
            // manual mode: unregister receivers & stop service
            if (mReceiversRegistered) {
                unregisterReceiver(mIntentReceiver);
                mReceiversRegistered = false;
            }
            stopService(new Intent(this, BluetoothReceiver.class));
            setUI(false);
        }
    }

    private void startReceiving() {
        this.textViewEstadoConexion.setText(res.getText(R.string.R800TextViewRecibiendo));
        status = 4;
    }

    private void receiving(int trama) {
        this.progressBarEstadoConexion.setProgress(trama);

        System.out.println("leida trama: " + trama);
    }

    private void finishing() {
        this.textViewEstadoConexion.setText(res.getText(R.string.R800TextViewFinalizando));
        status = 2;
    }

    private void saving() {
        this.textViewEstadoConexion.setText(res.getText(R.string.R800TextViewFinalizado));
        status = 3;
    }

    private void savingRepeated() {
        Toast.makeText(this, res.getString(R.string.InicioAppDialogToast), Toast.LENGTH_LONG).show();
    }

    private void savingOK() {
        Toast toast = Toast.makeText(this, res.getString(R.string.msgNewEpisodesMSG), Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
        // After a successful save the screen returns to the waiting state. In manual mode that
        // also stops the service.
        startConnection();
    }

    private boolean isRunningService(Class<?> serviceClass) {
        try {
            // Scans the running services for a matching class name. Any exception is treated as
            // not running.
            ActivityManager manager = (ActivityManager) this
                    .getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(
                        service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

}
