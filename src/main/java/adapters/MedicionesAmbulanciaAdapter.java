/*
 * Builds one list row per Resultado. The file name is coloured green when sent and blue otherwise.
 * Two further labels are coloured the same way by revisadoHemodinamista and revisadoIntensivista,
 * but only when the boolean preference "reanibexr800" is true. getView inflates the row and passes
 * it to the three setters, and each setter reads the list element at that same position.
 */
package adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivofen.bexencardioscoop.R;

import java.util.List;

import ormlite.dao.Resultado;

import utilities.PreferenceUtils;

/**
 * Este Adapter muestra las mediciones de la base de datos con su nombre y si ha sido enviada
 * dicha medicion.
 *
 */
public class MedicionesAmbulanciaAdapter extends ArrayAdapter {

    private Activity activity;
    /**
     * The same list handed to the ArrayAdapter superclass, so the setters can index it by the row
     * position the superclass passes to getView.
     */
    private List<Resultado> listaResultado;

    public MedicionesAmbulanciaAdapter(Activity activity, List<Resultado> result) {
        super(activity, R.layout.informeitem, result);
        this.activity = activity;
        this.listaResultado = result;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new row is inflated on every call and the recycled view argument is never used; with a
        // null parent, the layout's root layout parameters are not applied.
        View v = inflater.inflate (R.layout.informeitem,null);
        setTitle(v,position);
        setSubtitle(v,position);
        setSubTitle2(v,position);
        return v;
    }

    private void setTitle(View view, int position) {
        TextView tv = (TextView)view.findViewById(R.id.textViewNombreFichero);
        tv.setText(listaResultado.get(position).nombreFicheroBinario);
        if(listaResultado.get(position).enviado) {
            tv.setTextColor(Color.GREEN);
        } else {
            tv.setTextColor(Color.BLUE);
        }
    }

    private void setSubtitle(View view, int position){
        TextView tv = (TextView)view.findViewById(R.id.textViewHemodinamista);
        if(PreferenceUtils.getBoolean("reanibexr800")){
            if(listaResultado.get(position).revisadoHemodinamista){
                tv.setTextColor(Color.GREEN);
            } else {
                tv.setTextColor(Color.BLUE);
            }
        }else {
            // INVISIBLE hides the label but keeps its space in the row layout, unlike GONE.
            tv.setVisibility(View.INVISIBLE);
        }
    }

    private void setSubTitle2(View view, int position){
        TextView tv = (TextView)view.findViewById(R.id.textViewIntensivista);
        if(PreferenceUtils.getBoolean("reanibexr800")){
            if(listaResultado.get(position).revisadoIntensivista){
                tv.setTextColor(Color.GREEN);
            } else {
                tv.setTextColor(Color.BLUE);
            }
        }else {
            tv.setVisibility(View.INVISIBLE);
        }

    }
}
