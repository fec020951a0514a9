/*
 * ORMLite entity for one stored measurement: its raw bytes, the patient age, review and viewed
 * flags, a sent flag, the date both as text and as a Date, and the names of its binary and XML
 * files. Three nullable foreign fields point to optional DatosPaciente, DatosInterpretacion and
 * DatosEnvio rows; ORMLite keeps only their ids in this table and, with auto-refresh, loads the
 * full rows whenever a Resultado is read.
 */
package ormlite.dao;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Resultado implements Serializable
{
	public static final String ID = "_id";
	public static final String NOMBREFICHEROBINARIO = "_nombreFicheroBinario";
	public static final String NOMBREFICHEROEXTRANET = "_nombreFicheroExtranet";
	public static final String DATOSPACIENTE = "_datosPaciente";
	public static final String DATOSINTERPRETACION = "_datosInterpretacion";
	public static final String DATOSENVIO = "_datosEnvio";
	public static final String EDADPACIENTE = "_edadPaciente";
	public static final String REVISADOHEMODINAMISTA = "_revisadoHemodinamista";
	public static final String REVISADOINTENSIVISTA = "_revisadoIntensivista";
	public static final String VISUALIZADO = "_visualizado";
	public static final String BYTESR800 = "_bytesR800";	
	public static final String ENVIADO = "_enviado";
	public static final String FECHA = "_fecha";
	public static final String FECHAHORA = "_fechaHora";
	
	private static final long serialVersionUID = -2939101323202814481L;

	/**
     * ID de la tabla
     */
    @DatabaseField(columnName = ID, generatedId = true)
    public int id;
    
    @DatabaseField(columnName = NOMBREFICHEROBINARIO)
    public String nombreFicheroBinario;
    
    @DatabaseField(columnName = NOMBREFICHEROEXTRANET)
    public String nombreFicheroExtranet;
    
    /**
     * Boxed types here and in the flags below let these columns hold null.
     */
    @DatabaseField(columnName = EDADPACIENTE)
    public Integer edadPaciente;
    
    @DatabaseField(columnName = REVISADOHEMODINAMISTA)
    public Boolean revisadoHemodinamista;
    
    @DatabaseField(columnName = REVISADOINTENSIVISTA)
    public Boolean revisadoIntensivista;
    
    @DatabaseField(columnName = VISUALIZADO)
    public Boolean visualizado;
    
    @DatabaseField(columnName = ENVIADO)
    public Boolean enviado;
    
    @DatabaseField(columnName = FECHA)
    public String fecha;
    
    /**
     * A byte[] field needs an explicit data type in ORMLite; BYTE_ARRAY stores the bytes as they
     * are.
     */
    @DatabaseField(columnName = BYTESR800, dataType = DataType.BYTE_ARRAY)
    public byte[] bytesR800;
    
    @DatabaseField(columnName = FECHAHORA)
    public Date fechaHora;
    
    /**
     * canBeNull lets a Resultado be inserted before this row exists and be linked to it by a later
     * update.
     */
    @DatabaseField(columnName = DATOSPACIENTE, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    public DatosPaciente datosPaciente;
    
    @DatabaseField(columnName = DATOSINTERPRETACION, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    public DatosInterpretacion datosInterpretacion;

    @DatabaseField(columnName = DATOSENVIO, canBeNull = true, foreign = true, foreignAutoRefresh = true)
    public DatosEnvio datosEnvio;
}
