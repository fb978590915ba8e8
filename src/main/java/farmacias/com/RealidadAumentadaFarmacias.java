/*
 * Opens the Wikitude augmented-reality view with every pharmacy from
 * FarmaciaAplicacion.getFarmacias() as a point of interest. onCreate builds the Wikitude intent
 * and passes it to addIcons, which sets the title and marker subtext, fills the intent's POI list
 * and then starts it. If starting throws, a dialog offers a market search for Wikitude or leaving
 * the screen. When the AR view returns result code 1, this activity passes that code on and
 * finishes.
 */
package farmacias.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

import org.openintents.intents.WikitudeARIntent;
import org.openintents.intents.WikitudePOI;

public class RealidadAumentadaFarmacias extends Activity {
	  
	  WikitudeARIntent intent;
	  private Toast notificacionToast;
	  private ArrayList<Farmacia> farma = new ArrayList<Farmacia>();
	  
	  
	  
	  
	 
	@Override
    public void onCreate(Bundle savedInstanceState) {
		

        super.onCreate(savedInstanceState);
        
        
        // The intent is kept in a local variable and handed straight to addIcons.
        WikitudeARIntent intent = new WikitudeARIntent(getApplication(),"FarmaciaAplicacion","YOUR_WIKITUDE_API_KEY","ExampleDeveloper");
       
        
        addIcons(intent);
        
      
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// result code 1 from the AR view: go back to the previous screen
		// otherwise, do nothing (and continue showing AR view)
		if (resultCode == 1) {
			setResult(1);
			finish();
		}
	}
	
	
	
	

	/**
	* adds every pharmacy as a POI with icon to the AR view
	*/
	private void addIcons(WikitudeARIntent intent) {
	      
	  	ArrayList<WikitudePOI> pois = intent.getPOIs();
       
	  	intent.addTitleText("Farmacias de Guardia");
		
		intent.setPrintMarkerSubText(true);
		Resources res = this.getResources();
  		farma=((FarmaciaAplicacion) getApplication()).getFarmacias();
  		Farmacia aux = null;
  		

  		try{
        for (int i=0; i<farma.size(); i++){
        	 aux= farma.get(i);
        	
        	 // Each point takes the pharmacy's coordinates, a fixed 500 as third value, its name,
        	 // and "address, locality" as its description.
        	 WikitudePOI punto = new WikitudePOI(aux.getLatitud(),aux.getLongitud(), 500, aux.getNombre(), aux.getDireccion()+ ", "+ aux.getLocalidad());
  	  	punto.setDetailAction("wikitudeapi.farmacias");
  	  	// The icon is passed as a full resource name string of the package:type/entry form that
  	  	// getResourceName returns, not as a numeric id.
  	  	String nombre_icono = res.getResourceName(R.drawable.icono_ar);
  	  		punto.setIconresource(nombre_icono);
  	  		pois.add(punto);
        }
        }
  		catch (Exception e) {
  			
  			
  		
  		// An exception ends the loop early: the points already added stay, the AR view is still
  		// started, and this toast shows the coordinates, name and distance of the last pharmacy
  		// read.
  		toast(aux.getLatitud()+"-"+aux.getLongitud()+"-"+aux.getNombre()+"-"+aux.getDistancia());
  				
  		
		}
  		
  		
  		

			// Any exception from startIntent is treated as Wikitude being absent and leads to the
			// dialog below.
			try {
				// starts WikitudeAR via WikitudeIntent
				
				
				intent.startIntent(this);
			}
			catch (Exception e) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Aplicacion no encontrada");
				builder.setIcon(R.drawable.logo);
				// The dialog cannot be cancelled, so the user must pick Descargar, which opens a
				// market search, or Volver, which closes the dialog and this activity.
				builder.setMessage("WIKITUDE no se encuentra instalado en su dispositivo. Para disfrutar de la funcionalidad realidad aumentada descarguelo de forma gratuita en el Android Market")
				       .setCancelable(false)
				       .setPositiveButton("Descargar", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   
				        	   
				        	   Intent i2 = new Intent(android.content.Intent.ACTION_VIEW,

		                               Uri.parse("market://search?q=wikitude"));
				        	   
				        	   // This activity stays open behind the market search.
				        	   RealidadAumentadaFarmacias.this.startActivity(i2);
				        	   
				        	   
				           }
				       })
				       .setNegativeButton("Volver", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.cancel();
				                RealidadAumentadaFarmacias.this.finish();
				           }
				       });
				
				builder.create().show();
				
				
			}
		
		
		
			
		
		
	  }
	
	//Metodo para mandar mensajes
	public void toast(String mensaje){
		Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();    
		 }
	/**
	 * One-button alert with the app logo; OK only cancels the dialog.
	 */
	public void alert(String titulo, String texto){
		AlertDialog alertDialog;
		 alertDialog = new AlertDialog.Builder(this).create();
		 alertDialog.setTitle(titulo);
		 alertDialog.setMessage(texto);
		 alertDialog.setIcon(R.drawable.logo);
		
		 
		
		 alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
				 
				 } 
			 }); 
		 
		 
		 
		
		alertDialog.show() ;
	}
	
	
	
    
	
    
}
