/*
 * Writes the app's measurement, dispatch, patient and interpretation data into small XML files
 * with Android's XmlSerializer, and reads flat tag/text pairs back with a pull parser. Each create
 * method opens a FileWriter on path+fileName, attaches a new serializer, writes one root element
 * with its children and ends the document, so every call makes its own file. createXMLMedicion
 * builds its body from private section writers called in a fixed order, and
 * createXMLDatosInterpretacion does the same with helpers that return the serializer they receive.
 * On the read side, three public getters name the tags to skip and hand them to getXMLDatos, which
 * returns a tag-to-text map. The class keeps no state between calls, and most failures are printed
 * and swallowed rather than thrown.
 */
package utilities;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stateless helper with no fields, so one instance can serve any number of files in turn.
 */
public class XML {
	

	public XML (){
		
		
	}
	
	
//Metodo par crear un archivo	
	private FileWriter createFile(String path, String fileName){
		  // Joins path and fileName with no separator, so path must already end with one ("/data/"
		  // + "a.xml", not "/data" + "a.xml"). FileWriter replaces any existing file of that name.
		  // On IOException this returns null, and callers return early without writing.
		  FileWriter file = null;
		try {
			file = new FileWriter(path+fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		  return file;
	  }
	
  /**
   * Writes the InformacionR800 block of five text elements taken from medicion.getMedicion(), in
   * the order the reader of the file will see them.
   */
  private void saveGeneralInfo(XmlSerializer serializer, MedicionReanibex medicion) throws IllegalArgumentException, IllegalStateException, IOException{
	  serializer.startTag("", "InformacionR800");	
      serializer.startTag("", "AcquisitionTime");
      serializer.text(medicion.getMedicion().getFechaAcquisition());
      serializer.endTag("", "AcquisitionTime");
      serializer.startTag("", "EpisodeStart");
      serializer.text(medicion.getMedicion().getFechaEpisodeStart());
      serializer.endTag("", "EpisodeStart");
      serializer.startTag("", "Model");
      serializer.text(medicion.getMedicion().getModel());
      serializer.endTag("", "Model");
      serializer.startTag("", "SerialNumber");
      serializer.text(medicion.getMedicion().getSerialNumber());
      serializer.endTag("", "SerialNumber");
      serializer.startTag("", "DeviceId");
      serializer.text(medicion.getMedicion().getDeviceID());
      serializer.endTag("", "DeviceId");
      serializer.endTag("", "InformacionR800");
	  
	  
  }
  
  /**
   * The acquisition time written here is the same value already written in InformacionR800, so the
   * file holds it in two places.
   */
  private void savePatientId(XmlSerializer serializer, MedicionReanibex medicion) throws IllegalArgumentException, IllegalStateException, IOException{
	  
	  serializer.startTag("", "PatientIdentification");
      serializer.startTag("", "PatientName");
      serializer.text(medicion.getMedicion().getPatientName());
      serializer.endTag("", "PatientName");
      serializer.startTag("", "PatientId");
      serializer.text(medicion.getMedicion().getPatientId());
      serializer.endTag("", "PatientId");
      serializer.startTag("", "AcquisitionTime");		
      serializer.text(medicion.getMedicion().getFechaAcquisition());
      serializer.endTag("", "AcquisitionTime");
      
      serializer.endTag("", "PatientIdentification");
	  
  }
  
  /**
   * HR is always written. Each module after it is written only when its matching m* flag is set,
   * so a device with no optional modules yields a Biometricos element holding only HR. Modules
   * appear in the fixed order of these checks, not in any order tied to the device.
   */
  private void saveBiometricos(XmlSerializer serializer, MedicionReanibex medicion) throws IllegalArgumentException, IllegalStateException, IOException{
	  
	   serializer.startTag("", "Biometricos");
	   serializer.startTag("", "HR");
        serializer.startTag("", "valor");
        serializer.text(Integer.toString(medicion.getMedicion().HR));
        serializer.endTag("", "valor");
        serializer.startTag("", "unidad");
        serializer.text(medicion.getMedicion().uFC);
        serializer.endTag("", "unidad");
        serializer.endTag("","HR");       
        
        // Float values go through Float.toString, so a reading of 98 is written as "98.0" and 97.5
        // as "97.5"; a reader that expects integers must allow the decimal part.
        if(medicion.getMedicion().mSPO2){
        	
        	serializer.startTag("", "ModuloSPO2");
        	serializer.startTag("", "valorSPO2");
            serializer.text(Float.toString(medicion.getMedicion().SPO2));
            serializer.endTag("", "valorSPO2");
            serializer.startTag("", "unidadSPO2");
            serializer.text(medicion.getMedicion().uSPO2);
            serializer.endTag("", "unidadSPO2");
        	serializer.endTag("", "ModuloSPO2");       	
        	
        }
        
         
        // ETCO2 and AWRR share one module element, each with its own unit element
        // (valorFRva/unidadFRva hold the AWRR pair).
        if(medicion.getMedicion().mETCO2){
        	
        	serializer.startTag("", "ModuloETCO2");
        	serializer.startTag("", "valorETCO2");
            serializer.text(Integer.toString((medicion.getMedicion().ETCO2)));
            serializer.endTag("", "valorETCO2");
            serializer.startTag("", "unidadETCO2");
            serializer.text(medicion.getMedicion().uETCO2);
            serializer.endTag("", "unidadETCO2");
            serializer.startTag("", "valorFRva");
            serializer.text(Integer.toString((medicion.getMedicion().AWRR)));
            serializer.endTag("", "valorFRva");
            serializer.startTag("", "unidadFRva");
            serializer.text(medicion.getMedicion().uFRVA);
            serializer.endTag("", "unidadFRva");
        	serializer.endTag("", "ModuloETCO2");
        	       	
        	
        }
        
        if(medicion.getMedicion().mSPCO){
        	
        	 serializer.startTag("", "ModuloSPCO");
        	 serializer.startTag("", "valorSPCO");
             serializer.text(Integer.toString((medicion.getMedicion().SPCO)));
             serializer.endTag("", "valorSPCO");
             serializer.startTag("", "unidadSPCO");
             serializer.text(medicion.getMedicion().uSPCO);
             serializer.endTag("", "unidadSPCO");
        	 serializer.endTag("", "ModuloSPCO");      	
        	
        	
        }
        
        

        if(medicion.getMedicion().mSPMET){
        	
        	serializer.startTag("", "ModuloSPMET");
        	serializer.startTag("", "valorSPMET");
            serializer.text(Float.toString((medicion.getMedicion().SPMET)));
            serializer.endTag("", "valorSPMET");
            serializer.startTag("", "unidadSPMET");
            serializer.text(medicion.getMedicion().uSPMET);
            serializer.endTag("", "unidadSPMET");
        	serializer.endTag("", "ModuloSPMET");      	
        	
        	
        }
        
        

        // NIBPtime must be non-null whenever mNIBP is set. A NullPointerException from toString is
        // not among the exceptions createXMLMedicion catches, so it would reach that method's
        // caller.
        if(medicion.getMedicion().mNIBP){
        	
        	serializer.startTag("", "ModuloNIBP");
        	serializer.startTag("", "valorSYS");
            serializer.text(Integer.toString(medicion.getMedicion().SYS));
            serializer.endTag("", "valorSYS");
            serializer.startTag("", "valorDIA");
            serializer.text(Integer.toString(medicion.getMedicion().DIA));
            serializer.endTag("", "valorDIA");
            serializer.startTag("", "valorMAP");
            serializer.text(Integer.toString(medicion.getMedicion().MAP));
            serializer.endTag("", "valorMAP");
            serializer.startTag("", "fechaNIBP");
            // The text is whatever toString of NIBPtime's type yields, so its format follows that
            // type, not a format chosen here.
            serializer.text(medicion.getMedicion().NIBPtime.toString());
            serializer.endTag("", "fechaNIBP");        
            serializer.startTag("", "unidadNIBP");
            serializer.text(medicion.getMedicion().uNIBP);
            serializer.endTag("", "unidadNIBP");

         	serializer.endTag("", "ModuloNIBP");      	
        	
        }
        
       
        if(medicion.getMedicion().mZP){
        	
        	serializer.startTag("", "ModuloZP");
        	serializer.startTag("", "valorZP");
            serializer.text(Integer.toString(medicion.getMedicion().ZP));
            serializer.endTag("", "valorZP");
            serializer.startTag("", "unidadZP");
            serializer.text(medicion.getMedicion().uZp);
            serializer.endTag("", "unidadZP");
         	serializer.endTag("", "ModuloZP");  
        	       	
        }
        
      
        if(medicion.getMedicion().mPR){
        	
        	serializer.startTag("", "ModuloPR");
        	serializer.startTag("", "valorPR");
            serializer.text(Integer.toString(medicion.getMedicion().PR));
            serializer.endTag("", "valorPR");
            serializer.startTag("", "unidadPR");
            serializer.text(medicion.getMedicion().uPr);
            serializer.endTag("", "unidadPR");
         	serializer.endTag("", "ModuloPR");         	
        }
        
     
        // Both IBP channels share one element. uIBP1 is written twice, under unidadNIBP1 and under
        // unidadIBP1, while uIBP2 appears only under unidadIBP2. A reader of this file may depend
        // on any of these tag names.
        if(medicion.getMedicion().mIBP){
        	
        	serializer.startTag("", "ModuloIBP");
        	serializer.startTag("", "valorSYS1");
            serializer.text(Float.toString(medicion.getMedicion().SYS1));
            serializer.endTag("", "valorSYS1");
            serializer.startTag("", "valorDIA1");
            serializer.text(Float.toString(medicion.getMedicion().DIA1));
            serializer.endTag("", "valorDIA1");
            serializer.startTag("", "valorMAP1");
            serializer.text(Float.toString(medicion.getMedicion().MAP1));
            serializer.endTag("", "valorMAP1");
            serializer.startTag("", "unidadNIBP1");
            serializer.text(medicion.getMedicion().uIBP1);
            serializer.endTag("", "unidadNIBP1");
            
            serializer.startTag("", "valorSYS2");
            serializer.text(Float.toString(medicion.getMedicion().SYS2));
            serializer.endTag("", "valorSYS2");
            serializer.startTag("", "valorDIA2");
            serializer.text(Float.toString(medicion.getMedicion().DIA2));
            serializer.endTag("", "valorDIA2");
            serializer.startTag("", "valorMAP2");
            serializer.text(Float.toString(medicion.getMedicion().MAP2));
            serializer.endTag("", "valorMAP2");
            
            serializer.startTag("", "unidadIBP1");
            serializer.text(medicion.getMedicion().uIBP1);
            serializer.endTag("", "unidadIBP1"); 
            
            serializer.startTag("", "unidadIBP2");
            serializer.text(medicion.getMedicion().uIBP2);
            serializer.endTag("", "unidadIBP2"); 
            
            serializer.endTag("", "ModuloIBP");        	
        	
        }
      
      
        // Two temperature readings are written with a single shared unit.
        if(medicion.getMedicion().mTemp){
        	
        	serializer.startTag("", "ModuloTemp");
        	serializer.startTag("", "valorTemp1");
            serializer.text(Float.toString(medicion.getMedicion().TEM1));
            serializer.endTag("", "valorTemp1");
            serializer.startTag("", "valorTemp2");
            serializer.text(Float.toString(medicion.getMedicion().TEM2));
            serializer.endTag("", "valorTemp2");
            serializer.startTag("", "unidadTemp");
            serializer.text(medicion.getMedicion().uTemp);
            serializer.endTag("", "unidadTemp");
            serializer.endTag("", "ModuloTemp");        	
        	
    	}
       
        
        serializer.endTag("", "Biometricos"); 
	  
  }
  
  
  /**
   * Writes twelve Derivada elements pairing lead names with getLeadBytes indexes 1 through 12 in
   * order: I=1, II=2, III=3, aVR=4, aVL=5, aVF=6, then V1 to V6 as 7 to 12. The valores text is
   * the string getLeadBytes returns, unchanged. Unlike the other section writers this one is
   * public, but it only writes elements, so a caller must already have an open parent element on
   * the serializer.
   */
  public void saveECG(XmlSerializer serializer, MedicionReanibex medicion) throws IllegalArgumentException, IllegalStateException, IOException{
	  
	  serializer.startTag("", "ECGs");
	  
      serializer.startTag("", "Derivada");
      serializer.startTag("", "Nombre");
      serializer.text("I");
      serializer.endTag("", "Nombre");
     
      serializer.startTag("", "valores");
      serializer.text(medicion.getLeadBytes(1));
      serializer.endTag("", "valores");

      serializer.endTag("", "Derivada");
      
      serializer.startTag("", "Derivada");
      serializer.startTag("", "Nombre");
      serializer.text("II");
      serializer.endTag("", "Nombre");
      
      serializer.startTag("", "valores");
      serializer.text(medicion.getLeadBytes(2));
      serializer.endTag("", "valores");
      
      serializer.endTag("", "Derivada");
      
      serializer.startTag("", "Derivada");
	  serializer.startTag("", "Nombre");
      serializer.text("III");
      serializer.endTag("", "Nombre");
      
      serializer.startTag("", "valores");
      serializer.text(medicion.getLeadBytes(3));
      serializer.endTag("", "valores");
      
      serializer.endTag("", "Derivada");
      
      serializer.startTag("", "Derivada");
      serializer.startTag("", "Nombre");
      serializer.text("aVR");
      serializer.endTag("", "Nombre");
      
      serializer.startTag("", "valores");
      serializer.text(medicion.getLeadBytes(4));
      serializer.endTag("", "valores");
	  
      serializer.endTag("", "Derivada");
      
      serializer.startTag("", "Derivada");
      serializer.startTag("", "Nombre");
      serializer.text("aVL");
      serializer.endTag("", "Nombre");
      
      serializer.startTag("", "valores");
      serializer.text(medicion.getLeadBytes(5));
      serializer.endTag("", "valores");
	  
      serializer.endTag("", "Derivada");
      
      serializer.startTag("", "Derivada");
      serializer.startTag("", "Nombre");
      serializer.text("aVF");
      serializer.endTag("", "Nombre");
      
      serializer.startTag("", "valores");
      serializer.text(medicion.getLeadBytes(6));
      serializer.endTag("", "valores");
	  
      serializer.endTag("", "Derivada");
      
      serializer.startTag("", "Derivada");
      serializer.startTag("", "Nombre");
      serializer.text("V1");
      serializer.endTag("", "Nombre");
      
      serializer.startTag("", "valores");
      serializer.text(medicion.getLeadBytes(7));
      serializer.endTag("", "valores");
	  
      serializer.endTag("", "Derivada");
      
      serializer.startTag("", "Derivada");
      serializer.startTag("", "Nombre");
      serializer.text("V2");
      serializer.endTag("", "Nombre");
      
      serializer.startTag("", "valores");
      serializer.text(medicion.getLeadBytes(8));
      serializer.endTag("", "valores");
	  
      serializer.endTag("", "Derivada");
      
      serializer.startTag("", "Derivada");
      serializer.startTag("", "Nombre");
      serializer.text("V3");
      serializer.endTag("", "Nombre");
      
      serializer.startTag("", "valores");
      serializer.text(medicion.getLeadBytes(9));
      serializer.endTag("", "valores");
	  
      serializer.endTag("", "Derivada");
      
      serializer.startTag("", "Derivada");
      serializer.startTag("", "Nombre");
      serializer.text("V4");
      serializer.endTag("", "Nombre");
      
      serializer.startTag("", "valores");
      serializer.text(medicion.getLeadBytes(10));
      serializer.endTag("", "valores");
	  
      serializer.endTag("", "Derivada");
      
      serializer.startTag("", "Derivada");
      serializer.startTag("", "Nombre");
      serializer.text("V5");
      serializer.endTag("", "Nombre");
      
      serializer.startTag("", "valores");
      serializer.text(medicion.getLeadBytes(11));
      serializer.endTag("", "valores");
	  
      serializer.endTag("", "Derivada");
      
      serializer.startTag("", "Derivada");
      serializer.startTag("", "Nombre");
      serializer.text("V6");
      serializer.endTag("", "Nombre");
      
      serializer.startTag("", "valores");
      serializer.text(medicion.getLeadBytes(12));
      serializer.endTag("", "valores");
	  
      serializer.endTag("", "Derivada");
      
      serializer.endTag("", "ECGs");
	  
      
	  
	  
  }
  
  
  /**
   * Adds ".xml" to medicion.getFileName(). The other create methods use the file name as given.
   */
  public void createXMLMedicion(String path, MedicionReanibex medicion){
	  
	  XmlSerializer serializer = Xml.newSerializer();
	  
	  //creando el archivo
	  FileWriter file = createFile(path, medicion.getFileName()+".xml");
	  // When the file cannot be opened, nothing is written and the caller gets no sign of it.
	  if (file == null) return;
	  
	  
	  try {
		  
		  //salida del serialized
		 serializer.setOutput(file);
		  
		 // The root wraps the four sections. They are written in the order general info, patient
		 // id, biometrics, ECG, and each one closes its own tags before the next begins.
		 serializer.startTag("", "MedicionR800");
		 


		//Cuerpo
		saveGeneralInfo(serializer, medicion);
		savePatientId(serializer, medicion);
		saveBiometricos(serializer, medicion);
		saveECG(serializer, medicion);


		 
		 //cierre body/documento
		 serializer.endTag("", "MedicionR800");
		 // endDocument closes any start tags still open and flushes the serializer's output. It
		 // has to run before file.close so the buffered text reaches the file.
		 serializer.endDocument();
		 
		 //cierre serialized
		 file.close();
		  
	} catch (IllegalArgumentException e) {
		// The three catches only print the stack trace. A failure partway through leaves a
		// truncated file, and the method still returns normally.
		e.printStackTrace();
	} catch (IllegalStateException e) {
		e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			}
	  
	  
	  
  }
  
  /**
   * Writes one flat DatosEnvio element with six children. Booleans become "true" or "false", and
   * hospitalId becomes its decimal text.
   */
  public void createXMLDatosEnvio(String path, String fileName, String hospital, int hospitalId, 
		  boolean avisarHemodinamista, boolean scacest, String codigoActuacion, String cic){

		  XmlSerializer serializer = Xml.newSerializer();

		  //creando el archivo
		  FileWriter file = createFile(path, fileName);
		  if (file == null) return;


		  try {

			  //salida del serialized
			  serializer.setOutput(file);

			 
			  serializer.startTag("", "DatosEnvio");
			  serializer.startTag("", "Hospital");
			  serializer.text(hospital);
			  serializer.endTag("", "Hospital");
			  serializer.startTag("", "HospitalID");
			  serializer.text(Integer.toString(hospitalId));
			  serializer.endTag("", "HospitalID");
			  serializer.startTag("", "AvisarHemodinamista");
			  serializer.text(Boolean.toString(avisarHemodinamista));
			  serializer.endTag("", "AvisarHemodinamista");
			  serializer.startTag("", "SCACEST");
			  serializer.text(Boolean.toString(scacest));
			  serializer.endTag("", "SCACEST");
			  serializer.startTag("", "CodigoActuacion");
			  serializer.text(codigoActuacion);
			  serializer.endTag("", "CodigoActuacion");
			  
			  // An empty cic becomes a single space, so CIC is written with text content.
			  // getXMLDatosEnvio then reads " " for it rather than "".
			  if("".equals(cic)){
				  
				 cic = " ";
			  }
			  
			  serializer.startTag("", "CIC");
			  serializer.text(cic);
		      serializer.endTag("", "CIC");	
		  
		      serializer.endTag("", "DatosEnvio");
		      
		    //cierre serialized
		    serializer.endDocument();
		    file.close();
			  

		  } catch (IllegalArgumentException e) {
			  e.printStackTrace();
			  } catch (IllegalStateException e) {
				  e.printStackTrace();
			  } catch (IOException e) {
				  e.printStackTrace();
			  	}

  
  }
  
  
 
  
  
  /**
   * Fixed-field version of the patient file. It opens the FileWriter itself rather than through
   * createFile and returns on failure. The element order is Sexo, Edad, Tipo, Raza,
   * HoraInicioDolor, then the clinical fields, which differs from the parameter order.
   */
  public void createXMLDatosPaciente(String path, String fileName, String sexo, String edad, String horaInicioDolor,
		  							 String cateterismo, String cirugia,String anticoagulado, String insuficienciaRenal,
		  							 String alergiaContraste, String killip, String tipo, String raza){

	  
	  XmlSerializer serializer = Xml.newSerializer();

	  //creando el archivo
	  FileWriter file = null;
	try {
		file = new FileWriter(path+fileName);
	} catch (IOException e) {
		e.printStackTrace();
		return;
	}
	  try {
		 
		  
		  //salida del serialized
		  serializer.setOutput(file);
		  serializer.startTag("", "DatosPaciente");
		  
		  //Sexo tipo String
		  serializer.startTag("", "Sexo");
		  serializer.text(sexo);
		  serializer.endTag("", "Sexo");
		  
		  //Edad tipo String
		  if("".equals(edad)){
			  
			 edad = " ";
			  
		  } 
		  
		  serializer.startTag("", "Edad");
		  serializer.text(edad);
		  serializer.endTag("", "Edad");
		  
		  //Tipo String
		  serializer.startTag("", "Tipo");
		  serializer.text(tipo);
		  serializer.endTag("", "Tipo");
		  
		  //Raza String
		  serializer.startTag("", "Raza");
		  serializer.text(raza);
		  serializer.endTag("", "Raza");
		  
		  
		  //Hora de inicio del dolor
		  serializer.startTag("", "HoraInicioDolor");
		  serializer.text(horaInicioDolor);
		  serializer.endTag("", "HoraInicioDolor");
		  
		  //Cateterismo tipo string
		  serializer.startTag("", "Cateterismo");
		  serializer.text(cateterismo);
		  serializer.endTag("", "Cateterismo");
		  
		  //Cirugia tipo string
		  serializer.startTag("", "Cirugia");
		  serializer.text(cirugia);
		  serializer.endTag("", "Cirugia");
		  
		  //Anticoagulado
		  serializer.startTag("", "Anticoagulado");
		  serializer.text(anticoagulado);
		  serializer.endTag("", "Anticoagulado");
		  
		  //Insuficiencia renal
		  serializer.startTag("", "InsuficienciaRenal");
		  serializer.text(insuficienciaRenal);
		  serializer.endTag("", "InsuficienciaRenal");
		  
		  //Alergia Contraste
		  serializer.startTag("", "AlergiaContraste");
		  serializer.text(alergiaContraste);
		  serializer.endTag("", "AlergiaContraste");
		  
		  //Killip
		  serializer.startTag("", "Killip");
		  serializer.text(killip);
		  serializer.endTag("", "Killip");
		  
		  
		  
		  serializer.endTag("", "DatosPaciente");
		  
		  //cierre serialized
		  serializer.endDocument();
		
	  } catch (IllegalArgumentException e) {
		  e.printStackTrace();
		  } catch (IllegalStateException e) {
			  e.printStackTrace();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
	  
	// Closing sits in its own try after the writing block, so the file is closed even when
	// serialization threw one of the three caught exception types.
	try {
		file.close();
	} catch (IOException e) {
		e.printStackTrace();
	}
  
}

  /**
   * List-driven version of the patient file. Each entry is "tag&value" and becomes one child
   * element named by the tag, in list order. An empty list writes just an empty DatosPaciente
   * root.
   */
  public void createXMLDatosPaciente(String path, String fileName, ArrayList<String> lista){
		try {
		XmlSerializer serializer = Xml.newSerializer();
		FileWriter file = new FileWriter(path+fileName);
		serializer.setOutput(file);
		serializer.startTag("", "DatosPaciente");
		
		for(int i=0;i<lista.size();++i){
			//split por el separador &
			String[] parseado = lista.get(i).split("&", -1);
			// An entry with nothing after '&' ("Edad&") gives an empty element. One without '&'
			// throws on parseado[1], which aborts the file at that point.
			serializer.startTag("", parseado[0]);
			serializer.text(parseado[1]);
			serializer.endTag("", parseado[0]);
		}
		serializer.endTag("", "DatosPaciente");
		serializer.endDocument();
		file.close();
		
		}catch(Exception ex){
			// Any exception, including a bad entry, ends the method here, leaving the file as far
			// as it got.
			ex.printStackTrace();
		}
  
  }

  /**
   * Enable is always written. The measurement block, the interpretation ids and SPamp follow, in
   * that order, only when getIntEnable is true. Otherwise the file holds the root with Enable
   * "false" and nothing else.
   */
  public void createXMLDatosInterpretacion(String path, String fileName, MedicionReanibex medicion) {
		try {
		XmlSerializer serializer = Xml.newSerializer();
		FileWriter file = new FileWriter(path+fileName);
		serializer.setOutput(file);
		serializer.startTag("", "DatosInterpretacion");
		// <Enable>
		serializer = setEnableInt(serializer, medicion);
		
		if(medicion.getMedicion().interpretation.getIntEnable()==true){
				// <Mediciones>
			serializer = setMediocionesInt(serializer, medicion);
			// <interpretacion>
			serializer = setTextIdInt(serializer, medicion);
				// <SPamp>
			serializer = setSpampInt(serializer, medicion);
		}
		serializer.endTag("", "DatosInterpretacion");
		serializer.endDocument();
		file.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
  
  }
  
/**
 * Writes SPamp only when the list is non-null and non-empty; otherwise the element is left out
 * entirely. ArrayList.toString of [12, 7, 30] gives "[12, 7, 30]", and removing the brackets and
 * spaces leaves "12,7,30".
 */
private XmlSerializer setSpampInt(XmlSerializer serializer, MedicionReanibex medicion)throws Exception{
		ArrayList<Integer> spamp_array = medicion.getMedicion().interpretation.getSpamp();
		if(spamp_array!=null && !spamp_array.isEmpty()){
			serializer.startTag("", "SPamp");
			    StringBuilder sb = new  StringBuilder(); 
			    sb.append(spamp_array.toString());
			    // lista separada por comas, sin corchetes ni espacios
			    serializer.text(sb.toString().replaceAll("[\\[\\]\\u0020]", ""));
			serializer.endTag("", "SPamp");
		}
		
		return serializer;
  }
  
  
  /**
   * The value is the same flag that createXMLDatosInterpretacion tests, so Enable always matches
   * whether the other interpretation elements follow.
   */
  private XmlSerializer setEnableInt(XmlSerializer serializer, MedicionReanibex medicion)throws Exception{
		serializer.startTag("", "Enable");
		serializer.text(Boolean.toString(medicion.getMedicion().interpretation.getIntEnable()));
		serializer.endTag("", "Enable");
		return serializer;
  }
  
  /**
   * Writes ten measurement children in a fixed order. Integers are written as decimal text and the
   * two flags as "true" or "false".
   */
  private XmlSerializer setMediocionesInt(XmlSerializer serializer, MedicionReanibex medicion)throws Exception{
		serializer.startTag("", "Mediciones");
			// <hr>
		serializer.startTag("", "hr");
		serializer.text(Integer.toString(medicion.getMedicion().interpretation.getHr()));
		serializer.endTag("", "hr");
			// <flagP>
		serializer.startTag("", "flagP");
		serializer.text(Boolean.toString(medicion.getMedicion().interpretation.getFlagP()));
		serializer.endTag("", "flagP");
			// <Pr>
		serializer.startTag("", "Pr");
		serializer.text(Integer.toString(medicion.getMedicion().interpretation.getPr()));
		serializer.endTag("", "Pr");
			// <QRS>
		serializer.startTag("", "QRS");
		serializer.text(Integer.toString(medicion.getMedicion().interpretation.getQRs()));
		serializer.endTag("", "QRS");
			// <QT>
		serializer.startTag("", "QT");
		serializer.text(Integer.toString(medicion.getMedicion().interpretation.getQT()));
		serializer.endTag("", "QT");
			// <QTc>
		serializer.startTag("", "QTc");
		serializer.text(Integer.toString(medicion.getMedicion().interpretation.getQTc()));
		serializer.endTag("", "QTc");
			// <Axis_P>
		serializer.startTag("", "Axis_P");
		serializer.text(Integer.toString(medicion.getMedicion().interpretation.getAxis_P()));
		serializer.endTag("", "Axis_P");
			// <flagAQRS>
		serializer.startTag("", "flagAQRS");
		serializer.text(Boolean.toString(medicion.getMedicion().interpretation.getFlagAQRS()));
		serializer.endTag("", "flagAQRS");
			// <Axis_QRS>
		serializer.startTag("", "Axis_QRS");
		serializer.text(Integer.toString(medicion.getMedicion().interpretation.getAxis_QRS()));
		serializer.endTag("", "Axis_QRS");
			// <Axis_T>
		serializer.startTag("", "Axis_T");
		serializer.text(Integer.toString(medicion.getMedicion().interpretation.getAxis_T()));
		serializer.endTag("", "Axis_T");
		serializer.endTag("", "Mediciones");
		return serializer;

  }
  /**
   * Builds the id list by adding a comma after every id, so [3, 17] becomes "3,17," with a
   * trailing comma, unlike SPamp's "12,7,30". An empty list gives empty text. The list getter must
   * not return null, or iterator() throws.
   */
  private XmlSerializer setTextIdInt(XmlSerializer serializer, MedicionReanibex medicion)throws Exception{
		serializer.startTag("", "interpretacion");
		String text = new String();
		Iterator<Integer> ite = medicion.getMedicion().interpretation.getInterpretation_textIdL().iterator();
		while(ite.hasNext()){
			text +=Integer.toString(ite.next())+",";
		}
		serializer.text(text);
		serializer.endTag("", "interpretacion");
		return serializer;

  }
  /**
   * DatosEnvio and HospitalID are skipped, so the map holds Hospital, AvisarHemodinamista,
   * SCACEST, CodigoActuacion and CIC, but not the hospital id.
   */
  public Hashtable<String, String> getXMLDatosEnvio(Context c, String path){
	  ArrayList<String> keys = new ArrayList<String>();
	  keys.add("DatosEnvio");
	  keys.add("HospitalID");
	  return getXMLDatos(c, path, keys);
  }
 
  /**
   * Only the root is skipped, so every patient child element, fixed-field or list-driven, becomes
   * a map entry.
   */
  public Hashtable<String, String> getXMLDatosPaciente(Context c, String path){
	  ArrayList<String> keys = new ArrayList<String>();
	  keys.add("DatosPaciente");
	  return getXMLDatos(c, path, keys);
	  
  }
  
  /**
   * The two container elements are skipped, so their leaf children (Enable, hr, QRS,
   * interpretacion, SPamp and so on) become flat entries.
   */
  public Hashtable<String, String> getXMLDatosInterpretacion(Context c, String path){
	  ArrayList<String> keys = new ArrayList<String>();
	  keys.add("DatosInterpretacion");
	  keys.add("Mediciones");
	  return getXMLDatos(c, path, keys);
	  
  }
  
  // keys: etiquetas que se ignoran; del resto se guarda el texto que sigue a la etiqueta de apertura
  private Hashtable<String, String> getXMLDatos(Context c, String path, ArrayList<String> keys){
	  // Results land in a Hashtable. Repeated tag names keep only the last value read, since put
	  // overwrites.
	  Hashtable<String, String> res = new Hashtable<String, String>();
		try {
			  XmlPullParser  parser = Xml.newPullParser();
	          FileInputStream fis = new FileInputStream(new File(path));
	          InputStreamReader irs = new InputStreamReader(fis);
	          parser.setInput(irs);

	          // The parser starts on START_DOCUMENT. That case and any event other than a start
	          // tag just fall through to next().
	          int eventType = parser.getEventType();

	          while(eventType != XmlPullParser.END_DOCUMENT) 
	          {
	        	  	String tagName="";
	                switch(eventType){
	                    case XmlPullParser.START_DOCUMENT:
	                        break;
	                    case XmlPullParser.START_TAG:
	                        tagName = parser.getName();
	                        // For a tag that is kept, the parser steps once to the event after the
	                        // start tag and takes its text. For <Sexo>M</Sexo> that is the TEXT
	                        // event "M". This works for leaf elements only. A kept element whose
	                        // first child follows at once reads "", and the loop's next() then
	                        // steps past that child's start tag, so the child is not recorded.
	                        if(!keys.contains(tagName)){
		                        eventType=parser.next();
		                        String value = parser.getText();
	                        	// getText gives null for a tag event, which happens with an empty
	                        	// element such as <CIC></CIC>. Hashtable rejects null values, so
	                        	// null becomes "".
	                        	value = value==null ? "" :value;
	                        	res.put(tagName, value);
	                        }
	                        break;
	                }
	                // This second next() after a kept tag moves past the text just read, normally
	                // to the end tag.
	                eventType = parser.next();
	           }
	         irs.close();
	         fis.close();
			}catch(Exception ex){
				ex.printStackTrace();
				// Any parse or I/O failure discards the partial map and returns null, so callers
				// must check for null rather than for an empty map.
				res=null;
			}
			return res;
  }
 }
