package tv.bririlor.cr.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import tv.bririlor.cr.App;

/**
 * Esta clase abstrae el acceso a las variables de SharedPreferences
 * de tal forma que no es necesario incluir el nombre de clave y de SharedPreferences
 * en cada clase que quiera accederlas.
 */

public class PreferencesManager
{

	// SharedPreferences
	private final static String PREFS_NAME = "BririLorPrefs";

	// Client Key
	public final static String KEY_NAME = "bririLor_name";
	public final static String KEY_EMAIL = "bririLor_email";
	/**
	 * These keys are private and reachable only through their own methods. The public keys above
	 * are meant for the generic getters and setters.
	 */
	private final static String KEY_APP_KEY = "bririLor_app_key";
	private final static String KEY_PHONE_NUMBER = "bririLor_phone";

	// Last Locations Keys
	public final static String KEY_1_LAST = "bririLor_last_1";
	public final static String KEY_2_LAST = "bririLor_last_2";

	// Flag indicando si la aplicación se ha activado.
	private final static String KEY_ACTIVE_APP = "bririLor_active";

	/**
	 * Obtiene una preferencia de tipo String
	 * @param key String con la clave a consultar en SharedPreferences
	 * @return String con el contenido de la clave consultada
	 */
	public static String getStringPreference(String key)
	{
		// Every accessor uses the same private "BririLorPrefs" file, and a missing key reads as
		// "". Reading a key stored with another type, such as KEY_ACTIVE_APP, throws
		// ClassCastException.
		final SharedPreferences settings = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	/**
	 * Guarda una preferencia de tipo String
	 * @param key String con la clave a consultar en SharedPreferences
	 * @param value String con el el nuevo String para la clave en SharedPreferences
	 */
	public static void setStringPreference(String key, String value)
	{
		final SharedPreferences settings = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit() writes to disk synchronously and blocks the calling thread until it finishes.
		// Its success result is ignored.
		editor.commit();
	}

	/**
	 * Obtiene una preferencia de tipo boolean
	 * @param key String con la clave a consultar en SharedPreferences
	 * @return boolean con el valor actual de la clave consultada
	 */
	public static boolean getBooleanPreference(String key)
	{
		final SharedPreferences settings = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}

	/**
	 * Guarda una preferencia de tipo boolean
	 * @param key String con la clave a consultar en SharedPreferences
	 * @param value boolean con la nueva valor para el flag
	 */
	public static void setBooleanPreference(String key, boolean value)
	{
		final SharedPreferences settings = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Obtiene una preferencia de tipo float
	 * @param key String con la clave a consultar en SharedPreferences
	 * @return float con el valor actual de la clave consultada
	 */
	public static float getFloatPreference(String key)
	{
		final SharedPreferences settings = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key reads as 0.0f, so a stored zero cannot be told apart from no value.
		return settings.getFloat(key, 0.0f);
	}

	/**
	 * Guarda una preferencia de tipo float
	 * @param key String con la clave a consultar en SharedPreferences
	 * @param value float con la nueva valor para el flag
	 */
	public static void setFloatPreference(String key, float value)
	{
		final SharedPreferences settings = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * Determina qué cuando la aplicación está activa
	 * @return true, si la aplicación está activa.
	 */
	public static boolean isActive()
	{
		final SharedPreferences settings = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Reads the same key that setActive writes. Nothing in this class sets it back to false,
		// so once activated it stays true until the app data is cleared.
		return settings.getBoolean(KEY_ACTIVE_APP, false);
	}

	/**
	 * Guarda el valor true en la clave KEY_ACTIVE_APP
	 */
	public static void setActive()
	{
		final SharedPreferences settings = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_ACTIVE_APP, true);
		editor.commit();
	}

	/**
	 * Determina si hay un número telefónico guardado para la activación
	 * @return true, si hay un número telefónico guardado.
	 */
	public static boolean toActivate()
	{
		final SharedPreferences settings = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final String phoneNumber =  settings.getString(KEY_PHONE_NUMBER, "");
		// An empty stored number counts as none, so setPhoneNumber("") turns this back to false.
		return !phoneNumber.isEmpty();
	}

	/**
	 * Obtiene el número telefónico guardado localmente
	 * @return String con el número encontrado, si no se encuentra devuelve ""
	 */
	public static String getPhoneNumber()
	{
		final SharedPreferences settings = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(KEY_PHONE_NUMBER, "");
	}

	/**
	 * Se encarga de almacenar el número telefónico
	 */
	public static void setPhoneNumber(String phoneNumber)
	{
		final SharedPreferences settings = App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_PHONE_NUMBER, phoneNumber);
		editor.commit();
	}

	/**
	 * Used to obtain the stored app key in the AppKey
	 * SharedPreferences field.
	 *
	 * @return a String object containing the stored app key,
	 * or "" if none is stored.
	 */
	public static String getAppKey() {
		SharedPreferences settings
				= App.getContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Returns "" when no key has been stored, the same as the other String getters.
		return settings.getString(KEY_APP_KEY, "");
	}

	/**
	 * Used to store the app key.
	 *
	 * @param appKey the app key to store.
	 */
	public static void setAppKey(String appKey) {
		SharedPreferences settings
				= App.getContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(KEY_APP_KEY, appKey);
		editor.commit();
	}
}
