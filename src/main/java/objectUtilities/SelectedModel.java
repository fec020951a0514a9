package objectUtilities;

public final class SelectedModel {

	private static String model;
	/* Device model used when none has been selected; "Any" allows multiple devices. */
	private static String typeApp = "R800";
	
	/**
	 * Returns typeApp until setModel stores a non-null value; passing null restores that fallback.
	 */
	public static String getModel() {
		if (model==null) {
			return typeApp;
		}
		else return model;
		
	}
	public static void setModel(String model) {
		SelectedModel.model = model;
	}
	
	public static boolean isCompatibleMultipleDevices() {
		return typeApp.equals("Any");
	}
}
