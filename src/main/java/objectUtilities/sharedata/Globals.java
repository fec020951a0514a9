/*
 * Holds one SharedDataModel for the whole process, reached through a static field.
 */
package objectUtilities.sharedata;

public class Globals {
	public static final SharedDataModel model = new SharedDataModel();
}
