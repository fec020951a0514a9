/*
 * Hosts one ECG drawing view. setData builds the view for the requested layout type, and
 * onActivityCreated adds it to the white layoutECG container, so setData has to be called before
 * the fragment reaches that step.
 */
package fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivofen.bexencardioscoop.R;

import utilities.Informe;

import views.ECG3x4CabreraView;
import views.ECG3x4View;
import views.ECGListaView;

public class FragmentECG extends Fragment{

	private LinearLayout layoutECG;
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ecg, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		layoutECG = (LinearLayout)getView().findViewById(R.id.layoutECG);
		layoutECG.setBackgroundColor(Color.WHITE);
		// Adds whatever view the most recent setData call built.
		layoutECG.addView(view);
	}
	
	// tipo: 1 = 3x4, 2 = Cabrera 3x4, 3 = list layout
	public void setData(Context c, Informe informe, int tipo){
		// tipo 1 builds the 3x4 view, 2 the Cabrera 3x4 view and 3 the list view; any other value
		// leaves the current view unchanged.
		switch(tipo){
			case 1: 
				// Without explicit dimensions, every layout is built at 1100 by 624.
				view = new ECG3x4View(c, 1100, 624 ,informe);
				break;
			case 3: 
				view = new ECGListaView(c, 1100, 624, informe);
				break;
			case 2: 
				view = new ECG3x4CabreraView(c, 1100, 624, informe);			
				break;				
		}
	}
	
	/**
	 * Same type mapping as above, but at the size the caller gives.
	 */
	public void setData(Context c, Informe informe, int tipo, int width, int height){
		switch(tipo){
		case 1: 
			view = new ECG3x4View(c, width, height ,informe);
			break;
		case 3: 
			view = new ECGListaView(c, width, height, informe);
			break;
		case 2: 
			view = new ECG3x4CabreraView(c, width, height, informe);			
			break;				
		}
	}
	
}
