/*
 * Shows the pharmacies from the application's getFarmacias on a Google map centred on the position
 * stored in the application, each as its own one-item overlay, plus one marker for that position.
 * Tapping a pharmacy marker shows a progress dialog and opens FarmaciaFicha with the marker's
 * title as "nombre", and onResume dismisses that dialog when the user comes back. The buttons
 * switch to the list or augmented-reality screens.
 */
package farmacias.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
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

public class MapaFarmacias extends MapActivity {
	List<Overlay> mapOverlays;
	private MyLocationOverlay me = null;
	public ProgressDialog dialog=null;
	private URI uri; 
	LinearLayout linearLayout;
    int ancho,alto;
    double lati,longi;
    
	private ArrayList<Farmacia> farma=new ArrayList<Farmacia>();
		
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapa_farmacia);
        farma=((FarmaciaAplicacion)getApplication()).getFarmacias();
        inicializar();
    }
    
	
	
	
	/**
	 * MapActivity requires this; false reports that no route is drawn.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Closes the dialog opened by cargando before a tap left this screen; while it is null, as
		// on the first resume, nothing happens.
		if (dialog!=null){
			dialog.dismiss();
			dialog=null;
		}
	}


    public void inicializar(){
    	lati=((FarmaciaAplicacion)getApplication()).getLatitud();
    	longi=((FarmaciaAplicacion)getApplication()).getLongitud();
    	farma=((FarmaciaAplicacion)getApplication()).getFarmacias();
    	
    	LinearLayout cabecera=(LinearLayout)findViewById(R.id.header);
    	LinearLayout footer=(LinearLayout)findViewById(R.id.footer);
    	Resources r=getResources();
    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	ancho=display.getWidth();
		// The map gets the display height minus header, footer and 48 dp, e.g. 800 − 60 − 60 − 72
		// = 608 px at density 1.5; header and footer need fixed pixel heights.
		alto=display.getHeight()-	cabecera.getLayoutParams().height-footer.getLayoutParams().height
				-(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,48,r.getDisplayMetrics());
	    
		MapView mapa = (MapView) findViewById(R.id.mapview);
    	mapa.setLayoutParams(new LinearLayout.LayoutParams(ancho, alto));
        mapa.getController().setCenter(getPoint(lati,longi));
        mapa.getController().setZoom(13);
        mapa.setBuiltInZoomControls(true);
      
   	 	List<Overlay> markers = mapa.getOverlays();
		// Clearing old overlays keeps repeated calls from stacking duplicate markers.
		if(!markers.isEmpty()){
			markers.clear();
			mapa.invalidate();
		}

		Farmacia farmacia=null;
        for (int i=0;i<farma.size();i++){
        	farmacia=farma.get(i);
        	Drawable icono=getResources().getDrawable(R.drawable.icono);
        	mapa.getOverlays().add(new SitesOverlay(getBaseContext(),farmacia,icono));
    	}
        
        // onTap compares marker titles with "Posicion actual" to skip this marker, so the two
        // strings must match, and a pharmacy with exactly that name would not open either.
        Farmacia posicion_actual=new Farmacia("Posicion actual","","","", "", "", "", "", lati, longi, 0.0);
        Drawable actual=getResources().getDrawable(R.drawable.persona);
        mapa.getOverlays().add(new SitesOverlay(getBaseContext(),posicion_actual,actual));
       
        
    }
    
    public void toast(String mensaje){
		Toast t=Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT);
		t.show();
		
	}
    
    private GeoPoint getPoint(double lat, double lon) {
        // Converts degrees to the integer microdegrees GeoPoint takes, truncating toward zero:
        // 42.1234567 becomes 42123456.
        return(new GeoPoint((int)(lat*1000000.0), (int)(lon*1000000.0)));
      } 
 
    
   
    public void irLista(View v){
    	// finish() runs first, so the map leaves the back stack while the list starts; irAumentada
    	// keeps it there.
    	finish();
    	//Declaro el intent
    	Intent intent = new Intent(getBaseContext(), Farmacias.class);
		startActivityForResult(intent,0);
	}
    
    public void irMapa(View v){
	}
    
    public void irAumentada(View v){
    	//Declaro el intent
    	Intent intent = new Intent(getBaseContext(), RealidadAumentadaFarmacias.class);
		startActivityForResult(intent,0);
	}

    
    
    
    /**
     * Each instance holds exactly one marker; the constructor adds its item before populate(),
     * which reads size() and createItem() to build the overlay.
     */
    private class SitesOverlay extends ItemizedOverlay<OverlayItem> {
        private List<OverlayItem> items=new ArrayList<OverlayItem>();
        private Drawable marker=null;
        private Context mContext;
        private Farmacia farmacia=null;

        
        public SitesOverlay(Context context,Farmacia farmacia,Drawable marker) {
        	super(marker);
        	mContext = context;
        	this.marker=marker;
        	this.farmacia=farmacia;

        	// Anchors the marker image so its bottom centre sits on the point.
        	boundCenterBottom(marker);
        	items.add(new OverlayItem(getPoint(farmacia.getLatitud(),farmacia.getLongitud()),farmacia.getNombre(),farmacia.getDireccion()));
    		populate();
        }
        
        @Override
        protected OverlayItem createItem(int i) {
        	return(items.get(i));
        }

        @Override
        protected boolean onTap(int i) {
        try{
        	OverlayItem o=items.get(i);
        	if (!o.getTitle().equals("Posicion actual")){
        	Intent intent = new Intent(getBaseContext(), FarmaciaFicha.class);
        	intent.putExtra("nombre", o.getTitle());

			cargando();
        	startActivityForResult(intent,0);
        	}
    	}catch(Exception e){
    		Toast.makeText(mContext, "Error "+e.getMessage(), Toast.LENGTH_SHORT).show();
    	}
       	
    	// Returning true consumes every tap, including taps on the position marker and launches
    	// that failed.
    	return true;
        }

        public int size() {
           return(items.size());
         }       
    }
    
    private Drawable resizeDrawable(Drawable imagen, int newWidth, int newHeight){
		// Accepts only a BitmapDrawable and scales each axis separately, e.g. 64×64 to 32×48 uses
		// factors 0.5 and 0.75, so the aspect ratio is not kept.
		Bitmap bitmap = ((BitmapDrawable)imagen).getBitmap();
	  
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
	  	
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		Drawable pequeña = new BitmapDrawable(resizedBitmap);
	   return pequeña;
	} 
    
    public void cargando(){
    	// Stored in the field so onResume can dismiss it; the final true makes it indeterminate.
    	dialog=ProgressDialog.show(MapaFarmacias.this, "","Cargando...", true);
    	
    }
}
