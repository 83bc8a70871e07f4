/*
 * Collects the answers of the online registration screens in one shared object and posts them all
 * as one form to the configured registry URL. Screens write through the setters and through the
 * vehicle lists that the getters hand out. enviarRegistro reads every field at the moment it is
 * called, builds name/value pairs and runs the post through WebServiceAsyncConnection. The answer
 * reaches the caller on the main thread as a Boolean, passed by reflection to the method it named.
 * Nothing here clears the fields, so values from an earlier pass stay until they are set again.
 */
package tv.bririlor.cr.utilities;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Este singleton guarda los datos del registro en línea mientras el usuario
 * avanza por sus pasos (tipo de servicio, datos personales y vehículos, datos
 * médicos y contactos, tarjeta y pago) y los envía al servicio de registro.
 */
public class RegistryData
{
	/**
	 * Created on the first getInstance call. AppTestBase clears this field by name through
	 * reflection before each test, so renaming it breaks that reset.
	 */
	private static RegistryData registryData;

	/**
	 * The spinner item text chosen in RegistryTypeActivity, sent unchanged as serviceType.
	 */
	private String serviceType;

	// Datos personales
	private String firstName;
	private String middleName;
	private String lastName;
	private String secLastName;
	private String idNumber;
	private String phoneNumber;
	private String homeNumber;
	private String email;
	private String celAmigo;

	// Vehículos: index i of every list is the same vehicle
	private ArrayList<String> brand = new ArrayList<String>();
	private ArrayList<String> model = new ArrayList<String>();
	private ArrayList<String> color = new ArrayList<String>();
	private ArrayList<String> year = new ArrayList<String>();
	private ArrayList<String> plate = new ArrayList<String>();
	private ArrayList<String> vinCode = new ArrayList<String>();

	// Datos médicos y contactos de emergencia
	private String insuranceNo;
	private String insuranceProvider;
	private String alergies;
	private String condicionesMedicas;
	private String drugs;
	private String bloodType;
	/**
	 * enviarRegistro walks contactNames and reads contactPhones at the same index, so
	 * contactPhones needs at least as many entries; extra phones are not sent.
	 */
	private ArrayList<String> contactNames = new ArrayList<String>();
	private ArrayList<String> contactPhones = new ArrayList<String>();

	// Tarjeta y pago
	private String cardName;
	private String cardNumber;
	private String fecha;
	private String code;
	private String type;
	private String monthlyPayment;

	private RegistryData()
	{
	}

	public static RegistryData getInstance()
	{
		// The first call creates the instance; every later call returns that same object until the
		// static field is reset.
		if(registryData == null)
		{
			registryData = new RegistryData();
		}
		return registryData;
	}

	/**
	 * Adds an empty slot for one more vehicle to each vehicle list, which step one
	 * then fills by index.
	 */
	public void addVehicle()
	{
		// Appends one empty string to all six lists at once, keeping their sizes equal; after two
		// calls each list has size 2 and the second vehicle is index 1.
		brand.add("");
		model.add("");
		color.add("");
		year.add("");
		plate.add("");
		vinCode.add("");
	}

	/**
	 * Posts the whole registration to the registry service off the main thread.
	 * Then, on the main thread, activity.methodName(Boolean) gets true when the
	 * service answered status 200 and false otherwise.
	 */
	public void enviarRegistro(Activity activity, String methodName)
	{
		// Fields never set are still added with a null value, which WebServiceConnection sends as
		// an empty value, e.g. "middleName=".
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("serviceType", serviceType));
		nameValuePairs.add(new BasicNameValuePair("firstName", firstName));
		nameValuePairs.add(new BasicNameValuePair("middleName", middleName));
		nameValuePairs.add(new BasicNameValuePair("lastName", lastName));
		nameValuePairs.add(new BasicNameValuePair("secondLastName", secLastName));
		nameValuePairs.add(new BasicNameValuePair("idNumber", idNumber));
		nameValuePairs.add(new BasicNameValuePair("mobileNumber", phoneNumber));
		nameValuePairs.add(new BasicNameValuePair("homeNumber", homeNumber));
		nameValuePairs.add(new BasicNameValuePair("emailAddress", email));
		nameValuePairs.add(new BasicNameValuePair("friendNumber", celAmigo));
		// The country code comes from ConfigurationManager, not from what the user typed.
		nameValuePairs.add(new BasicNameValuePair("mobileCountryCode", ConfigurationManager.getInstance().getCountryCode()));

		// One pair of each name per vehicle, in the order they were added
		for(int i = 0; i < brand.size(); i++)
		{
			// The loop is bounded by brand, so every other vehicle list must be at least as long.
			// Names repeat once per vehicle, grouped by vehicle: with two vehicles the form has
			// brand, model, color, year, plate, vinCode, then the same six names again, so the nth
			// occurrence of each name belongs to vehicle n.
			nameValuePairs.add(new BasicNameValuePair("brand", brand.get(i)));
			nameValuePairs.add(new BasicNameValuePair("model", model.get(i)));
			nameValuePairs.add(new BasicNameValuePair("color", color.get(i)));
			nameValuePairs.add(new BasicNameValuePair("year", year.get(i)));
			nameValuePairs.add(new BasicNameValuePair("plate", plate.get(i)));
			nameValuePairs.add(new BasicNameValuePair("vinCode", vinCode.get(i)));
		}

		nameValuePairs.add(new BasicNameValuePair("insuranceNo", insuranceNo));
		nameValuePairs.add(new BasicNameValuePair("insuranceProvider", insuranceProvider));
		nameValuePairs.add(new BasicNameValuePair("allergies", alergies));
		nameValuePairs.add(new BasicNameValuePair("medicalConditions", condicionesMedicas));
		nameValuePairs.add(new BasicNameValuePair("drugs", drugs));
		nameValuePairs.add(new BasicNameValuePair("bloodType", bloodType));
		for(int i = 0; i < contactNames.size(); i++)
		{
			nameValuePairs.add(new BasicNameValuePair("contactName", contactNames.get(i)));
			nameValuePairs.add(new BasicNameValuePair("contactPhone", contactPhones.get(i)));
		}

		nameValuePairs.add(new BasicNameValuePair("cardName", cardName));
		nameValuePairs.add(new BasicNameValuePair("cardNumber", cardNumber));
		// fecha goes out under the name expirationDate, and code under securityCode.
		nameValuePairs.add(new BasicNameValuePair("expirationDate", fecha));
		nameValuePairs.add(new BasicNameValuePair("securityCode", code));
		nameValuePairs.add(new BasicNameValuePair("cardType", type));
		nameValuePairs.add(new BasicNameValuePair("monthlyPayment", monthlyPayment));

		String serviceURL = ConfigurationManager.getInstance().getServiceURLRegistry();
		// This subclass replaces the base onPostExecute, so a null response is not turned into an
		// empty JSONObject; it is checked directly below. callBack looks up methodName with
		// Boolean.class as the parameter type, so the activity needs a public method taking a
		// Boolean; one taking a primitive boolean is not found, and that failure is only printed.
		new WebServiceAsyncConnection(serviceURL, nameValuePairs, activity, methodName)
		{
			@Override
			protected void onPostExecute(JSONObject response)
			{
				// True only when the JSON body holds status 200; optInt gives 0 when "status" is
				// missing, so a body without it yields false. An HTTP error never arrives here as
				// an object, since getServiceResponse already returns null for it.
				callBack(Boolean.valueOf(response != null && response.optInt("status") == 200));
			}
		}.execute();
	}

	public String getServiceType() { return serviceType; }
	public void setServiceType(String serviceType) { this.serviceType = serviceType; }

	public void setFirstName(String firstName) { this.firstName = firstName; }
	public void setMiddleName(String middleName) { this.middleName = middleName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public void setSecLastName(String secLastName) { this.secLastName = secLastName; }
	public void setIdNumber(String idNumber) { this.idNumber = idNumber; }
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	public void setHomeNumber(String homeNumber) { this.homeNumber = homeNumber; }
	public void setEmail(String email) { this.email = email; }
	public void setCelAmigo(String celAmigo) { this.celAmigo = celAmigo; }

	/**
	 * These return the live lists, not copies, so a screen fills vehicle i with set(i, value) once
	 * addVehicle has made that index.
	 */
	public ArrayList<String> getBrand() { return brand; }
	public ArrayList<String> getModel() { return model; }
	public ArrayList<String> getColor() { return color; }
	public ArrayList<String> getYear() { return year; }
	public ArrayList<String> getPlate() { return plate; }
	public ArrayList<String> getVinCode() { return vinCode; }

	public void setInsuranceNo(String insuranceNo) { this.insuranceNo = insuranceNo; }
	public void setInsuranceProvider(String insuranceProvider) { this.insuranceProvider = insuranceProvider; }
	public void setAlergies(String alergies) { this.alergies = alergies; }
	public void setCondicionesMedicas(String condicionesMedicas) { this.condicionesMedicas = condicionesMedicas; }
	public void setDrugs(String drugs) { this.drugs = drugs; }
	public void setBloodType(String bloodType) { this.bloodType = bloodType; }
	/**
	 * Keeps the list passed in, so later changes to it by the caller show up in the next post.
	 */
	public void setContactNames(ArrayList<String> contactNames) { this.contactNames = contactNames; }
	public void setContactPhones(ArrayList<String> contactPhones) { this.contactPhones = contactPhones; }

	public void setCardName(String cardName) { this.cardName = cardName; }
	public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
	public void setFecha(String fecha) { this.fecha = fecha; }
	public void setCode(String code) { this.code = code; }
	public void setType(String type) { this.type = type; }
	public void setMonthlyPayment(String monthlyPayment) { this.monthlyPayment = monthlyPayment; }
}
