/*
 * Start screen whose buttons open the two loading activities or a settings dialog; pressing Back,
 * or closing settings with the first option selected, clears the position held by the application.
 */
package farmacias.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

public class Inicial extends Activity {
    /** Called when the activity is first created. */
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seleccion);
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clears the stored position before passing the key on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	((FarmaciaAplicacion)getApplication()).borrarPosicion();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void noGuardia(View v){
    	Intent intent = new Intent(getBaseContext(), CargarFarmaciasNoGuardia.class);
		startActivityForResult(intent,0);
    }
    
    public void guardia(View v){
    	Intent intent = new Intent(getBaseContext(), CargarFarmacias.class);
		startActivityForResult(intent,0);
    }
    
    public void lanzarAjustes(View v){
	  	 LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		   View layout = inflater.inflate(R.layout.configuracion, (ViewGroup) findViewById(R.id.layout_root));
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setView(layout);
		   final AlertDialog alertDialog = builder.create(); 
		   alertDialog.setButton("Cerrar",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// The radio button is read when Close is pressed, so it reflects what the user
            	// left selected. Only option1 counts: it sets cargarIdioma to "es", which serves
            	// just as a flag to clear the position; other choices change nothing.
            	RadioButton rb1 = (RadioButton) layout.findViewById(R.id.option1);
                String cargarIdioma="";
                if (rb1.isChecked()){
                	cargarIdioma="es";
                } 
                if (cargarIdioma.length()>0){
                	((FarmaciaAplicacion)getApplication()).borrarPosicion();
                }
                alertDialog.cancel();                    
                	}
		});
		   
	    alertDialog.show();
    }
}
