/*
 * Fetches the hospital list from the web service and replaces the hospitals in the local database
 * with it. The names are kept in server order, and the default hospital is chosen. The one saved
 * in preferences wins if its ID is in the new list; otherwise the server's default is taken and
 * saved. Callers must run refresh before the getters, since defaultName stays null until a list
 * arrives.
 */
package utilities;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ormlite.DataBaseManager;
import ormlite.dao.Hospital;

import web.WebService;

public class UpdateHospitals {

    private List<String> listHospitalNames = new ArrayList<String>();
    private String defaultName;
    private Context context;
    /**
     * The default hospital ID is the saved one or, once chosen, the server's. posDefaultHUser is
     * the list index of the saved hospital, posDefaultHGen that of the server default, and
     * posDefaultH the one returned.
     */
    private int defaultHospitalID, defaultHospitalIDGen, posDefaultHGen, posDefaultH, posDefaultHUser;
    private boolean containsDefault = false, timeOut = false;
    private String className;
    /**
     * Index in the name list of the hospital being added.
     */
    private int tempPos = 0;

    public UpdateHospitals(Context context, boolean timeOut) {
        this.context = context;
        this.timeOut = timeOut;
        className = context.getClass().getSimpleName();
        // The saved hospital ID is read once here; a missing key gives -1.
        defaultHospitalID = PreferenceUtils.getInt(PreferenceUtils.CONFIGURACION.HOSPITALID);
        // The simple class name of the context is the tag passed to every DataBaseManager call.
        DataBaseManager.openHelper(context, className);
    }

    public String[] getListHospital() {
        return listHospitalNames.toArray(new String[listHospitalNames.size()]);
    }

    public String getDefaultHospital() {
        return defaultName;
    }

    public int getDefaultHospitalID() {
        return defaultHospitalID;
    }

    public int getDefaultHospitalPos() {
        return posDefaultH;
    }

    /**
     * Expects an object with "hospitals", "defaultHospitalID" and "defaultHospitalName". A missing
     * key or database error is caught and printed, and an empty list changes nothing stored.
     */
    public void refresh() {
        JSONObject json = getHospitals();
        try {
            if (json != null) {
                JSONArray jHospitals = json.getJSONArray("hospitals");
                // Must be read before addNewHospitals, because addHospital compares each ID to
                // this value.
                defaultHospitalIDGen = json.getInt("defaultHospitalID");
                String defaultNameAux = json.getString("defaultHospitalName");
                if (jHospitals != null && jHospitals.length() > 0) {
                    removeOldHospitals();
                    addNewHospitals(jHospitals);
                    checkDefaultHospital(defaultHospitalIDGen, defaultNameAux, jHospitals);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject getHospitals(){
        String codigo = PreferenceUtils.getString(PreferenceUtils.CONFIGURACION.CODIGO_CAJA);
        WebService comunicacion = new WebService(PreferenceUtils.getString(PreferenceUtils.CONFIGURACION.WSNAMESPACE),
                                                 PreferenceUtils.getString(PreferenceUtils.CONFIGURACION.WSURL), context);
        return comunicacion.getHospitalList(codigo, timeOut);
    }

    private void addNewHospitals(JSONArray jHospitals) throws Exception {
        JSONObject jHospital;
        int totalJsonObject = jHospitals.length();

        removeOldHospitals();
        for (int i = 0; i < totalJsonObject; i++) {
            jHospital = jHospitals.getJSONObject(i);
            addHospital(jHospital);
            tempPos++;
        }
    }

    /**
     * Example: if saved ID 7 sits at index 2, preferences keep ID 7 with its new name and position
     * 2 is returned. If 7 is absent and server default 3 is at index 4, preferences become ID 3
     * and position 4. posDefaultHGen stays 0 when the server default is absent too.
     */
    private void checkDefaultHospital(int defaultIDParam, String defaultNameAux, JSONArray jHospitals) {
        if (!containsDefault) {
            PreferenceUtils.setString(PreferenceUtils.CONFIGURACION.HOSPITAL, defaultNameAux);
            PreferenceUtils.setInt(PreferenceUtils.CONFIGURACION.HOSPITALID, defaultIDParam);
            posDefaultH = posDefaultHGen;
            defaultHospitalID = defaultIDParam;
            defaultName = defaultNameAux;
        }else{
            PreferenceUtils.setString(PreferenceUtils.CONFIGURACION.HOSPITAL, defaultName);
            posDefaultH = posDefaultHUser;
        }
    }

    /**
     * The "key" field is the name, stored as both name fields, and "value" is the numeric ID,
     * stored as text. A hospital matching the saved ID is never also checked against the server
     * default.
     */
    private void addHospital(JSONObject jHospital) throws  Exception{
        String name = jHospital.getString("key");
        int hospitalID = jHospital.getInt("value");
        DataBaseManager.addHospital(name, name, Integer.toString(hospitalID), className);
        listHospitalNames.add(name);
        if (hospitalID == defaultHospitalID) {
            containsDefault = true;
            defaultName = name;
            posDefaultHUser = tempPos;
        }else{
            if (hospitalID == defaultHospitalIDGen) {
                posDefaultHGen = tempPos;
            }
        }
    }

    private void removeOldHospitals() throws Exception{
        List<Hospital> hospitals = getHospitalsDB();
        for(Hospital hospital : hospitals){
            DataBaseManager.removeHospital(hospital, className);
        }
    }

    /**
     * A null result from the database is turned into an empty list, so callers can loop without a
     * check.
     */
    private List<Hospital> getHospitalsDB(){
        List<Hospital> hospitals = DataBaseManager.getListaHospital(className);
        if(hospitals == null){
            hospitals = new ArrayList<Hospital>();
        }
        return hospitals;
    }

}
