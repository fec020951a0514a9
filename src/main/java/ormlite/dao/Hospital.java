/*
 * ORMLite entity stored in a table named after the class for a hospital with a name, a city and an
 * identifier string; the integer id is generated by the database and is separate from identifier.
 */
package ormlite.dao;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Hospital implements Serializable
{
	public static final String ID = "_id";
	public static final String NOMBRE = "_nombre";
	public static final String CIUDAD = "_ciudad";
	public static final String IDENTIFIER = "_identifier";

	private static final long serialVersionUID = 151062969805094098L;

	/**
     * ID de la tabla
     */
    @DatabaseField(columnName = ID, generatedId = true)
    public int id;
    
    @DatabaseField(columnName = NOMBRE)
    public String nombre;
    
    @DatabaseField(columnName = CIUDAD)
    public String ciudad;
    
    @DatabaseField(columnName = IDENTIFIER)
    public String identifier;
    
}
