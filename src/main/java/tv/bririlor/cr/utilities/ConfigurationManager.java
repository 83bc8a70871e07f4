package tv.bririlor.cr.utilities;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

import tv.bririlor.cr.App;
import tv.bririlor.cr.R;

/**
 *
 * Este singleton se encarga de leer los números telefónicos y
 * las URLs del servicio de BririLor
 * desde un archivo de configuración independiente
 * para cada operadora y país
 *
 */
public class ConfigurationManager {

    /**
     * Created lazily by getInstance, so the raw resource is read and parsed only once per process,
     * on the first call.
     */
    private static ConfigurationManager configurationManager;
    /**
     * Root of the parsed file. Phone numbers sit two levels down, under the country code and then
     * the network code. URLs and the other settings are top-level keys shared by every operator.
     */
    private JSONObject jObject;

    // Claves usadas en el archivo configuration.json
    private static final String CONFIGURATION_KEY_DEFAULT = "default";

    private static final String CONFIGURATION_KEY_SERVICE = "servicio";
    private static final String CONFIGURATION_KEY_NAVIGATION = "direcciones";
    private static final String CONFIGURATION_KEY_EMERGENCY = "asistencia";
    private static final String CONFIGURATION_KEY_SIGN_UP = "registro";
    private static final String CONFIGURATION_KEY_SMS_REPORT = "smsposicion";
    private static final String CONFIGURATION_KEY_SMS_NOTIFICATION = "notificacion";

    private static final String CONFIGURATION_KEY_URL_REVERSE_GEOCODING = "reverseLoc";

    private static final String CONFIGURATION_KEY_URL_REPORT_POSITION = "storePos";

    private static final String CONFIGURATION_KEY_URL_ACTIVATION = "validar";

    private static final String CONFIGURATION_KEY_URL_REGISTRY = "registrar";
    private static final String CONFIGURATION_KEY_URL_REGISTRY_PROMO = "registrarPromo";

    private static final String CONFIGURATION_KEY_URL_MY_POINTS = "waze";

    private static final String CONFIGURATION_KEY_HOME_PAGE = "homePage";
    private static final String CONFIGURATION_KEY_CC_EMAIL = "accidentEmail";
    private static final String CONFIGURATION_KEY_CODIGO_PAIS = "codigoPais";

    /**
     * Read and I/O errors are only printed, and whatever text was read is still parsed. A parse
     * error is printed too and leaves jObject unset.
     */
    private ConfigurationManager() {

        // Almacena en un JSONObject la configuración encontrada en el archivo
        // res/raw/configuration.json

        InputStream is;
        is = App.getContext().getResources().openRawResource(R.raw.configuration);

        Writer writer = new StringWriter();
        // Reads in chunks of up to 1024 chars. n is the count actually read, so the last, shorter
        // chunk writes only its valid part.
        char[] buffer = new char[1024];
        try {
            // Decodes as UTF-8 explicitly, so accented text in the file does not depend on the
            // device's default charset.
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Placed in finally so the resource stream is closed whether or not reading
                // failed.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String jsonString = writer.toString();
        try {
            this.jObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static ConfigurationManager getInstance() {
        if (configurationManager == null) {
            configurationManager = new ConfigurationManager();
        }
        return configurationManager;
    }

    /**
     * A partir de los datos encontrados en el JSONObject
     * Devuelve el JSONObject asociado al código de país y operadores actuales
     *
     * @return JSONObject que tendrá los datos de configuración requeridos
     * @throws JSONException si la configuración no contiene las claves requeridas
     */
    private JSONObject getNetwork() throws JSONException {
        // Obtiene información de la red
        TelephonyManager manager = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is the MCC followed by the MNC. For example, "12345" gives mcc "123"
        // and mnc "45", and "123456" gives mnc "456".
        String networkOperator = manager.getNetworkOperator();
        // Obtiene de la información anterior el código de país y de red
        String mcc = "", mnc = "";
        // A null or shorter value leaves both codes as "". That is normally not a key, so both
        // defaults are used.
        if (networkOperator != null && networkOperator.length() >= 3) {
            mcc = networkOperator.substring(0, 3);
            mnc = networkOperator.substring(3);
        }

        // Usa la configuración por defecto para un país o una red no configurados
        if (!jObject.has(mcc)) {
            // "default" holds the name of another key, not an object:
            // {"default":"123","123":{...}} falls back to the object under "123". The fallback is
            // a single step, so that key must exist or getJSONObject throws.
            mcc = jObject.getString(CONFIGURATION_KEY_DEFAULT);
        }
        JSONObject country = jObject.getJSONObject(mcc);

        // The same fallback applies inside the country: an unknown MNC uses the country's own
        // "default" entry. A country object without "default" throws JSONException here.
        if (!country.has(mnc)) {
            mnc = country.getString(CONFIGURATION_KEY_DEFAULT);
        }
        return country.getJSONObject(mnc);
    }

    /**
     * A partir del JSONObject devuelto por esta clase públicamente accesible
     * Devuelve el número telefónico para BririLor Soporte correspondiente a la operadora actual
     *
     * @return String con el número telefónico configurado en el archivo de configuración
     */
    public String getPhoneNumberService() {
        return getPhoneNumber(CONFIGURATION_KEY_SERVICE);
    }

    /**
     * A partir del JSONObject devuelto por esta clase públicamente accesible
     * Devuelve el número telefónico para BririLor Navegación correspondiente a la operadora actual
     *
     * @return String con el número telefónico configurado en el archivo de configuración
     */
    public String getPhoneNumberNavigation()
    {
        return getPhoneNumber(CONFIGURATION_KEY_NAVIGATION);
    }

    /**
     * A partir del JSONObject devuelto por esta clase públicamente accesible
     * Devuelve el número telefónico para BririLor Emergency correspondiente a la operadora actual
     *
     * @return String con el número telefónico configurado en el archivo de configuración
     */
    public String getPhoneNumberEmergency()
    {
        return getPhoneNumber(CONFIGURATION_KEY_EMERGENCY);
    }

    /**
     * A partir del JSONObject devuelto por esta clase públicamente accesible
     * Devuelve el número telefónico para BririLor Registro correspondiente a la operadora actual
     *
     * @return String con el número telefónico configurado en el archivo de configuración
     */
    public String getPhoneNumberSignUp()
    {
        return getPhoneNumber(CONFIGURATION_KEY_SIGN_UP);
    }

    /**
     * A partir del JSONObject devuelto por esta clase públicamente accesible
     * Devuelve el número telefónico para BririLor SMS Position correspondiente a la operadora actual
     *
     * @return String con el número telefónico configurado en el archivo de configuración
     */
    public String getPhoneNumberSMSReport()
    {
        return getPhoneNumber(CONFIGURATION_KEY_SMS_REPORT);
    }

    /**
     * A partir del JSONObject devuelto por esta clase públicamente accesible
     * Devuelve el número telefónico para BririLor SMS Notificaciones correspondiente a la operadora actual
     *
     * @return String con el número telefónico configurado en el archivo de configuración
     */
    public String getPhoneNumberSMSNotifications()
    {
        return getPhoneNumber(CONFIGURATION_KEY_SMS_NOTIFICATION);
    }

    /**
     * A partir del JSONObject devuelto por esta clase
     * Devuelve el número telefónico de la clave recibida como argumento
     * correspondiente a la operadora actual del dispositivo
     *
     * @return String con el número telefónico configurado en el archivo de configuración
     */
    private String getPhoneNumber(String key) {
        String phoneNumber = "";
        try {
            // The network is resolved again on every call, so a change of operator is picked up
            // without reloading the file.
            JSONObject network = getInstance().getNetwork();
            // Any missing key along the chain ends here as an empty string, so callers must treat
            // "" as "no number configured".
            phoneNumber = network.getString(key);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return phoneNumber;
    }

    /**
     * Este getter devolverá la URL del servicio responsable de almacenar posiciones individuales de usuario
     *
     * @return String con la URL del servicio para almacenar posiciones individuales
     */
    public String getServiceURLReportPosition() {
        String url = "";
        try {
            // This is a top-level key, so every country and operator gets the same URL. It returns
            // "" when the key is absent.
            url = this.jObject.getString(CONFIGURATION_KEY_URL_REPORT_POSITION);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Este getter devolverá la URL del servicio responsable de realizar geocodificación inversa
     *
     * @return String con la URL del servicio responsable de realizar geocodificación inversa
     */
    public String getServiceURLReverseGeocode() {
        String url = "";
        try {
            url = this.jObject.getString(CONFIGURATION_KEY_URL_REVERSE_GEOCODING);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Este getter devolverá la URL del servicio de puntos del cliente
     *
     * @return String con la URL del servicio de puntos
     */
    public String getServiceURLMyPoints() {
        String url = "";
        try {
            url = this.jObject.getString(CONFIGURATION_KEY_URL_MY_POINTS);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Este getter devolverá la URL del servicio responsable por validar un número telefónico
     *
     * @return String con la URL del servicio responsable por validar un número
     */
    public String getServiceURLActivation() {
        String url = "";
        try {
            url = this.jObject.getString(CONFIGURATION_KEY_URL_ACTIVATION);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Este getter devolverá la URL del servicio responsable de registrar
     * un usuario para BririLor
     *
     * @return String con la URL del servicio responsable por registrar un usuario
     */
    public String getServiceURLRegistry() {
        String url = "";
        try {
            url = this.jObject.getString(CONFIGURATION_KEY_URL_REGISTRY);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Este getter devolverá la URL del servicio responsable de registrar
     * un usuario con código promocional para BririLor
     *
     * @return String con la URL del servicio responsable por registrar un usuario
     */
    public String getServiceURLRegistryPromo() {
        String url = "";
        try {
            url = this.jObject.getString(CONFIGURATION_KEY_URL_REGISTRY_PROMO);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Este getter devolverá el sitio web configurado
     *
     * @return String con el URL del sitio web
     */
    public String getHomePageURL() {
        String url = "";
        try {
            url = this.jObject.getString(CONFIGURATION_KEY_HOME_PAGE);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Este getter devolverá la dirección de correo donde se espera recibir
     * copia de los reportes generados por el usuario.
     *
     * @return String con la dirección de correo configurada
     */
    public String getReportCCEmail() {
        String email = "";
        try {
            email = this.jObject.getString(CONFIGURATION_KEY_CC_EMAIL);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return email;
    }

    /**
     * Este getter devolverá el código de país aplicado a los números telefónicos
     *
     * @return String con el código telefónico del país
     */
    public String getCountryCode() {
        String countryCode = "";
        try {
            // Also a top-level key, so it does not follow the MCC the device reports, unlike the
            // phone numbers.
            countryCode = this.jObject.getString(CONFIGURATION_KEY_CODIGO_PAIS);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return countryCode;
    }
}
