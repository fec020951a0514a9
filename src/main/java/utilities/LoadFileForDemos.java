/*
 * A started service that loads three demo recordings from the app's assets and stores each one
 * like a received measurement. onStartCommand opens the database helper and runs LoadData on a new
 * thread. For each asset, readFile fills a shared buffer and saveData parses it into an Informe.
 * If no stored Resultado has the same acquisition date string, saveData writes measurement XML, a
 * Resultado row, and interpretation, sending and patient XML files. Their database rows are then
 * linked back to that Resultado by the date string. The service stops itself after all three files
 * have been handled.
 */
package utilities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import objectUtilities.PatientEnums;

import ormlite.DataBaseManager;
import ormlite.dao.DatosEnvio;
import ormlite.dao.DatosInterpretacion;
import ormlite.dao.DatosPaciente;
import ormlite.dao.Resultado;

public class LoadFileForDemos extends Service {

    private String className;
    private Context context;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = this;
        className = this.getClass().getSimpleName();
        // The helper is opened before the worker thread starts because each step of LoadData goes
        // through DataBaseManager.
        DataBaseManager.openHelper(context, getClass().getSimpleName());
        Thread t = new Thread(new LoadData());
        t.start();
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service cannot be bound, only started.
        return null;
    }


    private class LoadData implements Runnable {

        /**
         * One buffer is reused for every file. Its size is 124000 bytes (4*31*1000), so in raw
         * mode Informe reads it as 124 frames of 1000 bytes.
         */
        private byte[] data = new byte[4 * 31 * 1000];
        /**
         * saveData sets fecha and nombreFichero from the parsed measurement. createIntFile,
         * createData and createPatientData read these fields, so they must run after those
         * assignments.
         */
        private String fecha;
        private String nombreFichero;
        private String[] files = {"Messages126.log", "2011.03.10_09.30.17.log", "20110310_171800.txt"};

        public void run() {
            loadData();
        }

        /**
         * An exception thrown here leaves the loop before stopSelf is reached. IOExceptions from
         * reading an asset are caught inside readFile instead.
         */
        public void loadData() {
            try {
                for (String file : files) {
                    readFile(file);
                    saveData();
                }
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private void readFile(String nombreFile) {
            try {
                InputStream iS = context.getAssets().open(nombreFile);
                iS.read(data);
                iS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void saveData() {

            Informe informe = new Informe(data);

            // Results are keyed by the acquisition time formatted as dd-MM-yyyy/HH:mm:ss. A file
            // whose date string is already stored adds nothing.
            if (!isAlreadySave(informe)) {
                saveXMLMedicion(informe);
                // The Resultado row must exist before the three helpers below run, because each
                // one looks it up by fecha to attach its own record.
                saveAcquisitoinDB(informe);
                nombreFichero = informe.r800.getFileName();
                fecha = informe.r800.getFechaBD();
                createIntFile(informe.r800, context.getFilesDir().getAbsolutePath()
                        + "/");
                enviarDatos();
                createPatientData(informe.r800);
            }
        }

        /**
         * Returns true when any stored result has this measurement's date string. A null or empty
         * list counts as not saved.
         */
        private boolean isAlreadySave(Informe informe) {
            List<Resultado> listaResultado = DataBaseManager.getListaResultadoByFecha(
                    informe.r800.getFechaBD(), className);
            Resultado res = null;
            if ((listaResultado != null) && listaResultado.size() > 0) {
                res = listaResultado.get(0);
            }
            return res != null;
        }

        private void saveXMLMedicion(Informe informe) {
            XML xml = new XML();
            xml.createXMLMedicion(context.getFilesDir().getAbsolutePath() + "/",
                    informe.r800);
        }

        private void saveAcquisitoinDB(Informe informe) {
            Resultado res = new Resultado();
            res.bytesR800 = informe.getByteBD();
            res.edadPaciente = informe.r800.getPatientYears();
            res.fecha = informe.r800.getFechaBD();
            res.nombreFicheroBinario = informe.r800.getFileName() + ".txt";
            res.nombreFicheroExtranet = informe.r800.getFileName() + ".xml";
            res.fechaHora = informe.r800.getMedicion().acquisitionTime;
            // The demo row is marked as sent, not reviewed and not viewed. Its linked records
            // start as null and are filled in later by the helpers below.
            res.enviado = true;
            res.revisadoHemodinamista = false;
            res.revisadoIntensivista = false;
            res.datosEnvio = null;
            res.datosPaciente = null;
            res.visualizado = false;
            DataBaseManager.addResultado(res, className);
        }

        private void createIntFile(MedicionReanibex r800, String dir) {
            XML xml = new XML();
            xml.createXMLDatosInterpretacion(dir, nombreFichero + ".DatosInter.xml",
                    r800);

            DatosInterpretacion datosInt = new DatosInterpretacion();
            datosInt.nombreFichero = nombreFichero + ".DatosInter.xml";
            datosInt.enviado = true;
            datosInt.fecha = fecha;
            DataBaseManager.addDatosInterpretacion(datosInt, className);
            List<Resultado> listaResultado = DataBaseManager.getListaResultadoByFecha(
                    fecha, className);
            Resultado res = null;
            // Only the first result with this date is updated. If none matches, the interpretation
            // row stays unlinked.
            if ((listaResultado != null) && listaResultado.size() > 0) {
                res = listaResultado.get(0);
                res.datosInterpretacion = datosInt;
                DataBaseManager.updateResultado(res, className);
            }
        }

        private void enviarDatos() {
            // The hospital list is refreshed only when the offlineMode preference is false. The
            // sending data is created in either case.
            if (!PreferenceUtils.getBoolean("offlineMode")) {
                new UpdateHospitals(context, false).refresh();
            }

            createData();
        }

        private void createData() {
            String hospitalNumberMedico = "";
            // Padding the empty string to four zeros and adding a slash gives "0000/" as
            // hospitalNumberMedico.
            while (hospitalNumberMedico.length() < 4) {
                hospitalNumberMedico = "0" + hospitalNumberMedico;
            }
            hospitalNumberMedico = hospitalNumberMedico + "/";

            XML xml = new XML();
            // Writes the sending XML using the hospital name and id stored in preferences, both
            // flags false and an empty final argument.
            xml.createXMLDatosEnvio(context.getFilesDir().getAbsolutePath() + "/",
                    nombreFichero + ".DatosEnvio.xml", getHospital(), getHospitalID(),
                    false, false, hospitalNumberMedico, "");

            DatosEnvio datosE = new DatosEnvio();
            datosE.nombreFichero = nombreFichero + ".DatosEnvio.xml";
            datosE.enviado = true;
            datosE.fecha = fecha;

            DataBaseManager.addDatosEnvio(datosE, className);
            List<Resultado> listaResultado = DataBaseManager.getListaResultadoByFecha(
                    fecha, className);
            Resultado res = null;
            if ((listaResultado != null) && listaResultado.size() > 0) {
                res = listaResultado.get(0);
                res.datosEnvio = datosE;
                DataBaseManager.updateResultado(res, className);
            }
        }

        private void createPatientData(MedicionReanibex r800) {
            XML xml = new XML();
            // Enum.valueOf throws IllegalArgumentException when the measurement's sex value names
            // no Gender constant.
            int sex = PatientEnums.Gender.valueOf(r800.getSex()).getValue();
            String age = r800.getPatientYears().toString();
            // Values the recording does not carry get fixed placeholders: "--" for the assistance
            // number, "0" for the flags and "-1" for antecedentes.
            String numAssistance = "--";
            String urgency = "0";
            String modeInclusion = "0";
            String pregnant = "0";
            String rem = "0";
            String medication = "0";
            String antecedentes = "-1";
            String childbearing = r800.getType().toString();
            String raza = r800.getRace();

            xml.createXMLDatosPaciente(
                    context.getFilesDir().getAbsolutePath() + "/", nombreFichero
                            + ".DatosPaciente.xml", "" + sex, age,
                    numAssistance, urgency, modeInclusion, rem, pregnant,
                    medication, antecedentes, "" + childbearing, raza);

            DatosPaciente datosPaciente = new DatosPaciente();
            datosPaciente.nombreFichero = nombreFichero + ".DatosPaciente.xml";
            datosPaciente.enviado = true;
            datosPaciente.fecha = fecha;

            DataBaseManager.addDatosPaciente(datosPaciente, className);

            List<Resultado> listaResultado = DataBaseManager.getListaResultadoByFecha(
                    fecha, className);
            Resultado res = null;
            if ((listaResultado != null) && listaResultado.size() > 0) {
                res = listaResultado.get(0);
                res.datosPaciente = datosPaciente;
                DataBaseManager.updateResultado(res, className);
            }
        }

        private String getHospital() {
            return PreferenceUtils.getString("hospital");
        }

        private int getHospitalID() {
            return PreferenceUtils.getInt("hospitalid");

        }

    }
}
