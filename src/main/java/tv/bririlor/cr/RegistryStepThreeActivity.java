/*
 * Collects the payment card details for the last registry step, checks them and stores them in the
 * shared RegistryData singleton, which sends the registration. addCard builds every field in code
 * inside one rounded section. enviar and seeTermsAndConditions both first compose the MM/YY date
 * from the two spinners and then run validFields. validFields calls isValidCardNumber and
 * isValidType only after all format and required checks pass. enviar shows a progress dialog,
 * starts the request with processResponse named as the callback, and blocks touches until
 * processResponse dismisses the dialog and either opens the success screen or shows an error
 * toast.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import tv.bririlor.cr.utilities.RegistryData;

public class RegistryStepThreeActivity extends Activity {

	private EditText cardName;
	private EditText cardNumber;
	private EditText fecha;
	private Spinner month;
	private Spinner year;
	
	private EditText code;
	private Spinner type;
	private Spinner monthlyPaid;
	/**
	 * Created and shown only in enviar, so processResponse depends on enviar having run before it,
	 * since it dismisses this dialog.
	 */
	private AlertDialog alert;
	/**
	 * Set once a registration request starts and cleared in processResponse; while it is true,
	 * dispatchTouchEvent swallows every touch on the screen.
	 */
	private boolean stopUserInteractions = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registry_step_three);
		// The screen is locked to portrait whenever it was requested with any other orientation.
		int actual = getRequestedOrientation();
	      if(actual != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	      }
		addCard();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_registry_step_three, menu);
		return true;
	}
	
	private void addCard(){
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.registry_step_three_container);
		LinearLayout sectionToAdd;
		
		sectionToAdd = new LinearLayout(this);
		sectionToAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_rounded));
		sectionToAdd.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    layoutParams.setMargins(15, 7, 15, 7);
	    
	    mainLayout.addView(sectionToAdd, layoutParams);
	    
	    // Shared by the date, type and payment rows: 200 pixels wide and pinned to the right edge,
	    // so those controls line up with the 200-pixel fields that addField places.
	    LayoutParams layoutField = new LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutField.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutField.setMargins(0, 7, 15, 7);
		
		
		
		TextView cardNumberTxt = new TextView(this);
		cardNumberTxt.setText("No.tarjeta*");
		cardNumber = new EditText(this);
		cardNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The fixed id must be set before addField runs, because addField places the label LEFT_OF
		// the field's id.
		cardNumber.setId(65500);
		cardNumber.setHint("No.tarjeta*");
		addField(sectionToAdd,cardNumberTxt,cardNumber);
		
		TextView cardNameTxt = new TextView(this);
		cardNameTxt.setText("Nombre en la tarjeta*");
		cardName = new EditText(this);
		cardName.setId(65501);
		cardName.setHint("Nombre en la tarjeta*");
		addField(sectionToAdd,cardNameTxt,cardName);
		
		TextView fechaTxt = new TextView(this);
		fechaTxt.setText("Fecha de vencimiento*");
		// fecha is never added to a layout. It only carries the MM/YY string that enviar and
		// seeTermsAndConditions build from the spinners, so it can be validated like the other fields.
		fecha = new EditText(this);
		fecha.setId(65502);
		fecha.setHint("MM/YY");
		
		month = new Spinner(this);
		List<CharSequence> monthArray = new ArrayList<CharSequence>();
		monthArray.add("01");
		monthArray.add("02");
		monthArray.add("03");
		monthArray.add("04");
		monthArray.add("05");
		monthArray.add("06");
		monthArray.add("07");
		monthArray.add("08");
		monthArray.add("09");
		monthArray.add("10");
		monthArray.add("11");
		monthArray.add("12");
		ArrayAdapter<CharSequence> months = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, monthArray);
		months.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		month.setAdapter(months);
		month.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));
		month.setPadding(0, 0, 0, 7);
		
		year = new Spinner(this);
		List<CharSequence> yearArray = new ArrayList<CharSequence>();
		// Gives thirty entries, from the current year through the current year plus 29, each as a
		// four-digit string; enviar later keeps only the last two digits.
		for(int i = Calendar.getInstance().get(Calendar.YEAR); i<Calendar.getInstance().get(Calendar.YEAR)+30; i++){
			yearArray.add(String.valueOf(i));
		}
		ArrayAdapter<CharSequence> years = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, yearArray);
		years.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		year.setAdapter(years);
		year.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));
		year.setPadding(0, 0, 0, 7);
		
		TextView slash = new TextView(this);
		slash.setText("/");
		
		LinearLayout dateArea = new LinearLayout(this);
		dateArea.addView(month); 
		dateArea.addView(slash); 
		dateArea.addView(year);
		
		// The label sits at the left and the month / slash / year group sits at the right, through
		// layoutField's right-alignment rule.
		RelativeLayout relativeDate = new RelativeLayout(this);
		relativeDate.addView(fechaTxt);
		relativeDate.addView(dateArea, layoutField);
		sectionToAdd.addView(relativeDate);
		
		TextView codeTxt = new TextView(this);
		codeTxt.setText("Código de seguridad*");
		code = new EditText(this);
		code.setInputType(InputType.TYPE_CLASS_NUMBER);
		code.setId(65503);
		code.setHint("Código de seguridad*");
		addField(sectionToAdd,codeTxt,code);
		
		
		
		TextView typeTxt = new TextView(this);
		typeTxt.setText("Tipo*");
		
		typeTxt.setTextSize(16);
		typeTxt.setPadding(15, 15, 0, 5);
		
		type = new Spinner(this);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.cards_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		type.setAdapter(adapter);
		type.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));
		type.setPadding(0, 0, 0, 7);
		
		RelativeLayout relativeType = new RelativeLayout(this);
		relativeType.addView(typeTxt);
		relativeType.addView(type, layoutField);
		
		sectionToAdd.addView(relativeType);
		
		TextView paidTxt = new TextView(this);
		paidTxt.setText("Pago Mensual*");
		
		paidTxt.setTextSize(16);
		paidTxt.setPadding(15, 15, 0, 5);
		
		int paidId;
		// Only the amigo service name, compared ignoring case, selects the amigo amounts. Any
		// other value, including null, falls back to the protege list.
		if(!"BririLor Amigo".equalsIgnoreCase(RegistryData.getInstance().getServiceType())){
			paidId = R.array.mount_protege_array;
		}else{
			paidId = R.array.mount_amigo_array;
		}
		
		
		monthlyPaid = new Spinner(this);
		ArrayAdapter<CharSequence> adapterPaid = ArrayAdapter.createFromResource(this, paidId, android.R.layout.simple_spinner_item);
		adapterPaid.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		monthlyPaid.setAdapter(adapterPaid);
		monthlyPaid.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));
		monthlyPaid.setPadding(0, 0, 0, 7);
		
		RelativeLayout relativePaid = new RelativeLayout(this);
		relativePaid.addView(paidTxt);
		relativePaid.addView(monthlyPaid, layoutField);
		
		sectionToAdd.addView(relativePaid);
		
		
		
	

	}
	
	public void enviar(View view) {
		// For example, month "07" with a year entry ending in "31" gives "07/31"; substring(2)
		// drops the first two digits of the four-digit year.
		fecha.setText(month.getSelectedItem().toString()+"/"+year.getSelectedItem().toString().substring(2));
		System.out.println("Date : "+fecha.getText().toString());
		if(validFields()){
			RegistryData data = RegistryData.getInstance();
			
			// The singleton is written only after every check passed, so a rejected attempt leaves
			// earlier stored values untouched.
			data.setCardName(cardName.getText().toString());
			data.setCardNumber(cardNumber.getText().toString());
			data.setFecha(fecha.getText().toString());
			data.setCode(code.getText().toString());
		
			data.setType(type.getSelectedItem().toString());
			data.setMonthlyPayment(monthlyPaid.getSelectedItem().toString());
			
			alert = new AlertDialog.Builder(this)
			.setTitle("Enviando Registro")
			.setMessage("Procesando solicitud ...")
			.create();
			alert.show();
			// The callback is passed by name, and the string equals the method name
			// processResponse below. Touches are blocked only after the request has started.
			RegistryData.getInstance().enviarRegistro(this, "processResponse");
			stopUserInteractions = true;
		}
		
	}
	
	/**
	 * Called when the send finishes. True opens RegistrySuccessActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP. False shows a toast and keeps the form filled for another try.
	 * Either way, touches are enabled again.
	 */
	public void processResponse(Boolean status){
		alert.dismiss();
		if(status){
			Intent myIntent = new Intent(App.getContext(),RegistrySuccessActivity.class);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(myIntent, 1);
		}else{
			Toast toast = Toast.makeText(this, "Error en el registro.", Toast.LENGTH_LONG);
			toast.show();
		}
		stopUserInteractions = false;
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Returning true without calling super consumes the event, so no view on this screen gets
	    // taps while a request is pending.
	    return stopUserInteractions ? true : super.dispatchTouchEvent(ev);
	}
	
	
	
	public void seeTermsAndConditions(View view) {
		// fecha is filled from the spinners first, as enviar does, so it is validated too.
		fecha.setText(month.getSelectedItem().toString()+"/"+year.getSelectedItem().toString().substring(2));
		if(validFields()){
			RegistryData data = RegistryData.getInstance();
			
			data.setCardName(cardName.getText().toString());
			data.setCardNumber(cardNumber.getText().toString());
			data.setFecha(fecha.getText().toString());
			data.setCode(code.getText().toString());
		
			// Unlike enviar, this path stores no monthly payment before opening the contract
			// screen.
			data.setType(type.getSelectedItem().toString());
			
			
			Intent myIntent = new Intent(view.getContext(),RegistryContractActivity.class);
			startActivityForResult(myIntent, 1);
			
		}
		
	}
	
	/**
	 * Adds one row to section: the field is 200 pixels wide at the right with a right margin of
	 * 15, and the label is padded and placed to its left through the field's id.
	 */
	private void addField(LinearLayout section, TextView label, EditText field){
		
		RelativeLayout relative = new RelativeLayout(this);
		section.addView(relative);
		LayoutParams layoutField = new LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutField.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutField.setMargins(0, 7, 15, 0);
		
		field.setSingleLine();
		field.setTextSize(16);
		field.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));
		relative.addView(field,layoutField);
		
		LayoutParams layoutText = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutText.addRule(RelativeLayout.LEFT_OF, field.getId());
		
		label.setTextSize(16);
		label.setPadding(15, 15, 0, 5);
		
		relative.addView(label, layoutText);
	}
	
	private boolean validFields(){
		boolean allValid = true;
		// Format checks run only on non-empty text, so an empty field is flagged just by the
		// required check further down. Card numbers need 12 to 19 digits.
		if(!cardNumber.getText().toString().isEmpty() && !Pattern.matches("[0-9]{12,19}", cardNumber.getText())){
			allValid = false;
			cardNumber.setError("El formato de la tarjeta es incorrecto.");
		}
		
		// Accepts a one- or two-digit month and a two-digit year, such as "07/31" or "7/31". The
		// spinner-built value has the two-digit form.
		if(!fecha.getText().toString().isEmpty() && !Pattern.matches("[01]?[0-9]{1}/[0-9]{2}", fecha.getText())){
			allValid = false;
			fecha.setError("El formato de la fecha de expiración es incorrecto.");
		}
		
		// The security code needs three or four digits.
		if(!code.getText().toString().isEmpty() && !Pattern.matches("[0-9]{3,4}", code.getText())){
			allValid = false;
			code.setError("El formato del código de seguridad es incorrecto.");
		}
		
		if(cardNumber.getText().toString().isEmpty()){
			allValid = false;
			cardNumber.setError("Este campo es requerido.");
		}
		
		if(cardName.getText().toString().isEmpty()){
			allValid = false;
			cardName.setError("Este campo es requerido.");
		}
		
		if(fecha.getText().toString().isEmpty()){
			allValid = false;
			fecha.setError("Este campo es requerido.");
		}
		
		if(code.getText().toString().isEmpty()){
			allValid = false;
			code.setError("Este campo es requerido.");
		}
		
		// The checksum runs only when all fields passed, and the type check only when the checksum
		// passed. As a result, each attempt shows at most one of the two toasts.
		if(allValid && !isValidCardNumber()){
			allValid = false;
			Toast toast = Toast.makeText(this, "El número de la tarjeta es inválido.", Toast.LENGTH_LONG);
			toast.show();
		}else if(allValid && !isValidType()){
			allValid = false;
			Toast toast = Toast.makeText(this, "El número de la tarjeta no corresponde al tipo de tarjeta.", Toast.LENGTH_LONG);
			toast.show();
		}
		
		return allValid;
	}
	
	// Luhn checksum: every second digit counted from the right is doubled
	private boolean isValidCardNumber()
	{
		 if(cardNumber.getText().toString().isEmpty()){
		 return false;
		 }
	    // The regex check in validFields already guarantees digits here. (length - i) is the
	    // position counted from the right, starting at 1. Trace "59": 5 is at position 2, so it is
	    // doubled to 10, which adds 0 plus 1 for the carry; 9 at position 1 adds 9. The total of
	    // 10 ends in 0, so the number passes.
	    int luhn = 0;
	    String cardNumberS = cardNumber.getText().toString();
	    for (int i = 0; i < cardNumberS.length(); i++)
	    {
	        int digit = cardNumberS.charAt(i) - '0'; 
	        if ((cardNumberS.length() - i) % 2 == 0)
	        {
	            luhn += (digit * 2) % 10;
	            if (digit * 2 > 9) luhn++;
	        }
	        else luhn += digit % 10;
	    }
	    return luhn % 10 == 0;
	}
	
	/**
	 * Compares the selected type name, ignoring case, with the number's leading digits. VISA needs
	 * 4, MASTERCARD 5, AMEX 34 or 37, and Diners Club 300 to 305, 36 or 38. Otra accepts any
	 * number. Any other type name rejects every number.
	 */
	private boolean isValidType()
	{
		String typeS = type.getSelectedItem().toString(); 
		Log.i("Type", typeS);
		
	    boolean esValida = false;
	    String cardNumberS = cardNumber.getText().toString();
	    if("VISA".equalsIgnoreCase(typeS)){
	    	if(cardNumberS.startsWith("4")){
	    		esValida = true;
	    	}
	    }else if("MASTERCARD".equalsIgnoreCase(typeS)){
	    	if(cardNumberS.startsWith("5")){
	    		esValida = true;
	    	}
	    }else if("AMEX".equalsIgnoreCase(typeS)){
	    	if(cardNumberS.startsWith("34")||cardNumberS.startsWith("37")){
	    		esValida = true;
	    	}
	    }else if("Diners Club".equalsIgnoreCase(typeS)){
	    	if(cardNumberS.startsWith("300")
	    			||cardNumberS.startsWith("301")
	    			||cardNumberS.startsWith("302")
	    			||cardNumberS.startsWith("303")
	    			||cardNumberS.startsWith("304")
	    			||cardNumberS.startsWith("305")
	    			||cardNumberS.startsWith("36")
	    			||cardNumberS.startsWith("38")){
	    		esValida = true;
	    	}
	    }else if("Otra".equalsIgnoreCase(typeS)){
	    	esValida = true;
	    }

	    return esValida;
	}

}
