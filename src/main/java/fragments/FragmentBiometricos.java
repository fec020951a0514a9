/*
 * Shows the latest monitor reading as vital-sign panels: heart rate, non-invasive pressure, CO2
 * with airway respiratory rate, SpCO, SpMET, SpO2, pulse rate, ZP, two invasive pressure channels
 * and two temperatures. Once the view exists, onActivityCreated binds each widget field and then
 * subscribes to Globals.model, so each new MedicionReanibex is pushed through setData. setData
 * hands the reading to one setter per panel. Each optional panel is hidden when its m-flag is
 * false; otherwise it is made visible and filled, with "---" in place of readings outside the
 * range that setter accepts. Unit labels come from string resources, and some are chosen by an
 * index carried in the reading.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivofen.bexencardioscoop.R;

import objectUtilities.sharedata.Globals;

import utilities.MedicionReanibex;

public class FragmentBiometricos extends Fragment {

    /**
     * The panel containers are switched between VISIBLE and GONE by the setters. The TextViews
     * inside a panel are only written while it is shown, so a hidden panel keeps the last values
     * it displayed until it reappears.
     */
    private LinearLayout moduloMagenta;
    private TextView valorDIA;
    private TextView valorSYS;
    private TextView valorMAP;
    private TextView unidadNIBP;

    private LinearLayout moduloAmarillo;
    private TextView valorCO2;
    private TextView unidadCO2;
    private TextView valorFRva;
    private TextView unidadFRva;

    private RelativeLayout moduloSpCO;
    private TextView valorSpCO;
    private TextView unidadSpCO;

    private RelativeLayout moduloSpMET;
    private TextView valorSpMET;
    private TextView unidadSpMET;

    private RelativeLayout moduloSpO2;
    private TextView valorSpO2;
    private TextView unidadSpO2;

    private LinearLayout moduloPR;
    private TextView valorPR;
    private TextView unidadPR;

    private LinearLayout moduloZP;
    private TextView valorZP;
    private TextView unidadZP;

    private LinearLayout moduloIBP;
    private TextView valorDIA1;
    private TextView valorSYS1;
    private TextView valorMAP1;
    private TextView valorDIA2;
    private TextView valorSYS2;
    private TextView valorMAP2;
    private TextView unidadIBP2;

    private LinearLayout moduloTemp;
    private TextView valorTemp1;
    private TextView valorTemp2;
    private TextView unidadTemp1;

    /**
     * Heart rate has no container field: its panel is never hidden, and setHR rewrites it on every
     * reading.
     */
    private TextView valorFC;
    private TextView unidadFC;

    public FragmentBiometricos() {
        // Required empty public constructor
    }


    /**
     * Inflates without attaching to the container, since the fragment manager adds the view
     * itself; widget lookups happen later through getView() in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_biometricos, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All widget fields must be bound before the observer is registered, because setData
        // dereferences them without null checks and the observable may hand over its current
        // reading as soon as the lifecycle allows.
        loadModuloHr();
        loadModuloNibp();
        loadModuloEtco2();
        loadModuloSpo2();
        loadModuloPR();
        loadModuloZP();
        loadModuloIbp();
        loadModuloTemp();

        // Registered against the view's lifecycle owner, so the subscription is bound to this view
        // instance, and a recreated view subscribes again through this same path.
        Globals.model.getData().observe(getViewLifecycleOwner(),
                reanibex -> setData(reanibex));
    }

    private void loadModuloHr(){
        this.valorFC = getView().findViewById(R.id.textViewValorHR);
        this.unidadFC = getView().findViewById(R.id.textViewUnidadHR);
    }

    /**
     * Each loadModulo method looks up one panel's container, value and unit views by ID. An ID
     * missing from fragment_biometricos makes findViewById return null, and the matching setter
     * then fails on the first reading.
     */
    private void loadModuloNibp(){
        this.moduloMagenta = getView().findViewById(R.id.layouModuloMagenta);
        this.valorDIA = getView().findViewById(R.id.textViewValorDIA);
        this.valorSYS = getView().findViewById(R.id.textViewValorSYS);
        this.valorMAP = getView().findViewById(R.id.textViewValorMAP);
        this.unidadNIBP = getView().findViewById(R.id.textViewUnidadNIBP);
    }

    private void loadModuloEtco2(){
        this.moduloAmarillo = getView().findViewById(R.id.layouModuloAmarillo);
        this.valorCO2 = getView().findViewById(R.id.textViewValorCO2);
        this.unidadCO2 = getView().findViewById(R.id.textViewUnidadCO2);
        this.valorFRva = getView().findViewById(R.id.textViewValorFRva);
        this.unidadFRva = getView().findViewById(R.id.textViewUnidadFRva);
    }

    private void loadModuloSpo2(){
        this.moduloSpCO = getView().findViewById(R.id.layoutSpCO);
        this.valorSpCO = getView().findViewById(R.id.textViewValorSpCO);
        this.unidadSpCO = getView().findViewById(R.id.textViewUnidadSpCO);
        this.moduloSpMET = getView().findViewById(R.id.layoutSpMET);
        this.valorSpMET = getView().findViewById(R.id.textViewValorSpMET);
        this.unidadSpMET = getView().findViewById(R.id.textViewUnidadSpMET);
        this.moduloSpO2 = getView().findViewById(R.id.layoutSpO2);
        this.valorSpO2 = getView().findViewById(R.id.textViewValorSpO2);
        this.unidadSpO2 = getView().findViewById(R.id.textViewUnidadSpO2);
    }

    private void loadModuloPR(){
        this.moduloPR = getView().findViewById(R.id.layouModuloAzulPR);
        this.valorPR = getView().findViewById(R.id.textViewValorPR);
        this.unidadPR = getView().findViewById(R.id.textViewUnidadPR);
    }

    private void loadModuloZP(){
        this.moduloZP = getView().findViewById(R.id.layouModuloNaranja);
        this.valorZP = getView().findViewById(R.id.textViewValorZP);
        this.unidadZP = getView().findViewById(R.id.textViewUnidadZP);
    }

    /**
     * The two IBP channels have their own SYS, DIA and MAP views but share the single unit label
     * unidadIBP2.
     */
    private void loadModuloIbp(){
        this.moduloIBP = getView().findViewById(R.id.layouModuloVerdezul);
        this.valorDIA1 = getView().findViewById(R.id.textViewValorDIA1);
        this.valorSYS1 = getView().findViewById(R.id.textViewValorSYS1);
        this.valorMAP1 = getView().findViewById(R.id.textViewValorMAP1);
        this.valorDIA2 = getView().findViewById(R.id.textViewValorDIA2);
        this.valorSYS2 = getView().findViewById(R.id.textViewValorSYS2);
        this.valorMAP2 = getView().findViewById(R.id.textViewValorMAP2);
        this.unidadIBP2 = getView().findViewById(R.id.textViewUnidadIBP2);
    }

    /**
     * Both temperature values share the single unit label unidadTemp1.
     */
    private void loadModuloTemp(){
        this.moduloTemp = getView().findViewById(R.id.layouModuloVerde);
        this.valorTemp1 = getView().findViewById(R.id.textViewValorTemp1);
        this.valorTemp2 = getView().findViewById(R.id.textViewValorTemp2);
        this.unidadTemp1 = getView().findViewById(R.id.textViewUnidadTemp1);
    }

    /**
     * Runs on every reading the observer delivers, and only works after onActivityCreated has
     * bound the views. Each setter checks its own flag, so hiding one panel has no effect on the
     * others.
     */
    public void setData(MedicionReanibex medicionReanibex){
        setHR(medicionReanibex);
        setNIBP(medicionReanibex);
        setEtco2(medicionReanibex);
        setSpco(medicionReanibex);
        setSpmet(medicionReanibex);
        setSpo2(medicionReanibex);
        setPR(medicionReanibex);
        setZP(medicionReanibex);
        setIBP(medicionReanibex);
        setTemp(medicionReanibex);
    }

    /**
     * HR is shown only when strictly positive; zero or a negative value shows "---". The unit text
     * is reset from biosHRunits on every call.
     */
    private void setHR(MedicionReanibex medicionReanibex){
        if(medicionReanibex.getMedicion().HR > 0){
            this.valorFC.setText(String.valueOf(medicionReanibex.getMedicion().HR));
        }else{
            this.valorFC.setText("---");
        }
        this.unidadFC.setText(getString(R.string.biosHRunits));
    }

    /**
     * When mNIBP is false, the panel collapses with GONE and none of its values are touched. When
     * it is true, SYS, DIA and MAP are each shown only if above zero, so SYS 120, DIA 0 and MAP 93
     * display as 120, --- and 93.
     */
    private void setNIBP(MedicionReanibex medicionReanibex){
        if(medicionReanibex.getMedicion().mNIBP){
            this.moduloMagenta.setVisibility(View.VISIBLE);
            if(medicionReanibex.getMedicion().SYS > 0){
                this.valorSYS.setText(String.valueOf(medicionReanibex.getMedicion().SYS));
            }else{
                this.valorSYS.setText("---");
            }

            if(medicionReanibex.getMedicion().DIA > 0){
                this.valorDIA.setText(String.valueOf(medicionReanibex.getMedicion().DIA));
            }else{
                this.valorDIA.setText("---");
            }

            if(medicionReanibex.getMedicion().MAP > 0){
                this.valorMAP.setText(String.valueOf(medicionReanibex.getMedicion().MAP));
            }else{
                this.valorMAP.setText("---");
            }

            // unitsNIP selects the label from biosNibpunits and must be a valid index into that
            // array (0 for its first entry); otherwise the array access throws
            // ArrayIndexOutOfBoundsException.
            String [] units = getResources().getStringArray(R.array.biosNibpunits);
            this.unidadNIBP.setText(units[medicionReanibex.getMedicion().unitsNIP]);
        }else{
            this.moduloMagenta.setVisibility(View.GONE);
        }
    }

    /**
     * CO2 and airway respiratory rate share one panel and the mETCO2 flag, but each value falls
     * back to "---" on its own when it is not above zero. The CO2 unit is picked from
     * biosEtco2units by unitsEtco2, while the rate unit is a fixed string.
     */
    private void setEtco2(MedicionReanibex medicionReanibex){
        if(medicionReanibex.getMedicion().mETCO2){
            this.moduloAmarillo.setVisibility(View.VISIBLE);
            if(medicionReanibex.getMedicion().ETCO2 > 0){
                this.valorCO2.setText(String.valueOf(medicionReanibex.getMedicion().ETCO2));
            }else{
                this.valorCO2.setText("---");
            }
            String [] units = getResources().getStringArray(R.array.biosEtco2units);
            this.unidadCO2.setText(units[medicionReanibex.getMedicion().unitsEtco2]);

            if(medicionReanibex.getMedicion().AWRR > 0){
                this.valorFRva.setText(String.valueOf(medicionReanibex.getMedicion().AWRR));
            }else{
                this.valorFRva.setText("---");
            }
            this.unidadFRva.setText(getString(R.string.biosAwrrunits));
        }else{
            this.moduloAmarillo.setVisibility(View.GONE);
        }
    }

    /**
     * SpCO, SpMET and SpO2 are three separate panels with their own flags, so any combination of
     * them can be visible at once. Each shows its value only when it is above zero.
     */
    private void setSpco(MedicionReanibex medicionReanibex){
        if(medicionReanibex.getMedicion().mSPCO){
            this.moduloSpCO.setVisibility(View.VISIBLE);
            if(medicionReanibex.getMedicion().SPCO > 0){
                this.valorSpCO.setText(String.valueOf(medicionReanibex.getMedicion().SPCO));
            }else{
                this.valorSpCO.setText("---");
            }
            this.unidadSpCO.setText(getString(R.string.biosSpcounits));
        }else{
            this.moduloSpCO.setVisibility(View.GONE);
        }
    }

    private void setSpmet(MedicionReanibex medicionReanibex){
        if(medicionReanibex.getMedicion().mSPMET){
            this.moduloSpMET.setVisibility(View.VISIBLE);
            if(medicionReanibex.getMedicion().SPMET > 0){
                this.valorSpMET.setText(String.valueOf(medicionReanibex.getMedicion().SPMET));
            }else{
                this.valorSpMET.setText("---");
            }
            this.unidadSpMET.setText(getString(R.string.biosSpmetunits));
        }else{
            this.moduloSpMET.setVisibility(View.GONE);
        }
    }

    private void setSpo2(MedicionReanibex medicionReanibex){
        if(medicionReanibex.getMedicion().mSPO2){
            this.moduloSpO2.setVisibility(View.VISIBLE);
            if(medicionReanibex.getMedicion().SPO2 > 0){
                this.valorSpO2.setText(String.valueOf(medicionReanibex.getMedicion().SPO2));
            }else{
                this.valorSpO2.setText("---");
            }
            this.unidadSpO2.setText(getString(R.string.biosSpo2units));
        }else{
            this.moduloSpO2.setVisibility(View.GONE);
        }
    }

    /**
     * Pulse rate follows the same rule: it is shown only when the flag is set, and "---" replaces
     * values that are not above zero.
     */
    private void setPR(MedicionReanibex medicionReanibex){
        if(medicionReanibex.getMedicion().mPR){
            this.moduloPR.setVisibility(View.VISIBLE);
            if(medicionReanibex.getMedicion().PR > 0){
                this.valorPR.setText(String.valueOf(medicionReanibex.getMedicion().PR));
            }else{
                this.valorPR.setText("---");
            }
            this.unidadPR.setText(getString(R.string.biosPrunits));
        }else{
            this.moduloPR.setVisibility(View.GONE);
        }
    }

    private void setZP(MedicionReanibex medicionReanibex){
        if(medicionReanibex.getMedicion().mZP){
            this.moduloZP.setVisibility(View.VISIBLE);
            // Unlike the other panels, ZP also has an upper bound: values above 0 up to 300 are
            // shown. So 300 is displayed, while 301 or 0 displays "---".
            if(medicionReanibex.getMedicion().ZP > 0 && medicionReanibex.getMedicion().ZP <= 300 ){
                this.valorZP.setText(String.valueOf(medicionReanibex.getMedicion().ZP));
            }else{
                this.valorZP.setText("---");
            }
            this.unidadZP.setText(getString(R.string.biosZpunits));
        }else{
            this.moduloZP.setVisibility(View.GONE);
        }
    }

    private void setIBP(MedicionReanibex medicionReanibex){
        if(medicionReanibex.getMedicion().mIBP){
            this.moduloIBP.setVisibility(View.VISIBLE);
            // Invasive pressures may be negative, so the cutoff is -99 rather than zero. -5 is
            // displayed as -5, while -99 or lower shows "---". The same rule applies to all six
            // values.
            if(medicionReanibex.getMedicion().SYS1 > -99){
                this.valorSYS1.setText(String.valueOf(medicionReanibex.getMedicion().SYS1));
            }else{
                this.valorSYS1.setText("---");
            }

            if(medicionReanibex.getMedicion().DIA1 > -99){
                this.valorDIA1.setText(String.valueOf(medicionReanibex.getMedicion().DIA1));
            }else{
                this.valorDIA1.setText("---");
            }

            if(medicionReanibex.getMedicion().MAP1 > -99){
                this.valorMAP1.setText(String.valueOf(medicionReanibex.getMedicion().MAP1));
            }else{
                this.valorMAP1.setText("---");
            }
            if(medicionReanibex.getMedicion().SYS2 > -99){
                this.valorSYS2.setText(String.valueOf(medicionReanibex.getMedicion().SYS2));
            }else{
                this.valorSYS2.setText("---");
            }

            if(medicionReanibex.getMedicion().DIA2 > -99){
                this.valorDIA2.setText(String.valueOf(medicionReanibex.getMedicion().DIA2));
            }else{
                this.valorDIA2.setText("---");
            }

            if(medicionReanibex.getMedicion().MAP2 > -99){
                this.valorMAP2.setText(String.valueOf(medicionReanibex.getMedicion().MAP2));
            }else{
                this.valorMAP2.setText("---");
            }

            // A single label, chosen from biosIbpunits by unitsIBP2, serves both channels; the
            // index must lie within that array.
            String [] units = getResources().getStringArray(R.array.biosIbpunits);
            this.unidadIBP2.setText(units[medicionReanibex.getMedicion().unitsIBP2]);

        }else{
            this.moduloIBP.setVisibility(View.GONE);
        }
    }

    private void setTemp(MedicionReanibex medicionReanibex){
        if(medicionReanibex.getMedicion().mTemp){
            this.moduloTemp.setVisibility(View.VISIBLE);
            // Temperatures use >= 0, so a reading of exactly zero is displayed rather than
            // replaced by "---". Only negative values count as absent.
            if(medicionReanibex.getMedicion().TEM1 >= 0){
                this.valorTemp1.setText(String.valueOf(medicionReanibex.getMedicion().TEM1));
            }else{
                this.valorTemp1.setText("---");
            }

            if(medicionReanibex.getMedicion().TEM2 >= 0){
                this.valorTemp2.setText(String.valueOf(medicionReanibex.getMedicion().TEM2));
            }else{
                this.valorTemp2.setText("---");
            }
            // unitTemp picks the entry from biosTempunits that labels both temperature values, and
            // it must be a valid index into that array.
            String [] units = getResources().getStringArray(R.array.biosTempunits);
            this.unidadTemp1.setText(units[medicionReanibex.getMedicion().unitTemp]);

        }else{
            this.moduloTemp.setVisibility(View.GONE);
        }
    }
}
