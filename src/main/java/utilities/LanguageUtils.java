package utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtils {

	/**
	 * Applies the language stored in "idioma" (a language tag from the array idiomasvalor, such as
	 * "es") to the resources of context. It must run before the layout is inflated.
	 */
	public static void setLocale(Context context) {
		Locale locale = Locale.forLanguageTag(PreferenceUtils.getString(PreferenceUtils.CONFIGURACION.IDIOMA));
		Resources resources = context.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
