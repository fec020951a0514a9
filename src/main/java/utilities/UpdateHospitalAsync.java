/*
 * Runs UpdateHospitals.refresh on a background thread with the Context given as the first execute
 * argument. Back on the main thread, it passes the new hospital names, default name and default
 * position to the fragment given in the constructor. It reaches the fragment's changeListHospital
 * method by reflection.
 */
package utilities;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

public class UpdateHospitalAsync extends AsyncTask<Object, Void, Void> {

    private UpdateHospitals newHospitals;
    private Context context;
    private Object windowUI;

    public UpdateHospitalAsync(Fragment updateActivity){
        this.windowUI = updateActivity;
    }

    @Override
    protected Void doInBackground(Object... cont) {
        // The first execute argument must be a Context, or the cast throws.
        context = (Context) cont[0];
        newHospitals = new UpdateHospitals(context, false);
        newHospitals.refresh();
        return null;
    }

    @Override
    protected void onPostExecute(Void o) {
        changeView();
    }

    // Calls the UI's changeListHospital(String[], String, Integer) by reflection
    private void changeView(){
        try{
            Class cls = windowUI.getClass();
            Class[] parameterTypes = {String[].class, String.class, Integer.class};
            // getMethod finds only public methods with these exact parameter types. Otherwise the
            // exception is printed and the fragment is not updated.
            Method m = cls.getMethod("changeListHospital",parameterTypes);
            m.invoke(windowUI, newHospitals.getListHospital(), newHospitals.getDefaultHospital(), newHospitals.getDefaultHospitalPos());
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
