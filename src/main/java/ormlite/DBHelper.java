/*
 * Opens the local SQLite database through OrmLite, creates the tables for the five entity classes
 * when the database file is first made, and hands out one DAO per entity. Each getter builds its
 * DAO on its first call and returns the same instance after that. close() shuts the helper and
 * clears every cached DAO, so a getter called later builds a new one.
 */
package ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ormlite.dao.DatosEnvio;
import ormlite.dao.DatosInterpretacion;
import ormlite.dao.DatosPaciente;
import ormlite.dao.Hospital;
import ormlite.dao.Resultado;

public class DBHelper extends OrmLiteSqliteOpenHelper{
	private static final String	DATABASE_NAME	= "bexencardio.db";
	
	/**
	 * The base helper calls onUpgrade instead of onCreate when an existing database carries a
	 * lower version than this number.
	 */
	private static final int	DATABASE_VERSION	= 1;
	
	/**
	 * Each DAO field stays null until its getter first runs, and close() sets it back to null.
	 */
	private Dao<DatosEnvio,Integer> datosEnvioDao;
	
	private Dao<DatosPaciente, Integer> datosPacienteDao;
	
	private Dao<DatosInterpretacion, Integer> datosInterpretacionDao;
	
	private Dao<Hospital, Integer>			hospitalDao;
	
	private Dao<Resultado, Integer>			resultadoDao;

	private Context context;
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// This runs only when the database file is first created. An SQLException is rethrown, so
		// the creation is rolled back and runs again on the next open.
		try {
			// Creamos las tablas
			TableUtils.createTable(connectionSource, DatosEnvio.class);
			TableUtils.createTable(connectionSource, DatosInterpretacion.class);
			TableUtils.createTable(connectionSource, DatosPaciente.class);
			TableUtils.createTable(connectionSource, Hospital.class);
			TableUtils.createTable(connectionSource, Resultado.class);
		}
		catch (SQLException e) {
			// onCreate cannot declare SQLException, so the error is wrapped in an unchecked
			// exception.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}
	
	@Override
	public void close(){
		// The superclass closes first, and only then are the cached DAOs dropped.
		super.close();
		
		datosEnvioDao = null;
		datosPacienteDao = null;
		datosInterpretacionDao = null;
		hospitalDao = null;
		resultadoDao = null;
	}
	
	public Dao<DatosEnvio, Integer> getDatosEnvioDao() throws SQLException {
		if (datosEnvioDao == null) {
			// getDao builds the DAO from the entity class, and the null check above keeps that to
			// once per open helper.
			datosEnvioDao = getDao(DatosEnvio.class);
		}
		return datosEnvioDao;
	}
	
	public Dao<DatosPaciente, Integer> getDatosPacienteDao() throws SQLException {
		if (datosPacienteDao == null) {
			datosPacienteDao = getDao(DatosPaciente.class);
		}
		return datosPacienteDao;
	}
	
	public Dao<DatosInterpretacion, Integer> getDatosInterpretacionDao() throws SQLException {
		if (datosInterpretacionDao == null) {
			datosInterpretacionDao = getDao(DatosInterpretacion.class);
		}
		return datosInterpretacionDao;
	}
	
	public Dao<Hospital, Integer> getHospitalDao() throws SQLException {
		if (hospitalDao == null) {
			hospitalDao = getDao(Hospital.class);
		}
		return hospitalDao;
	}
	
	public Dao<Resultado, Integer> getResultadoDao() throws SQLException {
		if (resultadoDao == null) {
			resultadoDao = getDao(Resultado.class);
		}
		return resultadoDao;
	}
}
