/*
 * Builds the medical-data and emergency-contact step of the registry form in code, then copies the
 * entries into the RegistryData singleton and opens the card step. onCreate adds the general
 * section, a title and the first contact section. Each tap on the add area calls addContact again,
 * up to three contacts, and the add area moves below the newest contact each time. contactNames
 * and contactPhones grow together with contactCount, which next uses to read them back in order.
 * Only the phone format is checked before moving on.
 */
package tv.bririlor.cr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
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

import java.util.ArrayList;
import java.util.regex.Pattern;

import tv.bririlor.cr.utilities.RegistryData;

public class RegistryStepTwoActivity extends Activity {

	private EditText insuranceNo;
	private EditText insuranceProvider;
	private EditText alergies;
	private EditText condicionesMedicas;
	private EditText drugs;
	private Spinner  bloodType;
	
	/**
	 * Parallel lists: index i holds the name and phone of contact i+1. Only addContact appends to
	 * them, one entry each while it increments contactCount, so both sizes always equal
	 * contactCount.
	 */
	private ArrayList<EditText> contactNames; 
	private ArrayList<EditText> contactPhones;
	private int contactCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registry_step_two);
		int actual = getRequestedOrientation();
	      if(actual != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	      }
		
		// The lists must exist before addContact runs, because it appends to them.
		contactNames = new ArrayList<EditText>();
		contactPhones = new ArrayList<EditText>();
		contactCount = 0;
		// The call order sets the on-screen order: general data, then the emergency title, then
		// the first contact.
		addGeneralData();
		
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.registry_step_two_container);
		// Title
		TextView title = new TextView(this);
		title.setText("CONTACTO DE EMERGENCIA");
		title.setTextSize(24);
		title.setTypeface(null, Typeface.BOLD);
		
		title.setPadding(15, 5, 0, 5);
		
		mainLayout.addView(title);
		
		addContact();

	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_registry_step_two, menu);
		return true;
	}
	
	private void addGeneralData(){
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.registry_step_two_container);
		LinearLayout sectionToAdd;
		
		sectionToAdd = new LinearLayout(this);
		sectionToAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_rounded));
		sectionToAdd.setOrientation(LinearLayout.VERTICAL);
		
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    layoutParams.setMargins(15, 7, 15, 7);
	   
	    
	    mainLayout.addView(sectionToAdd, layoutParams);
	    
		// Used only by the blood-type row, so the spinner lines up with the 200-pixel fields that
		// addField places at the right.
		LayoutParams layoutField = new LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutField.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutField.setMargins(0, 7, 15, 7);
		
		
		
		TextView insuranceNoTxt = new TextView(this);
		insuranceNoTxt.setText("No.de Poliza");
		insuranceNo = new EditText(this);
		// Fixed ids 56785 to 56789 anchor each label's LEFT_OF rule in addField. Contact ids in
		// addContact start just above this range.
		insuranceNo.setId(56785);
		insuranceNo.setHint("No.de Poliza");
		addField(sectionToAdd,insuranceNoTxt,insuranceNo);
		
		TextView insuranceProviderTxt = new TextView(this);
		insuranceProviderTxt.setText("Proveedor de Seguro");
		insuranceProvider = new EditText(this);
		insuranceProvider.setId(56786);
		insuranceProvider.setHint("Proveedor de Seguro");
		addField(sectionToAdd,insuranceProviderTxt,insuranceProvider);
		
		TextView alergiesTxt = new TextView(this);
		alergiesTxt.setText("Alergias");
		alergies = new EditText(this);
		alergies.setId(56787);
		alergies.setHint("Alergias");
		addField(sectionToAdd,alergiesTxt,alergies);
		
		TextView condicionesMedicasTxt = new TextView(this);
		condicionesMedicasTxt.setText("Condiciones Médicas");
		condicionesMedicas = new EditText(this);
		condicionesMedicas.setId(56788);
		condicionesMedicas.setHint("Condiciones Médicas");
		addField(sectionToAdd,condicionesMedicasTxt,condicionesMedicas);
		
		TextView drugsTxt = new TextView(this);
		drugsTxt.setText("Medicamentos");
		drugs = new EditText(this);
		drugs.setId(56789);
		drugs.setHint("Medicamentos");
		addField(sectionToAdd,drugsTxt,drugs);
		
		
		TextView bloodTypeTxt = new TextView(this);
		bloodTypeTxt.setText("Tipo de Sangre");
		
		bloodTypeTxt.setTextSize(16);
		bloodTypeTxt.setPadding(15, 15, 0, 5);
		
		bloodType = new Spinner(this);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.blood_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bloodType.setAdapter(adapter);
		bloodType.setBackgroundDrawable(getResources().getDrawable(R.drawable.field_border));
		bloodType.setPadding(0, 0, 0, 7);
		
		RelativeLayout relativebloodType = new RelativeLayout(this);
		relativebloodType.addView(bloodTypeTxt);
		relativebloodType.addView(bloodType, layoutField);
		
		sectionToAdd.addView(relativebloodType);
		

	}
	
	/**
	 * Increments contactCount first, because the new ids and the cap check both use the updated
	 * count.
	 */
	private void addContact(){
		contactCount++;
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.registry_step_two_container);
		LinearLayout sectionToAdd;
		
		
		sectionToAdd = new LinearLayout(this);
		sectionToAdd.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_rounded));
		sectionToAdd.setOrientation(LinearLayout.VERTICAL);
	    
	    
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    layoutParams.setMargins(15, 7, 15, 7);
	    mainLayout.addView(sectionToAdd, layoutParams);
	    
	    TextView nameTxt = new TextView(this);
	    nameTxt.setText("Nombre");
	    
	    EditText name = new EditText(this);
	    // The first three contacts get name ids 56790 to 56792 and phone ids 56796 to 56798, which
	    // stay clear of the general fields' 56785 to 56789.
	    name.setId(56789+contactCount);
	    name.setHint("Nombre del contacto");
	    contactNames.add(name);
	    
	    addField(sectionToAdd, nameTxt, name);
	    	
		
		TextView phoneTxt = new TextView(this);
		phoneTxt.setText("Teléfono");
		
		EditText phone = new EditText(this);
		phone.setId(56795+contactCount);
		phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		phone.setPadding(0, 0, 0, 7);
		phone.setHint("Teléfono del contacto");
		contactPhones.add(phone);
		addField(sectionToAdd, phoneTxt, phone);
		
		// The add area is removed and, while fewer than three contacts exist, added back at the
		// end so it sits under the newest contact. After the third contact it stays removed, which
		// caps contacts at three.
		RelativeLayout agregarArea = (RelativeLayout)findViewById(R.id.agregarArea);
		mainLayout.removeView(agregarArea);
		if(contactCount<3){
			mainLayout.addView(agregarArea);
		}
		
	}
	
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
	
	/**
	 * Click handler for the add area; it takes the View argument that click handlers need and
	 * delegates to the private addContact.
	 */
	public void addContact(View view){
		addContact();
	}
	
	public void next(View view) {
		if(validFields()){
			RegistryData data = RegistryData.getInstance();
			data.setInsuranceNo(insuranceNo.getText().toString());
			data.setInsuranceProvider(insuranceProvider.getText().toString());
			data.setAlergies(alergies.getText().toString());
			data.setCondicionesMedicas(condicionesMedicas.getText().toString());
			data.setDrugs(drugs.getText().toString());
			data.setBloodType(bloodType.getSelectedItem().toString());
			
			ArrayList<String> contactNameStrings = new ArrayList<String>();
			ArrayList<String> contactPhoneStrings = new ArrayList<String>();
			
			// Reads exactly contactCount entries from each list, in the order they were added, so
			// index i of both lists describes the same contact.
			for(int i = 0; i < contactCount; i++){
				contactNameStrings.add(contactNames.get(i).getText().toString());
				contactPhoneStrings.add(contactPhones.get(i).getText().toString());
			}
			data.setContactNames(contactNameStrings);
			data.setContactPhones(contactPhoneStrings);
			
			Intent myIntent = new Intent(view.getContext(),RegistryStepThreeActivity.class);
			startActivityForResult(myIntent, 1);
		}
	}
	
	/**
	 * Only phones are checked. An empty phone passes, while any other text must be exactly eight
	 * digits, so seven digits or a letter fails. Every bad phone gets its own error before false
	 * is returned.
	 */
	private boolean validFields(){
		boolean allValid = true;
		
		for(int i = 0; i < contactPhones.size(); i++){
			EditText phone = contactPhones.get(i);
			if(!phone.getText().toString().isEmpty() && !Pattern.matches("[0-9]{8}", phone.getText())){
				allValid = false;
				phone.setError("El formato del teléfono es incorrecto.");
			}
		}
		
		return allValid;
	}



}
