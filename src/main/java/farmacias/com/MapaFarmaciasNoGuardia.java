/*
 * Shows the pharmacy list kept in FarmaciaAplicacion on a Google map centred on the user's stored
 * position, with one marker per pharmacy (up to 20) plus a marker for the user. onCreate calls
 * inicializar, which reads the position and list from the application object, sizes the map to the
 * space between header and footer, and adds the overlays. Tapping a pharmacy marker opens a dialog
 * whose buttons launch directions or Street View. The tapped coordinates are kept in activity
 * fields that accioncomollegar and accionstreetview also read. The irLista and irAumentada
 * handlers switch to the list and augmented-reality screens.
 */
package farmacias.com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class MapaFarmaciasNoGuardia extends MapActivity {
	private MyLocationOverlay me = null;
	 /**
	  * Set by cargando(); onResume dismisses and clears it, so a spinner left up before leaving
	  * this screen is gone when the screen comes back.
	  */
	 public ProgressDialog dialog=null;
	private ArrayList<Farmacia> farma = new ArrayList<Farmacia>();
	
	List<Overlay> mapOverlays;
	private URI uri;
	/**
	 * Map size in pixels, computed in inicializar.
	 */
	int ancho, alto;
	LinearLayout linearLayout;
	/**
	 * User position copied from the application object in inicializar; the dialog's directions
	 * button uses it as the origin.
	 */
	double lati;
	double longi;
	/**
	 * Coordinates of the pharmacy whose marker was last tapped, written in onTap; they stay null
	 * until the first tap.
	 */
	Double latitud_destino;
	Double longitud_destino;	
	
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.mapa_farmacia);
	farma =((FarmaciaAplicacion) getApplication()).getFarmaciasNoGuardia();
	LinearLayout cabecera = (LinearLayout) findViewById(R.id.header);
	cabecera.setBackgroundResource(R.drawable.header_navarra);
	inicializar();
}




	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	public void onResume(){
		super.onResume();
		if (dialog != null) {
        dialog.dismiss();
        dialog = null;
        }
	}
	
	
	      //Cargado de parametros
      public void inicializar(){  
    	  lati= ((FarmaciaAplicacion) getApplication()).getLatitud();
    	  longi= ((FarmaciaAplicacion) getApplication()).getLongitud();
    	  farma =((FarmaciaAplicacion) getApplication()).getFarmaciasNoGuardia();
    	  LinearLayout cabecera=(LinearLayout) findViewById(R.id.header);
          LinearLayout footer=(LinearLayout) findViewById(R.id.footer);
          Resources r = this.getResources();
          
          WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
          Display display = wm.getDefaultDisplay();       
          ancho=display.getWidth();
          // Height left for the map is the screen height minus the header and footer layout
          // heights minus 48 dp in pixels; e.g. an 800 px screen, 60 px header, 50 px footer and
          // density 1.5 (48 dp = 72 px) gives 618 px.
          alto=display.getHeight()-cabecera.getLayoutParams().height-footer.getLayoutParams().height-(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getDisplayMetrics());
          
      MapView mapa=(MapView) findViewById(R.id.mapview);
      mapa.setLayoutParams(new LinearLayout.LayoutParams(ancho,alto));
      mapa.getController().setCenter(getPoint(lati, longi));
   	  mapa.getController().setZoom(16);
   	  mapa.setBuiltInZoomControls(true);
   	  
   	  List<Overlay> markers =mapa.getOverlays();
   	  // Removing overlays from an earlier call keeps a second call of inicializar from stacking
   	  // duplicate markers; invalidate redraws the emptied map.
   	  if(!markers.isEmpty()){
   		   markers.clear();
   		   mapa.invalidate();
   	  }
   	  // at most 20 pharmacy markers
   	  for (int i=0; i<20 && i<farma.size(); i++){
   		Farmacia farmacia= farma.get(i);
        
        Drawable icono = getResources().getDrawable(R.drawable.icono);
   		// Each pharmacy gets its own SitesOverlay holding a single item, so the overlay's farmacia
   		// field always belongs to the item that was tapped.
   		mapa.getOverlays().add(new SitesOverlay(this,farmacia,icono));
   	  }
   	  
   	  
   	
   	  // The user's marker is a Farmacia titled "Posicion actual" with empty text fields; onTap
   	  // matches that exact title to skip the dialog for it.
   	  Farmacia posicion_actual = new Farmacia("Posicion actual","","","","","","","",lati,longi,0.0);
   	  Drawable actual = getResources().getDrawable(R.drawable.persona);
   	  mapa.getOverlays().add(new SitesOverlay(this.getBaseContext(), posicion_actual,actual));
   	  
      }
      
      public void toast(String mensaje){
		Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();    
		 }

      
  

		
		/**
		 * GeoPoint takes integer microdegrees; the cast truncates toward zero, e.g. 42.8169873
		 * becomes 42816987.
		 */
		private GeoPoint getPoint(double lat, double lon) {
			return(new GeoPoint((int)(lat*1000000.0),
					(int)(lon*1000000.0)));
			}
		
		//Lanzado de pestañas
		public void irLista(View v) {		
			// The map is finished before the list screen starts, so Back from the list does not
			// return to it.
			finish();
			Intent intent = new Intent(getBaseContext(), FarmaciasNoGuardia.class);
			startActivityForResult(intent,0);		
			}
		
		/**
		 * This is the tab already shown, so tapping it does nothing.
		 */
		public void irMapa(View v) {			
        	
			}
		
		public void irAumentada(View v) {			
        	Intent intent = new Intent(getBaseContext(), RealidadAumentadaFarmaciasNoGuardia.class);
			
			startActivityForResult(intent,0);
			}
		/**
		 * Overlay holding exactly one place, drawn with the marker drawable it is given.
		 */
		private class SitesOverlay extends ItemizedOverlay<OverlayItem> {
			
			
			private List<OverlayItem> items=new ArrayList<OverlayItem>();
			private Drawable marker=null;
			private Farmacia farmacia= null;
			private Context mContext;
		
			
			
			public SitesOverlay(Context context,Farmacia farmacia, Drawable marker) {
			super(marker);
			mContext=context;
			this.marker=marker;
			this.farmacia=farmacia;
			
			// Sets the drawable bounds so the bottom centre of the icon sits on the point's
			// coordinates.
			boundCenterBottom(marker);
			items.add(new OverlayItem(getPoint(farmacia.getLatitud(),farmacia.getLongitud()), farmacia.getNombre(),farmacia.getDireccion()));
			
			// populate must run after the item is added: it makes the overlay read size() and
			// createItem(), and without it nothing is drawn or tappable.
			populate();
			}
			
			
			
			@Override
			protected OverlayItem createItem(int i) {
			return(items.get(i));
			}
			
			
			@Override
			protected boolean onTap(int i) {
				// Returns true in every case, so the tap counts as handled; any exception while
				// building the dialog shows as a short "Error" toast instead.
				try {
			
					OverlayItem o = items.get(i);
					if(o.getTitle().equals("Posicion actual")){
					
						
					}
					
					
					else{
				
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog,(ViewGroup) findViewById(R.layout.mapa_farmacia));
				TextView text = (TextView) layout.findViewById(R.id.nombre);
				
				text.setText(o.getTitle());
				TextView text2 = (TextView) layout.findViewById(R.id.direccion);
				
				text2.setText(o.getSnippet());
				
				
				// Copies this overlay's pharmacy into the activity fields so that both buttons and
				// the activity's action methods target the last tapped marker.
				latitud_destino= farmacia.getLatitud();
				longitud_destino= farmacia.getLongitud();
				
				
				Button boton= (Button) layout.findViewById(R.id.comollegar);
		    		   
		    		   
		    		   Button boton2= (Button) layout.findViewById(R.id.streetview);
		    		   
		    		   
		    		   boton.setOnClickListener(new View.OnClickListener() {
		    	            public void onClick(View v) {
		    	           			// The origin is the position read in inicializar, not a fresh
		    	           			// fix.
		    	           			Double latitud_origen = lati;		    			    
		    			     	    Double longitud_origen= longi;
		    			    	
		    			    		
		    					  // Google Maps URL with saddr as origin and daddr as destination,
		    					  // opened by whatever app handles ACTION_VIEW for it.
		    					  Intent intent = new Intent( android.content.Intent.ACTION_VIEW,
		                                  Uri.parse("http://maps.google.com/maps?saddr="+latitud_origen+","+longitud_origen+"&daddr="+latitud_destino+","+longitud_destino+"&dirflg=w&view=map&t=m"));
		                          startActivity(intent);
		                          
		    					
		    		   }
		        });
		    		   
		    		  boton2.setOnClickListener(new View.OnClickListener() {
		    	            public void onClick(View v) {
		    	            	// Street View URI using the destination as cbll; the remaining
		    	            	// parameters are fixed.
		    	            	String uri = "google.streetview:cbll="+latitud_destino+","+longitud_destino+"&cbp=1,99.56,,1,-5.27&mz=21";
		                        Intent streetView = new Intent(Intent.ACTION_VIEW,
		                                Uri.parse(uri));
		                        startActivity(streetView);
		                        
		    		   }
		        });
		    		   
		    		   
				
				
				
		    		   
		    		   

				// Built with the overlay's context, which for pharmacy markers is this activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setView(layout);
				final AlertDialog alertDialog = builder.create();
				alertDialog.show();
					}
				} 
				
				catch (Exception e) {
					Toast.makeText(mContext, "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
					} 
				
				return(true);
				} 
				public int size() {
					   return(items.size());
					     } 
			}
		
		
		
		
		/**
		 * Scales x and y by separate factors, so the aspect ratio is not kept; e.g. 64x32 to 32x32
		 * uses factors 0.5 and 1.0. The input must be a BitmapDrawable for the cast to succeed.
		 */
		private Drawable resizeDrawable(Drawable imagen, int anchoNuevo, int altoNuevo) {
	        Bitmap originalBitmap = ((BitmapDrawable) imagen).getBitmap();
	        int ancho = originalBitmap.getWidth();
	        int alto = originalBitmap.getHeight();
	        float escalaAncho = (float) anchoNuevo / ancho;
	        float escalaAlto = (float) altoNuevo / alto;
	        Matrix matrix = new Matrix();
	        matrix.postScale(escalaAncho, escalaAlto);
	        Bitmap redimensionarBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, ancho, alto, matrix, true);
	        Drawable pequeña = new BitmapDrawable(redimensionarBitmap);
	        return pequeña;
	    }
		
		   
	

     public void accioncomollegar(View v){
    	 // Unlike the dialog button, reads the origin from the application object at click time.
    	 Double latitud_origen = ((FarmaciaAplicacion) this.getApplication()).getLatitud();
    	 Double longitud_origen = ((FarmaciaAplicacion) this.getApplication()).getLongitud();
    	
    	 
	  Intent intent = new Intent( android.content.Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps?saddr="+latitud_origen+","+longitud_origen+"&daddr="+latitud_destino+","+longitud_destino+"&dirflg=w&view=map&t=m"));
        startActivity(intent);
    	 
     }
     public void accionstreetview(View v){
    	 String uri = "google.streetview:cbll="+latitud_destino+","+longitud_destino+"&cbp=1,99.56,,1,-5.27&mz=21";
         Intent streetView = new Intent(Intent.ACTION_VIEW,
                 Uri.parse(uri));
         startActivity(streetView);
    	 
     }
     public void cargando(){
		
		// Indeterminate "Cargando..." spinner, stored in dialog so onResume can close it.
		dialog = ProgressDialog.show(this, "","Cargando...", true);
		
	}
}
