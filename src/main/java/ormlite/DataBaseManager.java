package ormlite;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import ormlite.dao.DatosEnvio;
import ormlite.dao.DatosInterpretacion;
import ormlite.dao.DatosPaciente;
import ormlite.dao.Hospital;
import ormlite.dao.Resultado;

/**
 * This is a static facade over DBHelper, keyed by a caller-chosen identification string. Every
 * data method expects openHelper to have been called with the same identification. Otherwise get
 * returns null and the call throws a NullPointerException, which is not caught. A null
 * identification also throws, because Hashtable rejects null keys.
 */
public class DataBaseManager {
	
	// Instancias de DBHelper por identificación
	private static Hashtable<String, DBHelper>	lDBHelper	= new Hashtable<String, DBHelper>();
	
	// Método para obtener el DBHelper actual.
	public static void openHelper(Context context,String identification) {
		// OpenHelperManager hands out one shared helper per process and counts each getHelper
		// call. Each new identification adds one use, and several keys can map to the same
		// DBHelper. Calling again with a key already present adds nothing.
		if (lDBHelper.get(identification)==null)
			lDBHelper.put(identification, OpenHelperManager.getHelper(context, DBHelper.class));
	}
	
	// Método para liberar al DBHelper actual:
	public static void releaseHelper(String identification) {
		if (lDBHelper.get(identification)!=null) {
			// This drops one use of the shared helper, which is closed only when the count reaches
			// zero, so releases must match earlier opens.
			OpenHelperManager.releaseHelper();
			lDBHelper.remove(identification);
		}
	}
	
	public static DBHelper getHelper(String identification) {
		return lDBHelper.get(identification);
	}
	
	//
	// Acciones de Hospital Data Access Object (DAO).
	//
	
	// Método de insercción de Hospital en la BD.
	public static void addHospital(String nombre, String ciudad, String identifier,String identification) {
		// Creamos una instancia de Hospital.
		Hospital hospital = new Hospital();
		hospital.nombre = nombre;
		hospital.ciudad = ciudad;
		hospital.identifier = identifier;
		try {
			// Insertamos el objeto en la BD.
			lDBHelper.get(identification).getHospitalDao().create(hospital);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static List<Hospital> getListaHospital(String identification) {
		// This stays null when the query fails, so callers must handle null as well as an empty
		// list.
		List<Hospital> list = null;
		try {
			// Realizamos la consulta y obtenemos todos los elementos de la tabla
			// Hospital.
			list = lDBHelper.get(identification).getHospitalDao().queryForAll();
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static void removeHospital(Hospital hospital,String identification) {
		try {
			// Borramos el objeto de la BD.
			lDBHelper.get(identification).getHospitalDao().delete(hospital);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	//
	// Acciones de DatosEnvio DAO.
	//
	
	// Método de insercción de DatosEnvio a la BD.
	public static void addDatosEnvio(DatosEnvio _datosEnvio,String identification) {
		try {
			// Inserción a la BD.
			lDBHelper.get(identification).getDatosEnvioDao().create(_datosEnvio);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	//
	// Acciones de DatosPaciente DAO.
	//
	
	// Método de insercción de DatosPaciente a la BD.
	public static void addDatosPaciente(DatosPaciente _datosPaciente,String identification) {
		try {
			// Inserción a la BD.
			lDBHelper.get(identification).getDatosPacienteDao().create(_datosPaciente);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	//
	// Acciones de DatosInterpretacion DAO.
	//
	
	// Método de insercción de DatosInterpretacion a la BD.
	public static void addDatosInterpretacion(DatosInterpretacion _datosInterpretacion,String identification) {
		try {
			// Inserción a la BD.
			lDBHelper.get(identification).getDatosInterpretacionDao().create(_datosInterpretacion);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	//Marcar resultado revisado VI
	public static boolean setResultadoVI(String fecha, String identification) {
		try {
			// Only the first row with this _fecha is marked. True is returned even when no row
			// matches, and false only on an SQLException.
			List<Resultado> result=lDBHelper.get(identification).getResultadoDao().queryForEq("_fecha", fecha);
			if (result.size()>0) {
				result.get(0).revisadoIntensivista=true;
			 	lDBHelper.get(identification).getResultadoDao().update(result.get(0));
			}
			return true;
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//Marcar resultado revisado VH
	public static boolean setResultadoVH(String fecha, String identification) {
		try {
			// The same rules as setResultadoVI apply, for the revisadoHemodinamista flag.
			List<Resultado> result=lDBHelper.get(identification).getResultadoDao().queryForEq("_fecha", fecha);
			if (result.size()>0) {
				result.get(0).revisadoHemodinamista=true;
			 	lDBHelper.get(identification).getResultadoDao().update(result.get(0));
			}
			return true;
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//
	//GUARDAR UN RESULTADO EN BD LOCAL
	//
    //Solo se guarda en BD localmente. 
	public static boolean saveResultado(Resultado resultado,String identification) {
		try {
			// This is the same insert as addResultado, but it reports success as a boolean.
			lDBHelper.get(identification).getResultadoDao().create(resultado);
			return true;
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//Guardar en BD local el DatosEnvio del paciente seleccionado
	public static boolean saveDatosEnvio(DatosEnvio datosEnvio,String identification) {
		try {
			// The record is stored first so the Resultado can point at an existing row. If create
			// fails, no Resultado is touched. If the later update fails, the DatosEnvio row stays
			// stored but false is returned.
			lDBHelper.get(identification).getDatosEnvioDao().create(datosEnvio);
			//Ubicar el resultado y conectar autom. con el registro de DatosEnvio
			
			List<Resultado> result=lDBHelper.get(identification).getResultadoDao().queryForEq("_fecha", datosEnvio.fecha);
			if (result.size()>0) {
				result.get(0).datosEnvio=datosEnvio;
			 	lDBHelper.get(identification).getResultadoDao().update(result.get(0));
			}
			
			
			return true;	
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//Guardar en BD local el DatosPaciente del paciente seleccionado
	public static boolean saveDatosPaciente(DatosPaciente datosPaciente,String identification) {
		try {
			// The order and outcomes are the same as in saveDatosEnvio, linking through
			// datosPaciente.
			lDBHelper.get(identification).getDatosPacienteDao().create(datosPaciente);
			
			//Ubicar el resultado y conectar autom. con el registro de DatosPaciente
			
			List<Resultado> result=lDBHelper.get(identification).getResultadoDao().queryForEq("_fecha", datosPaciente.fecha);
			if (result.size()>0) {
				result.get(0).datosPaciente=datosPaciente;
			 	lDBHelper.get(identification).getResultadoDao().update(result.get(0));
			}
			
			
			return true;	
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//Guardar en BD local el DatosInterpretacion del paciente seleccionado
	public static boolean saveDatosInterpretacion(DatosInterpretacion datosInterpretacion,String identification) {
		try {
			// The order and outcomes are the same as in saveDatosEnvio, linking through
			// datosInterpretacion.
			lDBHelper.get(identification).getDatosInterpretacionDao().create(datosInterpretacion);
			//Ubicar el resultado y conectar autom. con el registro de DatosInterpretacion
			
			List<Resultado> result=lDBHelper.get(identification).getResultadoDao().queryForEq("_fecha", datosInterpretacion.fecha);
			if (result.size()>0) {
				result.get(0).datosInterpretacion=datosInterpretacion;
			 	lDBHelper.get(identification).getResultadoDao().update(result.get(0));
			}
			
			
			return true;	
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	

	//
	// Acciones de ResultadoDAO.
	//

	// Metodo de insercción del Resultado a la BD
	public static void addResultado(Resultado _resultado,String identification) {
		try {
			// Inserción a la BD.
			
			lDBHelper.get(identification).getResultadoDao().create(_resultado);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	//LISTA DE LOS RESULTADOS GUARDADOS CON LA FECHA DADA
	public static List<Resultado> getListaResultadoByFecha(String fecha,String identification){
		try {
			// An empty list means nothing matched; null means an SQLException. The same holds for
			// the other ByFecha queries below.
			List<Resultado> listaFecha= lDBHelper.get(identification).getResultadoDao().queryBuilder().where().eq("_fecha", fecha).query();
			return listaFecha;
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return null;		
	}
	
	public static List<DatosEnvio> getListaDatosEnvioByFecha(String fecha,String identification){
		try {
			List<DatosEnvio> listaFecha= lDBHelper.get(identification).getDatosEnvioDao().queryBuilder().where().eq("_fecha", fecha).query();
			return listaFecha;
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return null;		
	}
	
	public static List<DatosPaciente> getListaDatosPacienteByFecha(String fecha,String identification){
		try {
			List<DatosPaciente> listaFecha= lDBHelper.get(identification).getDatosPacienteDao().queryBuilder().where().eq("_fecha", fecha).query();
			return listaFecha;
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return null;		
	}
	
	public static List<DatosInterpretacion> getListaDatosInterpretacionFecha(String fecha,String identification){
		try {
			List<DatosInterpretacion> listaFecha= lDBHelper.get(identification).getDatosInterpretacionDao().queryBuilder().where().eq("_fecha", fecha).query();
			return listaFecha;
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return null;		
	}
	
	public static List<Resultado> getListaResultado(String identification) {
		try {
			// El resultado de la consulta es una lista donde están todos los
			// resultados.
			List<Resultado> list = lDBHelper.get(identification).getResultadoDao().queryForAll();
			
			// Como queremos que los resultados estén de manera inversa, creamos
			// una lista, obtenemos de manera inversa los resultados e insertamos
			// en la nueva lista, la cual será retornada.
			List<Resultado> listSorted = new ArrayList<Resultado>(list.size());
			// This reverses whatever order queryForAll returned, so rows [A, B, C] give [C, B, A].
			// An empty table gives an empty list.
			for (int i = list.size() - 1; i >= 0; i--) {
				listSorted.add(list.get(i));
			}
			return listSorted;
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void updateResultado(Resultado _resultado,String identification) {
		try {
			System.out.println("DATO DE ENVIO ANADIDO: "+identification);
			lDBHelper.get(identification).getResultadoDao().update(_resultado);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void updateDatosEnvio(DatosEnvio datosEnvio,String identification) {
		try {
			lDBHelper.get(identification).getDatosEnvioDao().update(datosEnvio);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void updateDatosPaciente(DatosPaciente datosPaciente,String identification) {
		try {
			lDBHelper.get(identification).getDatosPacienteDao().update(datosPaciente);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void updateDatosInterpretacion(DatosInterpretacion datosInterpretacion,String identification) {
		try {
			lDBHelper.get(identification).getDatosInterpretacionDao().update(datosInterpretacion);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
