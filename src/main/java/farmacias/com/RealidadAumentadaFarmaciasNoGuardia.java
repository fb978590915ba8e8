/*
 * Opens the Wikitude augmented-reality view with up to 20 pharmacies from
 * FarmaciaAplicacion.getFarmaciasNoGuardia() as points of interest. onCreate creates the Wikitude
 * intent and hands it to addIcons, which sets title and subtext, appends the points and starts the
 * view. If starting throws, a dialog lets the user search the market for Wikitude or go back. A
 * result code of 1 from the AR view is passed on and this activity finishes.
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

public class RealidadAumentadaFarmaciasNoGuardia extends Activity {
	  
	  WikitudeARIntent intent;
	  private Toast notificacionToast;
	  private ArrayList<Farmacia> farma = new ArrayList<Farmacia>();
	  
	  
	  
	  
	 
	@Override
    public void onCreate(Bundle savedInstanceState) {
		

        super.onCreate(savedInstanceState);
        
        
        // Created as a local variable and passed directly to addIcons.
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
	* adds up to 20 pharmacies as POIs with icon to the AR view
	*/
	private void addIcons(WikitudeARIntent intent) {
	      
	  	ArrayList<WikitudePOI> pois = intent.getPOIs();

	  	intent.addTitleText("Farmacias de Guardia");
		
		intent.setPrintMarkerSubText(true);
		Resources res = this.getResources();
  		farma=((FarmaciaAplicacion) getApplication()).getFarmaciasNoGuardia();
  		Farmacia aux = null;
  		

  		try{
        // Stops at 20 points or at the end of the list, whichever comes first; an empty list
        // starts the view with no points.
        for (int i=0; i<20 && i<farma.size(); i++){
        	 aux= farma.get(i);
        	
        	 // Each point uses the pharmacy's coordinates, a fixed 500 as third value, its name,
        	 // and "address, locality" as description.
        	 WikitudePOI punto = new WikitudePOI(aux.getLatitud(),aux.getLongitud(), 500, aux.getNombre(), aux.getDireccion()+ ", "+ aux.getLocalidad());
  	  	
  	  		// The icon is given by resource name string (package:type/entry form), looked up again
  	  		// on each pass though the value is the same.
  	  		String nombre_icono = res.getResourceName(R.drawable.icono_ar);
  	  		punto.setIconresource(nombre_icono);
  	  		pois.add(punto);
  	  		
  	  		
        }
        }
  		catch (Exception e) {
  			
  		
  		// An exception ends the loop; points already added are kept, this toast reports the last
  		// pharmacy read, and the AR view is still started.
  		toast(aux.getLatitud()+"-"+aux.getLongitud()+"-"+aux.getNombre()+"-"+aux.getDistancia());
  				
  		
		}
  		
  		
  		

			// Any exception here is read as Wikitude not being installed, so the dialog below is
			// shown.
			try {
				// starts WikitudeAR via WikitudeIntent
				
				
				intent.startIntent(this);
			}
			catch (Exception e) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Aplicacion no encontrada");
				builder.setIcon(R.drawable.logo);
				// Not cancellable: Descargar opens a market search with this screen left open,
				// Volver closes the dialog and finishes this activity.
				builder.setMessage("WIKITUDE no se encuentra instalado en su dispositivo. Para disfrutar de la funcionalidad realidad aumentada descarguelo de forma gratuita en el Android Market")
				       .setCancelable(false)
				       .setPositiveButton("Descargar", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   
				        	   
				        	   Intent i2 = new Intent(android.content.Intent.ACTION_VIEW,

		                               Uri.parse("market://search?q=wikitude"));
				        	   
				        	   RealidadAumentadaFarmaciasNoGuardia.this.startActivity(i2);
				        	   
				        	   
				           }
				       })
				       .setNegativeButton("Volver", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   dialog.cancel();
				               RealidadAumentadaFarmaciasNoGuardia.this.finish();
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
	 * Shows a one-button alert with the app logo; OK just cancels it.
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
