/*
 * Shows the details of one pharmacy from the application's pharmacy list and lets the user get
 * directions, open a street view or call it. onCreate sizes the content area to the screen and
 * finds the pharmacy name. It takes the name from the "nombre" extra if present; otherwise it
 * reads the list entry at the SELECTED_POI_INDEX extra. It then calls inicializar, which looks
 * that name up in the application's list, fills the text views and stores the coordinates and
 * phone in fields. The three action methods read only those fields, so they depend on inicializar
 * having found a pharmacy.
 */
package farmacias.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URI;
import java.util.ArrayList;

public class FarmaciaFicha extends Activity{
	
	Bundle extras;
	/**
	 * nombrefarmacia is set in onCreate before inicializar runs; telefono is set at the end of
	 * inicializar and read by accionllamar.
	 */
	String nombrefarmacia, telefono;
	/**
	 * Destination coordinates copied from the matched pharmacy; they go into the directions and
	 * street view URIs.
	 */
	Double latitud_destino, longitud_destino;
	URI uri;
	/**
	 * Filled by inicializar with the application's list; onCreate works with a local of the same
	 * name instead.
	 */
	ArrayList<Farmacia> farma;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.ficha_farmacia);
	    ArrayList<Farmacia> farma;
	    farma = new ArrayList<Farmacia>();
	    
	    //Ajustamos el tamaño para que no sobrepase los límites
	    LinearLayout contenidos = (LinearLayout)findViewById(R.id.contenidos);
        LinearLayout cabecera = (LinearLayout)findViewById(R.id.cabecera);
        Resources r = this.getResources();
	    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    // The available height is the screen height minus twice the header's layout height, minus
	    // 48 dp converted to pixels on the next line. For example, an 800 px screen, a 60 px
	    // header and density 1.5 give 800 - 120 - 72 = 608 px.
	    int alto = display.getHeight() - (cabecera.getLayoutParams().height*2);
	    alto = alto - ( (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getDisplayMetrics())));

        // The content keeps the full width and only its height is capped.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, alto);
        contenidos.setLayoutParams(layoutParams);		    
	    
        //Obtenemos el nombre de la farmacia a mostrar
	    if(this.getIntent().hasExtra("nombre")){
	    	extras = this.getIntent().getExtras();
	    	nombrefarmacia = extras.getString("nombre");
	    }
	    else{
	    	farma = ((FarmaciaAplicacion) this.getApplication()).getFarmacias();
	    	// The index must point into the same list returned by getFarmacias, since the name is
	    	// read from that list.
	    	int poiId = this.getIntent().getIntExtra("com.mobilizy.wikitude.SELECTED_POI_INDEX", -1);
	    	nombrefarmacia = farma.get(poiId).getNombre();
	    }

	    // Runs only after nombrefarmacia is set, because the lookup searches by that name.
	    inicializar();
	}
	
	public void toast(String mensaje){
		Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();
	}
    /**
     * Shows a dialog with the app logo and a single OK button that only dismisses it.
     */
    public void alert(String titulo, String texto){
	    	final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    	alertDialog.setTitle(titulo);
	    	alertDialog.setMessage(texto);
	    	alertDialog.setIcon(R.drawable.logo);
	      	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    	      public void onClick(DialogInterface dialog, int which) {
	    	      alertDialog.cancel();
	    	      }
	    	});
	    	alertDialog.show();
	 }
	
	/**
	 * Names of up to 35 characters must match a list name exactly. Longer names are compared on
	 * their first 35 characters, and only against list names that are also longer than 35. The
	 * first match wins. This lets a list row label work as input: such a label is cut to 35
	 * characters plus "...", 38 in all, so it matches the full name by prefix.
	 */
	public void inicializar(){
        //Obtenemos la farmacia
		farma = ((FarmaciaAplicacion) this.getApplication()).getFarmacias();
		Farmacia farmacia = null;
		try{
			//El nombre ocupa 35 caracteres o menos
			if(nombrefarmacia.length()<=35){
				for(int i=0;i<farma.size();i++){
					if(nombrefarmacia.equals(farma.get(i).getNombre())){
						farmacia = farma.get(i);
						break;
					}
				}
			}
			//El nombre ocupa más de 35 caracteres
			else{
				for(int i=0;i<farma.size();i++){
					if(farma.get(i).getNombre().length()>35 && nombrefarmacia.substring(0, 35).equals(farma.get(i).getNombre().substring(0, 35))){
						farmacia = farma.get(i);
						break;
					}
				}	
			}
		}catch(Exception e){
			// With no name or no list there is nothing to show: the error is toasted and the
			// screen closes.
			toast(e.getMessage());
			finish();
			return;
		}
		
		TextView nombre = (TextView)findViewById(R.id.nombre);
		nombre.setText(farmacia.getNombre());
		TextView direccion = (TextView)findViewById(R.id.direccion);
		direccion.setText(farmacia.getDireccion());
		TextView tlfn = (TextView)findViewById(R.id.telefono);
		// An empty phone string shows the "Sin teléfono" placeholder at text size 14 instead of a
		// number.
		if(farmacia.getTelefono().length()>0) tlfn.setText(farmacia.getTelefono());
		else{
			tlfn.setText("Sin teléfono");
			tlfn.setTextSize(14);
		}
		TextView horaApertura = (TextView)findViewById(R.id.horaapertura);
		horaApertura.setText("Horario de " + farmacia.getHoraApertura() + " h a " + farmacia.getHoraCierre() + " h");
		TextView localidad = (TextView)findViewById(R.id.localidad);
		localidad.setText(farmacia.getLocalidad());
		TextView grupo = (TextView)findViewById(R.id.grupo);
		grupo.setText(farmacia.getGrupo());
		
		// These three fields are set only here, on a successful lookup.
		latitud_destino = farmacia.getLatitud();
		longitud_destino = farmacia.getLongitud();
		telefono = farmacia.getTelefono();
	}

	//Accion de comollegar
	public void accioncomollegar(View v) {
        Double latitud_origen, longitud_origen;
		// The origin is the position kept by the application object; both coordinates are
		// concatenated as text into the URL.
		latitud_origen = ((FarmaciaAplicacion) this.getApplication()).getLatitud();
		longitud_origen = ((FarmaciaAplicacion) this.getApplication()).getLongitud();
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?"+"saddr="+latitud_origen+","+longitud_origen+"&daddr="+latitud_destino+","+longitud_destino+"&dirflg=w&view=map&t=m"));
        startActivity(intent);
	}
	
	//Accion de streetview
	public void accionstreetview(View v) {

        // Only cbll carries this pharmacy's coordinates; the other parameters are fixed.
        String uri = "google.streetview:cbll="+latitud_destino+","+longitud_destino+"&cbp=1,99.56,,1,-5.27&mz=21";
    	Intent streetView = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(streetView);
	}

	//Accion de llamada
	public void accionllamar(View v) {
		try{
			// Only a non-empty number starts a call, and an empty one does nothing. Any exception
			// raised while starting the call, such as a missing call permission, shows an error
			// dialog instead.
			if(telefono.length()>0){
				 Intent callIntent = new Intent(Intent.ACTION_CALL);
				 callIntent.setData(Uri.parse("tel:"+telefono));
				 startActivity(callIntent);
			}
		}
		catch(Exception e){
			alert("Error", "No se ha podido realizar la llamada");
		}
	}
}
