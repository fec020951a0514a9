package activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivofen.bexencardioscoop.R;

import interpretation.TextIdentifiers;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import ormlite.DataBaseManager;
import ormlite.dao.Resultado;

import utilities.XML;

/**
 * Shows the interpretation stored for the measurement whose date arrives in the "fecha" extra.
 */
public class DatosDeInterpretacion extends Activity {
	
	private String fechaFichero;
	private TextIdentifiers TextIdTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datos_de_interpretacion);
		
		// Otorgamos la fecha del fichero que se levanto desde el listado
		fechaFichero= getIntent().getExtras().getString("fecha");
		
		// Inicializo el diccionario
		TextIdTable = new TextIdentifiers();
		
		showData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.datos_de_interpretacion, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void showData(){

		List<Resultado> listaResultados;
		
		// Abrimos el contexto de la base de datos
		DataBaseManager.openHelper(this,this.getClass().getSimpleName());
		
		// Obtenemos el resultado del fichero que se ingreso
		listaResultados = DataBaseManager.getListaResultadoByFecha(fechaFichero, this.getClass().getSimpleName());
		
		//Chequeamos que se haya obtenido alguna fecha
		if(listaResultados!=null && listaResultados.size()>0){

			// Only the first result is read.
			Hashtable<String, String> datosInter = readFile(listaResultados);
			
			//Chequeamos si se obtuvo alguna interpretación
			if(datosInter!=null && datosInter.get("Enable").toString().equals("true")){
				setDataIntoForm(datosInter);
			}else{
				TextView txview = (TextView)findViewById(R.id.interpretationText);
				txview.setText(R.string.InterpretationNotEnable);
			}
		}
	}
	
	/* Abre un archivo desde la memoria interna de la app que debe ser un XML con datos de interpretacion
	 * 
	 * @param listaResultados Lista de resultado de un determinado id
	 * @return HashTable con los datos de la interpretación
	 */
	private Hashtable<String, String> readFile(List<Resultado> listaResultados){
		
		Hashtable<String, String> datosInterpretacion = null;
		XML xml = new XML();

		Resultado resultado = listaResultados.get(0);
		if(resultado.datosInterpretacion!=null){
			String nombreArchivoInterpretacion =resultado.datosInterpretacion.nombreFichero;
			// The file name is resolved inside the app's internal files directory.
			String rutaArchivoInterpretacion = this.getFilesDir().getAbsolutePath() + "/"+ nombreArchivoInterpretacion;
			datosInterpretacion = xml.getXMLDatosInterpretacion(this, rutaArchivoInterpretacion);
		}
		
		return datosInterpretacion;
	}
	
	// Setea los datos dentro del layout
	private void setDataIntoForm(Hashtable<String, String> datosInterpretacion){
		setMeasurements(datosInterpretacion);
		setSPampl(datosInterpretacion);
		setInterpretationText(datosInterpretacion);
	}
	
	/*
	 * Setea con sus labels mediciones en el respectivo textView
	 */
	private void setMeasurements(Hashtable<String, String> datosInterpretacion){
		((TextView)findViewById(R.id.heartRate)).setText(getTextHR(datosInterpretacion));
		((TextView)findViewById(R.id.tAxis_QRS)).setText(getTextAxisQRS(datosInterpretacion));
		((TextView)findViewById(R.id.tAxis_P)).setText(getTextAxisP(datosInterpretacion));
		((TextView)findViewById(R.id.tAxis_T)).setText(getTextAxisT(datosInterpretacion));
		((TextView)findViewById(R.id.tQRS)).setText("QRS "+ datosInterpretacion.get("QRS") + "ms");
		((TextView)findViewById(R.id.tPR)).setText(getTextPR(datosInterpretacion));
		((TextView)findViewById(R.id.tQT)).setText("QT "+ datosInterpretacion.get("QT") + "ms");
		((TextView)findViewById(R.id.tQTc)).setText("QTc "+ datosInterpretacion.get("QTc") + "ms");
	}
	
	/*
	 * Arma el texto para mostrar en la Interfaz gráfica en cuanto a la frecuencia cardiaca refiere
	 */
	private String getTextHR(Hashtable<String, String> datosInterpretacion){
		String HRHz = datosInterpretacion.get("hr");
		String HRLabel = getResources().getString(R.string.frecuencia_cardiaca);
		String HRUnits = getResources().getString(R.string.fecuencia_units);
		// Drops the last three characters of the label before appending value and units.
		HRLabel = HRLabel.substring(0, HRLabel.length()-3);
		return  HRLabel + HRHz + HRUnits;
	}
	
	/*
	 * Arma el texto para mostrar en la Interfaz gráfica en cuanto al PR refiere
	 */
	private String getTextPR(Hashtable<String, String> datosInterpretacion){
		// flagP false gives "PR ---". flagP true with an out-of-range value gives "P ---".
		String textFigure= "PR ---";
		
		Boolean flagP = Boolean.parseBoolean(datosInterpretacion.get("flagP"));
		// Parsed even when flagP is false, so "Pr" must always hold an integer or parseInt throws.
		int PR = Integer.parseInt(datosInterpretacion.get("Pr"));
		
		if (flagP){
			// Only values strictly between -32768 and 32768 are shown. 32767 prints as a number;
			// 32768 prints "P ---".
			if(PR < 32768 && PR >-32768){
				textFigure= "PR " + datosInterpretacion.get("Pr") + "ms";
			}else{
				textFigure= "P ---";
			}
		}
		return textFigure;
	}
	/*
	 * Arma el texto para mostrar en la Interfaz gráfica en cuanto al eje P refiere
	 */
	private String getTextAxisP(Hashtable<String, String> datosInterpretacion){
		String textFigure= "P ---";
		
		Boolean flagP = Boolean.parseBoolean(datosInterpretacion.get("flagP"));
		int axisP = Integer.parseInt(datosInterpretacion.get("Axis_P"));
		
		if (flagP && axisP < 32768 && axisP >-32768){
				textFigure= "P " + axisP + "°";
		}
		return textFigure;
	}
	/*
	 * Arma el texto para mostrar en la Interfaz gráfica en cuanto al eje QRS refiere
	 */
	private String getTextAxisQRS(Hashtable<String, String> datosInterpretacion){
		Boolean flagAQRS = Boolean.parseBoolean(datosInterpretacion.get("flagAQRS"));
		int axisQRS = Integer.parseInt(datosInterpretacion.get("Axis_QRS"));
		
		String textFigure;
		if(flagAQRS){
			if(axisQRS < 32768 && axisQRS >-32768){
				textFigure = "QRS " + axisQRS + "°";
			}else{
				textFigure = "QRS ---";
			}
		}else{
			// With flagAQRS false the axis is negated and not range-checked, so 45 shows "QRS
			// -45°".
			textFigure = "QRS " + axisQRS*-1 + "°";
		}
		return textFigure;
	}
	
	/*
	 * Arma el texto para mostrar en la Interfaz gráfica en cuanto al eje T refiere
	 */
	private String getTextAxisT(Hashtable<String, String> datosInterpretacion){
		String textFigure;
		int axisT = Integer.parseInt(datosInterpretacion.get("Axis_T"));
		
		// The T axis has no flag; only the range decides.
		if(axisT < 32768 && axisT >-32768){
			textFigure = "T " + axisT + "°";
		}else{
			textFigure = "T ---";
		}
		return textFigure;
	}
		
	/*
	 * Setea dentro del Layout el valor de amplitud de cada uno de los SPAMs
	 */
	private void setSPampl(Hashtable<String, String> datosInterpretacion){
	
        LinearLayout spampLayout = (LinearLayout)findViewById(R.id.SPAmp_layout);
        
        // Only the key's presence is checked. If parsing fails, parseSpam returns null and all
        // twelve leads show "---".
        if(datosInterpretacion.containsKey("SPamp")){
            // Indices 0 to 11 map to leads I, II, III, aVR, aVL, aVF, V1 to V6.
            int[] Spamps = parseSpam(datosInterpretacion);
            spampLayout.setVisibility(View.VISIBLE);
            
            ((TextView)findViewById(R.id.lspamp_I)).setText(getTextSpamp(Spamps,0));
    		((TextView)findViewById(R.id.lspamp_II)).setText(getTextSpamp(Spamps,1));
    		((TextView)findViewById(R.id.lspamp_III)).setText(getTextSpamp(Spamps,2));
    		((TextView)findViewById(R.id.lspamp_avR)).setText(getTextSpamp(Spamps,3));
    		((TextView)findViewById(R.id.lspamp_avL)).setText(getTextSpamp(Spamps,4));
    		((TextView)findViewById(R.id.lspamp_avF)).setText(getTextSpamp(Spamps,5));
    		((TextView)findViewById(R.id.lspamp_V1)).setText(getTextSpamp(Spamps,6));
    		((TextView)findViewById(R.id.lspamp_V2)).setText(getTextSpamp(Spamps,7));
    		((TextView)findViewById(R.id.lspamp_V3)).setText(getTextSpamp(Spamps,8));
    		((TextView)findViewById(R.id.lspamp_V4)).setText(getTextSpamp(Spamps,9));
    		((TextView)findViewById(R.id.lspamp_V5)).setText(getTextSpamp(Spamps,10));
    		((TextView)findViewById(R.id.lspamp_V6)).setText(getTextSpamp(Spamps,11));
        
        }else{
        	spampLayout.setVisibility(View.GONE);
        }
    }
	
	/*
	 * Convierte la cadena con el spamp en enteros
	 * @return El array de enteros con la información del spamp, o null si hubo un error
	 */
	private int[] parseSpam(Hashtable<String, String> datosInterpretacion){
		 int[] Spamps = null;
        try{
        	// Fewer than 12 values leave trailing zeros, shown as "0 uV". More than 12 throws on
        	// index 12 and returns null.
        	Spamps = new int[12];
        	String strSPamp = datosInterpretacion.get("SPamp");
        	String[] strSpampArray = strSPamp.split(",");
        
        	for(int i=0 ;i<strSpampArray.length ;i++){
        		Spamps[i]= Integer.parseInt(strSpampArray[i]);
        	}
        }catch(Exception e){
        	e.printStackTrace();
        	Log.e("Blue","Error parsing spamp values",e);
        	return null;
        }
        
	return Spamps;
	}
	
	/*
	 * Setea los strings en el textView adcuado
	 */
	private String getTextSpamp(int[] Spamps,int indx){
		String str = "---";
		
		try{
			if(Spamps!=null){
				if(Spamps.length>=12){
					// The upper bound is exclusive at 32767, so 32767 itself shows "---".
					if(Spamps[indx] > -32768 && Spamps[indx]<32767){
						str = Integer.toString(Spamps[indx]) + " uV";
					}
				}
			}
		}catch(Exception e){
			
		}
		
		return str;
	}
	
	/*
	 * Setea el textView con los datos de la interpretación
	 */
	private void setInterpretationText(Hashtable<String, String> datosInterpretacion){
		
		String textFigure  = new String();
		
		String legalStr = getResources().getString(R.string.ext_SinConfirmar);
		String codInterpreta = datosInterpretacion.get("interpretacion");
		String points="";
		String enter = System.getProperty("line.separator");
		
		ArrayList<Integer>listaID = getListIntegerFromString(codInterpreta);
		
		//Armamos el texto a mostrar
		for( Integer id : listaID){
			
			points = getTextFromID(id);
			
			// Text starting with "~", and id 0, continue the current line with the "~" removed;
			// any other text starts a new line. So "A" then "~B" gives a line break followed by
			// "AB".
			if(points.startsWith("~") || id==0){
				if(id!=0){
					points =points.substring(1);
				}
				
			}else{
				textFigure += enter;
			}
			textFigure += points;
		}
		
		// The legal notice always follows after one blank line.
		setText(textFigure+ enter + enter + legalStr);
	}
	
	/*
	 * Levanta el textView y seta el texto
	 * @params textFigure String con el texto a mostrar
	 */
	private void setText(String textFigure){
		TextView txview = (TextView)findViewById(R.id.interpretationText);
		// Lets long interpretations scroll inside the TextView.
		txview.setMovementMethod(new ScrollingMovementMethod());
		txview.setText(textFigure + System.getProperty("line.separator"));
	}
	
	/*
	 * Dado un id de un string, devuelve el String guardado en el array de string en id identifier donde se hallo
	 *  el resource id y el correspondiente texto a mostrar para ese id 
	 * @params string Identificador numérico de los strings
	 */
	private String getTextFromID(Integer id){
		String textFigure=new String();
		
		// Casos especiales
		if(id==0 || id==1 || id==6 || id==7){
			if(id == 1 || id ==7){
				return " ";
			}
		}else{
			// Caso comun
			String strID = TextIdTable.textIdTable.get(id);
			// Ids not in the table give empty text. Each name in the table must exist as a string
			// resource, or getString fails.
			if(strID!=null){
				int resID = getResources().getIdentifier(strID, "string", getPackageName());
				textFigure = getResources().getString(resID);
			}
		}
			
		return textFigure;
		
	}
		
	/*
	 * Dado una cadena de valores enteros separados por comas, retorna una lista con los enteros
	 */
	private ArrayList<Integer> getListIntegerFromString(String codInterpreta){
		// Every element must parse as an integer. "3,12" gives [3, 12], while an empty string or a
		// space after a comma throws NumberFormatException.
		String[] listIDInString = codInterpreta.split(",");
		ArrayList<Integer> listaID = new ArrayList<Integer>();
		
		for(String st : listIDInString){
			listaID.add(Integer.parseInt(st));
		}
		
		return listaID;
	}
	
}
