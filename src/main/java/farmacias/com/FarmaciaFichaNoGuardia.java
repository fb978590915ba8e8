/*
 * Shows the details of one pharmacy from the application's second list, the one returned by
 * getFarmaciasNoGuardia. onCreate sizes the content area, sets a different header background and
 * finds the name. It takes the name from the "nombre" extra if present; otherwise it reads the
 * entry at the SELECTED_POI_INDEX extra in that same list. inicializar then looks the name up,
 * fills only the name and address and stores the coordinates and phone. The directions and street
 * view actions read those stored coordinates.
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

public class FarmaciaFichaNoGuardia extends Activity{
	
	Bundle extras;
	String nombrefarmacia, telefono;
	Double latitud_destino, longitud_destino;
	URI uri;
	ArrayList<Farmacia> farma;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.ficha_farmacia_noguardia);
	    ArrayList<Farmacia> farma;
	    farma = new ArrayList<Farmacia>();
	    
	    //Ajustamos el tamaño para que no sobrepase los límites
	    LinearLayout contenidos = (LinearLayout)findViewById(R.id.contenidos);
        LinearLayout cabecera = (LinearLayout)findViewById(R.id.cabecera);
        Resources r = this.getResources();
	    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    // Screen height minus twice the header's layout height minus 48 dp. For example, 1280 px,
	    // a 90 px header and density 2 give 1280 - 180 - 96 = 1004 px.
	    int alto = display.getHeight() - (cabecera.getLayoutParams().height*2);
	    alto = alto - ( (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getDisplayMetrics())));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, alto);
        contenidos.setLayoutParams(layoutParams);		    
        
        //Establecemos el fondo de navarra
((LinearLayout) findViewById(R.id.cabecera)).setBackgroundResource(R.drawable.header_navarra);
	    
        //Obtenemos el nombre de la farmacia a mostrar
	    if(this.getIntent().hasExtra("nombre")){
	    	extras = this.getIntent().getExtras();
	    	nombrefarmacia = extras.getString("nombre");
	    }
	    else{
	    	// The index refers to getFarmaciasNoGuardia, not getFarmacias, and must point into
	    	// that list.
	    	farma = ((FarmaciaAplicacion) this.getApplication()).getFarmaciasNoGuardia();
	    	int poiId = this.getIntent().getIntExtra("com.mobilizy.wikitude.SELECTED_POI_INDEX", -1);
	    	nombrefarmacia = farma.get(poiId).getNombre();
	    }

	    // Called last, because it needs nombrefarmacia set by the branch above.
	    inicializar();
	}
	
	public void toast(String mensaje){
		Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();
	}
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
	 * Searches the non-guard list with the same rule as the other detail screen. Names of up to 35
	 * characters must match exactly; longer ones match on their first 35 characters against list
	 * names also longer than 35. The first hit wins.
	 */
	public void inicializar(){
        //Obtenemos la farmacia
		farma = ((FarmaciaAplicacion) this.getApplication()).getFarmaciasNoGuardia();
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
			// Any exception during the search, such as a null name or list, is toasted and the
			// screen closes without filling any view.
			toast(e.getMessage());
			finish();
			return;
		}
		
		// This layout shows only the name and address.
		TextView nombre = (TextView)findViewById(R.id.nombre);
		nombre.setText(farmacia.getNombre());
		TextView direccion = (TextView)findViewById(R.id.direccion);
		direccion.setText(farmacia.getDireccion());
		
		// Stored for the directions and street view actions, which read no other source for the
		// destination.
		latitud_destino = farmacia.getLatitud();
		longitud_destino = farmacia.getLongitud();
		telefono = farmacia.getTelefono();
	}
	
	//Accion de comollegar
	public void accioncomollegar(View v) {
        Double latitud_origen, longitud_origen;
		// The origin comes from the application object, and the destination from the pharmacy
		// found in inicializar.
		latitud_origen = ((FarmaciaAplicacion) this.getApplication()).getLatitud();
		longitud_origen = ((FarmaciaAplicacion) this.getApplication()).getLongitud();
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?"+"saddr="+latitud_origen+","+longitud_origen+"&daddr="+latitud_destino+","+longitud_destino+"&dirflg=w&view=map&t=m"));
        startActivity(intent);
	}
	
	//Accion de streetview
	public void accionstreetview(View v) {

        // The coordinates fill cbll; the remaining parameters are constants.
        String uri = "google.streetview:cbll="+latitud_destino+","+longitud_destino+"&cbp=1,99.56,,1,-5.27&mz=21";
    	Intent streetView = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(streetView);
	}

	//Accion de llamada, sin efecto en esta ficha
	public void accionllamar(View v) {

	}
}
