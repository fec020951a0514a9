/*
 * Runs as a foreground Android service that waits for a device transfer through ReanibexReceiver
 * and mirrors its progress as broadcast intents and an ongoing notification. When a transfer
 * finishes, the received bytes become an Informe and are stored as a Resultado row. XML files for
 * the measurement, interpretation, sending data and patient data are then written, and each record
 * is linked back to that row by its date. onCreate opens the database and starts the receiver, and
 * onStartCommand promotes the service to the foreground. The fields nombreFichero and fecha are
 * shared between the handler and the file helpers.
 */
package receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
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

public class BluetoothReceiver_2 extends Service{
    
    Intent intent;
	/**
	 * One id is used for startForeground, every update and every cancel, so all of them act on the
	 * same notification.
	 */
	private static final int notif_id = 2334 ; 
	// Defines a custom Intent action
    public static final String BROADCAST_ACTION = "com.bexencardio.receiver.BluetoohtReceiver.Waiting";
    /**
     * Set to false when code 1 arrives, and set back to true after a save attempt or an error code
     * -1.
     */
    public static boolean waitStatus = true;
    private Context ctx;
    ReceiveData reciver;
    /**
     * Created in ReceiveData.run and set to null by stopService and onDestroy; notification
     * updates are skipped while it is null.
     */
    private ReanibexReceiver logicaReanibex;
    /**
     * nombreFichero and fecha are assigned in processData before createIntFile, createData and
     * createPatientData run, which build file names from nombreFichero and look up the Resultado
     * by fecha.
     */
    private String nombreFichero;
    private String fecha;
    /**
     * When true, saveData restarts the receiver after every save attempt, whether it succeeded or
     * threw.
     */
    public static boolean automaticConnection = false;
    /**
     * Built once in getMyActivityNotification and reused by both update methods, so the title,
     * icon and ongoing flag carry over.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * run is called directly from onCreate, so it executes on the calling thread rather than on a
     * separate Thread.
     */
    private class ReceiveData implements Runnable{
         
    	/**
    	 * Marks a report that was already stored; it is set in processData and cleared only by
    	 * message code 0.
    	 */
    	private boolean repeat = false;
    	
    	private Context ctx_runnable;
    	
    	public ReceiveData(Context context) {
    		this.ctx_runnable = context;
		}
    	
		@Override
		public void run() {
			// The database helper must be open before the receiver starts, because saving queries
			// and inserts Resultado rows.
			DataBaseManager.openHelper(ctx_runnable, this.getClass().getSimpleName());
			logicaReanibex = new ReanibexReceiver(ctx_runnable, msgHandler, SelectedModel.getModel());
			logicaReanibex.start();
		}  		
		
		public void stop(){
			if(logicaReanibex != null){
				logicaReanibex.stop();
			}
			// Drops queued messages so no code is handled after stopping.
			msgHandler.removeCallbacksAndMessages(null);
		}
		
		private Handler msgHandler = new Handler() {

			// Message codes sent by ReanibexReceiver
			@Override
			public void handleMessage(Message msg) {
				// Codes 1, 2 and 3 report start, progress and finishing; 4 triggers the save, -1
				// is an error, 0 resets repeat, and any other code is ignored.
				switch (msg.what) {
					case 1:				
						waitStatus = false;
						publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Start_Receiving");
						updateNotificationWithTicker(getApplication().getResources().getString(R.string.R800TextViewRecibiendo));
						break;
	
					case 2:
						// msg.obj is turned into a string, and publishProgress parses it as an int
						// for the intent flags; for example "42" gives flags 42, while a
						// non-numeric value throws NumberFormatException.
						publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Receiving_Data", receiving(msg));
						updateNotification(getApplication().getResources().getString(R.string.R800TextViewRecibiendo));
						break;
	
					case 3:
						publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Finishing");
						updateNotificationWithTicker(getApplication().getResources().getString(R.string.R800TextViewFinalizando));
						break;
	
					case 4:
						saveData();
						break;
					
					case -1:
						// Stops and restarts the receiver so it can accept a new transfer.
						errorConnection();
						publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Error");
						updateNotificationWithTicker(getApplication().getResources().getString(R.string.R800TextViewError));
						waitStatus = true;
						break;
						
					case 0:
						repeat = false;
						break;
				}
			}
			
			// Saving broadcasts first, then either Already_save or OK, then Waiting; the
			// notification text follows the same outcome.
			private void saveData(){
				publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Saiving");
				try {
					processData();
					if(repeat){
						publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Already_save");
						updateNotificationWithTicker(getApplication().getResources().getString(R.string.R800RepeatedReport));
					}else{
						publishProgress("com.bexencardio.receiver.BluetoohtReceiver.OK");
						updateNotificationWithTicker(getApplication().getResources().getString(R.string.R800TextViewFinalizado));
					}
					waitStatus = true;
					publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Waiting");
				} catch (Exception e) {
					// On failure the error is broadcast and the service is idle again; no Waiting
					// broadcast is sent.
					publishProgress("com.bexencardio.receiver.BluetoohtReceiver.Error");
					updateNotificationWithTicker(getApplication().getResources().getString(R.string.R800TextViewError));
					waitStatus = true;
				}finally{
					// Runs even when processData threw, so automatic mode keeps listening after a
					// failed save.
					if(automaticConnection){
						logicaReanibex.start();	
					}
				}

			}

			private void errorConnection(){			
				if(logicaReanibex != null){
					logicaReanibex.stop();
					logicaReanibex.start();
				}
			}
						
			private String receiving(Message msg){
				return msg.obj.toString();
			}
			
			// Any stored Resultado with the same date counts as a duplicate, since only the first
			// element of the list is checked.
			private boolean isAlreadySave(Informe informe){
				List<Resultado> resultados = DataBaseManager.getListaResultadoByFecha(informe.r800.getFechaBD(), "ReceiveData");
				Resultado res = null;
				if(resultados != null && resultados.size() > 0){
					res = resultados.get(0);
				}
				return (res != null);
			}
			
			private void processData(){
				// Builds the report from the byte list the receiver collected during the transfer.
				Informe informe = new Informe(logicaReanibex.getListaByte());
				if(!isAlreadySave(informe)){
					// The Resultado is inserted before the helper files are created, because
					// createIntFile, createData and createPatientData find it by fecha to attach
					// their records; a missing row leaves them unattached.
					saveXMLMedicion(informe);
					saveAcquisitoinDB(informe);
					nombreFichero = informe.r800.getFileName();
					fecha = informe.r800.getFechaBD();
					createIntFile(informe.r800, ctx.getFilesDir().getAbsolutePath() + '/');
					enviarDatos(informe.r800);	
					createPatientData(informe.r800);				
				}else{
					repeat = true;
				}
			}
			
			private void saveXMLMedicion(Informe informe){
				new XML().createXMLMedicion(ctx.getFilesDir().getAbsolutePath() + '/', informe.r800);
			}
			
			private void saveAcquisitoinDB(Informe informe){
	            Resultado resultado = new Resultado();
	    		resultado.bytesR800 = informe.getByteBD();
	            resultado.edadPaciente = informe.r800.getPatientYears();
	            resultado.fecha = informe.r800.getFechaBD();
	            // The binary and extranet names share the base file name and differ only by
	            // extension.
	            resultado.nombreFicheroBinario = informe.r800.getFileName() + ".txt";
	            resultado.nombreFicheroExtranet = informe.r800.getFileName() + ".xml";
	            resultado.fechaHora = informe.r800.getMedicion().acquisitionTime;
	            // New rows start unsent and unreviewed, with sending and patient data attached
	            // later by the helpers.
	            resultado.enviado = false;
	            resultado.revisadoHemodinamista = false;
	            resultado.revisadoIntensivista = false;
	            resultado.datosEnvio = null;
	            resultado.datosPaciente = null;
	            resultado.visualizado = false;
	            DataBaseManager.addResultado(resultado, "ReceiveData");
			}
		};

		/**
		 * The first value becomes the action and an optional second becomes the flags; broadcasts
		 * go through ctx, which is assigned in onStartCommand.
		 */
		private void publishProgress(String... value) {
			Intent intent = new Intent();
			intent.setAction(value[0]);
			if (value.length == 2) {
				intent.setFlags(Integer.parseInt(value[1]));
			}
			ctx.sendBroadcast(intent);
		}
    }

	/**
	 * Stops the runnable's handler and the receiver, removes the notification and leaves the
	 * foreground before stopping itself; it always returns true.
	 */
	public boolean stopService(Intent name)
	  {
	    super.stopService(name);
	    reciver.stop();
	    if (this.logicaReanibex != null) {
	      this.logicaReanibex.stop();
	      this.logicaReanibex = null;
	    }
	    NotificationManager mNotifyMgr = 
	            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	    // cancels the notification shown with notif_id
	    mNotifyMgr.cancel(notif_id);
	    stopForeground(true);
	    stopSelf();
	    return true;
	  }
    
    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
    	this.ctx = this;

    	startForeground();

	    return START_STICKY;
	    }

    private void startForeground() {
		startForeground(notif_id, getMyActivityNotification(""));
		}

		/**
		 * Creating the channel with the same id again does not replace it, so each call reuses the
		 * high-importance channel; the builder is kept for later updates.
		 */
		private Notification getMyActivityNotification(String text){
			
				NotificationChannel mNotificationChannel = new NotificationChannel(
					"Btreceiver1",
					"Channel 1", 
					NotificationManager.IMPORTANCE_HIGH);
				mNotificationChannel.setDescription("This is channel 1");

				getSystemService(NotificationManager.class).createNotificationChannel(mNotificationChannel);										

			notificationBuilder = new NotificationCompat.Builder(this,"Btreceiver1")
					.setContentTitle("Reanibex Data Link")
					.setTicker(getApplication().getResources().getString(R.string.AppIsLitening))
					.setContentText(getApplication().getResources().getString(R.string.AppIsWaiting))
					.setSmallIcon(R.drawable.x_icon_bump2)
					.setOngoing(true);
					
			return notificationBuilder.build();
	}

	/**
	 * Changes only the content text and reposts under notif_id; nothing is shown after the
	 * receiver has been cleared.
	 */
	private void updateNotification(String text) {
		if(logicaReanibex != null) {
			notificationBuilder.setContentText(text);
			NotificationManager mNotifyMgr = 
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				mNotifyMgr.notify(notif_id, notificationBuilder.build());	
		}	
	}

		/**
		 * Same as updateNotification, but also sets the ticker so the change is announced.
		 */
		private void updateNotificationWithTicker(String text) {
		  if(logicaReanibex != null) {
			notificationBuilder.setContentText(text);
			notificationBuilder.setTicker(text);
			NotificationManager mNotifyMgr = 
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				mNotifyMgr.notify(notif_id, notificationBuilder.build());	
		  }	
		}
				
	@Override
	public void onCreate() 
    { 
        intent = new Intent(BROADCAST_ACTION);
		reciver = new ReceiveData(this);
		// The receiver starts during onCreate, before onStartCommand assigns ctx.
		reciver.run();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the receiver before the notification is cancelled and the reference is cleared.
		if(logicaReanibex != null){
			logicaReanibex.stop();
		}
		
		NotificationManager mNotifyMgr = 
            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	// cancels the notification shown with notif_id
        mNotifyMgr.cancel(notif_id);
		this.logicaReanibex = null;
		this.reciver.stop();
	    stopForeground(true);
        stopSelf();
	}
	    
	private void enviarDatos(MedicionReanibex reanibex){
		// Hospital data is refreshed only outside offline mode, but sending data is always
		// created.
		if (!PreferenceUtils.getBoolean("offlineMode"))
		new UpdateHospitals(this, false).refresh();
    	createData(reanibex);
    }
	
	/**
	 * Writes the sending-data XML using the hospital name and id from preferences, stores a
	 * DatosEnvio record and attaches it to the first Resultado with the same fecha.
	 */
	public void createData(MedicionReanibex reanibex){
		String incidenceId = reanibex.getMedicion().getIncidenceId();
    	XML objXML = new XML();
		objXML.createXMLDatosEnvio(getFilesDir().getAbsolutePath() + '/', nombreFichero + ".DatosEnvio.xml", getHospital(), getHospitalID(), false, false,incidenceId,"");
		DatosEnvio datos = new DatosEnvio();
		datos.nombreFichero = nombreFichero + ".DatosEnvio.xml";
		datos.enviado = false;
		datos.fecha = fecha;
		DataBaseManager.addDatosEnvio(datos, "ReceiveData");
		List<Resultado> resultados = DataBaseManager.getListaResultadoByFecha(fecha, "ReceiveData");
		Resultado res = null;
		if(resultados != null && resultados.size() > 0){
			res = resultados.get(0);
			res.datosEnvio = datos;
			DataBaseManager.updateResultado(res, "ReceiveData");
		}
	}

	public void createPatientData(MedicionReanibex reanibex) {

		XML objXML = new XML();
		// Get Entities:
		int sex				=  	      PatientEnums.Gender.valueOf(reanibex.getSex()).getValue();
		String age			= 		  reanibex.getPatientYears().toString();
		String type			= 		  reanibex.getType().toString();
		String race			= 		  reanibex.getRace();

		objXML.createXMLDatosPaciente(getFilesDir().getAbsolutePath() + '/', nombreFichero + ".DatosPaciente.xml", 
                                      sex+"", age, "--", "0", "0", "0", "0", "0", "-1", ""+type,
									  race);
		// Stores the patient file record and attaches it to the first Resultado with the same
		// fecha, as createData does.
		DatosPaciente datos = new DatosPaciente();
		datos.nombreFichero = nombreFichero + ".DatosPaciente.xml";
		datos.enviado = false;
		datos.fecha = fecha;
		DataBaseManager.addDatosPaciente(datos, "ReceiveData");
		List<Resultado> resultados = DataBaseManager.getListaResultadoByFecha(fecha, "ReceiveData");
		Resultado res = null;
		if(resultados != null && resultados.size() > 0){
			res = resultados.get(0);
			res.datosPaciente = datos;
			DataBaseManager.updateResultado(res, "ReceiveData");
		}
	}
    
	private String getHospital(){
		return PreferenceUtils.getString("hospital");
	}
	
    private int getHospitalID(){
    	return PreferenceUtils.getInt("hospitalid");
	}
        
    /**
     * dirPath must end with a separator, because the file name is appended directly.
     */
    private void createIntFile(MedicionReanibex reanibex,String dirPath){
    	XML objXML = new XML();
		objXML.createXMLDatosInterpretacion(dirPath, nombreFichero + ".DatosInter.xml",reanibex);
		DatosInterpretacion datos = new DatosInterpretacion();
		datos.nombreFichero = nombreFichero + ".DatosInter.xml";
		datos.enviado = false;
		datos.fecha = fecha;
		DataBaseManager.addDatosInterpretacion(datos, "ReceiveData");
		List<Resultado> resultados = DataBaseManager.getListaResultadoByFecha(fecha, "ReceiveData");
		Resultado res = null;
		if(resultados != null && resultados.size() > 0){
			res = resultados.get(0);
			res.datosInterpretacion = datos;
			DataBaseManager.updateResultado(res, "ReceiveData");
		}
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
            return null;
    }
}
