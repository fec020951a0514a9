/*
 * ORMLite entity whose table is named after the class; each row holds a file name, a sent flag and
 * a date kept as text, and the database assigns the id on insert.
 */
package ormlite.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class DatosEnvio implements Serializable
{
	public static final String ID = "_id";
	public static final String NOMBREFICHERO = "_nombreFichero";
	public static final String ENVIADO = "_enviado";
	public static final String FECHA = "_fecha";
	
	private static final long serialVersionUID = 5981271376574934627L;

	/**
     * ID de la tabla
     */
    @DatabaseField(columnName = ID, generatedId = true)
    public int id;
    
    @DatabaseField(columnName = NOMBREFICHERO)
    public String nombreFichero;
    
    /**
     * A boxed Boolean, so the column can hold null as well as true or false.
     */
    @DatabaseField(columnName = ENVIADO)
    public Boolean enviado;
    
    @DatabaseField(columnName = FECHA)
    public String fecha;
}
