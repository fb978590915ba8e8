/*
 * Lists the pharmacies returned by the application's getFarmaciasNoGuardia and lets the user open
 * one of them in a detail screen, walking directions, Street View, the map or the
 * augmented-reality view. onCreate sizes the content area and calls mostrar, which turns up to 20
 * pharmacies into rows in the shared static list and binds them to the ListView. The row button
 * handlers find the pharmacy again from the name text shown in its row, so they depend on
 * mostrar's 35-character truncation. calcularDistancias geocodes each pharmacy, measures its
 * distance from the static latitud/longitud, adds rows and hands the updated list back to the
 * application.
 */
package farmacias.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FarmaciasNoGuardia extends Activity {
	private ListView myList;
	Context context;
	Double latitud_destino,longitud_destino;
	/**
	 * Static, so the rows are shared by every instance of this activity; mostrar clears it before
	 * refilling, while calcularDistancias only appends to it.
	 */
	static final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private ArrayList<Farmacia> farma=new ArrayList<Farmacia>();
	private String direc;
	private String loc;
	private Double lat;
	private Double lon;
	private Double dis;
	/**
	 * User position in degrees that calcularDistancias measures from; both must be set before it
	 * runs, otherwise unboxing throws inside each pharmacy's try and no distances are computed.
	 */
	public static Double latitud,longitud;
	private String nombre;
	Intent intent;
	private String pulsada;
	SharedPreferences posicionVieja;
	LocationManager lm;
	Location location;
	Bundle extras;
	private Geocoder geocoder;
	boolean gps=false;
	public ProgressDialog dialog=null;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_noguardia);
        farma=((FarmaciaAplicacion)getApplication()).getFarmaciasNoGuardia();
		myList = (ListView) findViewById(android.R.id.list);
		
		LinearLayout cabecera=(LinearLayout)findViewById(R.id.cabecera);
		Resources r=getResources();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    int alto=display.getHeight()-cabecera.getLayoutParams().height*2;
	    LinearLayout contenido=(LinearLayout)findViewById(R.id.contenidos);
	    // Content height is the display height minus twice the header height minus 48 dp, e.g. an
	    // 800 px display with a 60 px header at density 1.5 gives 800 − 120 − 72 = 608 px; the
	    // header needs a fixed pixel height, since match_parent or wrap_content would read as -1
	    // or -2.
	    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(alto-(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,48,r.getDisplayMetrics())));
	    contenido.setLayoutParams(layoutParams);	
		mostrar();

	}



	public void alert(String t,String m){
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(this).create(); 
		alertDialog.setTitle(t);
	    alertDialog.setMessage(m);
	    alertDialog.setIcon(R.drawable.logo);
	    alertDialog.setButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	alertDialog.cancel();                    
                	}
		});
		alertDialog.show();	
	}


	public void accioncomollegar(View v){
		// The button sits two levels below its row, so the grandparent's first child is taken as
		// the name TextView; if it is not a TextView, pulsada keeps its previous value.
		ViewGroup row=(ViewGroup)v.getParent().getParent();
		View view=row.getChildAt(0);
		if (view instanceof TextView) {	           
			TextView textView=(TextView)view;
			pulsada=(String) textView.getText();
	    }
		farma=((FarmaciaAplicacion)getApplication()).getFarmaciasNoGuardia();
		Farmacia farmacia=null;
		int i;
		
		try{
		// mostrar shows names over 35 characters as their first 35 plus "...", so a 40-character
		// name arrives as 38 characters and is matched on its first 35 characters against names
		// longer than 35; shorter names must match exactly, and the first match in list order
		// wins.
		if (pulsada.length()<=35){
			for (i=0;i<farma.size();i++){
				if (pulsada.equals(farma.get(i).getNombre())){
					farmacia=farma.get(i);
					break;
				}
			}
		}else{
			for (i=0;i<farma.size();i++){
				if (farma.get(i).getNombre().length()>35)
					if (pulsada.substring(0, 35).equals(farma.get(i).getNombre().substring(0, 35))){	
						farmacia=farma.get(i);
						break;
					}
			}
		}
		}catch(Exception e){toast(e.getMessage());}
		// Builds a Google Maps directions URL from the position stored in the application to the
		// matched pharmacy's coordinates.
		Double latitud_origen=((FarmaciaAplicacion)getApplication()).getLatitud();
		Double longitud_origen=((FarmaciaAplicacion)getApplication()).getLongitud();
		 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
			        "http://maps.google.com/maps?saddr="+latitud_origen+","+longitud_origen+"&daddr="+
			            farmacia.getLatitud()+","+farmacia.getLongitud()+"&dirflg=w&view=map&t=m"));
			    startActivity(intent);
	}
	
	public void accionstreetview(View v){
		ViewGroup row=(ViewGroup)v.getParent().getParent();
		View view=row.getChildAt(0);
		if (view instanceof TextView) {	           
			TextView textView=(TextView)view;
			pulsada=(String) textView.getText();
	    }
		farma=((FarmaciaAplicacion)getApplication()).getFarmaciasNoGuardia();
		Farmacia farmacia=null;
		int i;
		
		try{
		if (pulsada.length()<=35){
			for (i=0;i<farma.size();i++){
				if (pulsada.equals(farma.get(i).getNombre())){
					farmacia=farma.get(i);
					break;
				}
			}
		}else{
			for (i=0;i<farma.size();i++){
				if (farma.get(i).getNombre().length()>35)
					if (pulsada.substring(0, 35).equals(farma.get(i).getNombre().substring(0, 35))){	
						farmacia=farma.get(i);
						break;
					}
			}
		}
		}catch(Exception e){toast(e.getMessage());}
		String uri = "google.streetview:cbll="+farmacia.getLatitud()+","+farmacia.getLongitud()+"&cbp=1,99.56,,1,-5.27&mz=21";
		Intent streetView = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		startActivity(streetView);
	}
	
	public void toast(String mensaje){
		Toast t=Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT);
		t.show();
		
	}
	
	
	
	
	/**
	 * Records in pulsada the text of the first TextView inside each LinearLayout child of v. Later
	 * layouts overwrite earlier ones, so the last one found wins. Then opens its detail screen.
	 */
	public void accionmenuprincipal(View v){
		int itemPosi;
		ViewGroup row0=(ViewGroup)v;
		for (int itemPos = 0; itemPos < row0.getChildCount(); itemPos++) {
		      View view=  row0.getChildAt(itemPos);
		      if (view instanceof LinearLayout) {
		              ViewGroup row=(ViewGroup)view;
		              for (itemPosi = 0; itemPosi < row.getChildCount(); itemPosi++) {
		                      view=row.getChildAt(itemPosi);
		                      if (view instanceof TextView) {
		                              TextView textView=(TextView)view;
		                              pulsada=(String) textView.getText();
		                              break;
		                      }
		              }
		      }
		 }
		// Passes the recovered name under the key "nombre"; for long names this is the truncated
		// text ending in "...".
		Intent intent = new Intent(getBaseContext(), FarmaciaFichaNoGuardia.class);
		intent.putExtra("nombre", pulsada);
		startActivityForResult(intent, 0);
	}

	
	
	
	
	
	
	public void mostrar(){
		// An empty list only shows a toast; the method still runs and binds an empty adapter.
		if (farma.size()==0){
			toast("Ninguna farmacia de guardia disponible en este momento");
		}
		
		Farmacia f;
		HashMap<String, Object> temp;
		
		list.clear();
		// Only the first 20 entries in the application's order are considered, and any of them
		// with a distance of 150000 or more gets no row, so fewer than 20 rows can appear.
		for (int i=0;i<Math.min(20, farma.size());i++){
			temp = new HashMap<String, Object>();
			f=farma.get(i);
			temp.clear();
			if(f.getDistancia()<150000){
				
				if (f.getNombre().length()>35){
					temp.put("nombre",f.getNombre().substring(0, 35)+"...");
				}else{
					temp.put("nombre",f.getNombre());
				}
				temp.put("localidad",f.getLocalidad()+" "+f.getDireccion());
				double distancia=f.getDistancia();
				// Over 1000 the distance is shown in kilometres with one decimal, e.g. 2345 → "2.3
				// kilómetros"; 1000 or less is truncated to whole metres, e.g. 999.7 → "999
				// metros".
				DecimalFormat df = new DecimalFormat("0.#");
				if (f.getDistancia()>1000){
					distancia=distancia/1000;
					temp.put("distancia",df.format(distancia)+" kilómetros");
				}else{
					temp.put("distancia",(int)distancia+" metros");
				}
				list.add(temp);
			}
		}
	  SimpleAdapter adapter =
	        new SimpleAdapter(this, list, R.layout.farmacias_row_view_no_guardia,
	                new String[] {"nombre","localidad", "distancia" }, new int[] { R.id.nombre,R.id.localidad, R.id.distancia });
	        

	myList = (ListView)findViewById(android.R.id.list);
	myList.setAdapter(adapter);
}
	
	
	
	
	
	
	
	
	
	
	//Método para calcular las distancias de las farmacias con respecto a la posicion actual del usuario
	public void calcularDistancias(){
		if (farma.size()==0){
			alert("Error", "No se han recibido datos de las farmacias.");
		}
		
		Farmacia f;
		HashMap<String, Object> temp;
		
		
		
		 for (int i=0;i<farma.size();i++){
		   direc=farma.get(i).getDireccion();
		   loc=farma.get(i).getLocalidad();	
		   Geocoder geocoder = new Geocoder(this); 
		   // Obtenemos el list con las diferentes soluciones a nuestra dirección
		   try{
	 
		   // Tries street plus locality first, then the locality alone, taking the first of up to
		   // five results.
		   List<Address> addresses = geocoder.getFromLocationName(direc+" "+loc, 5); 
		   if(addresses.isEmpty())
		   addresses = geocoder.getFromLocationName(loc, 5); 
		 
		   // If both lookups return nothing, the pharmacy keeps its own position.
		   if (!addresses.isEmpty())
		   {
			   lat=addresses.get(0).getLatitude();
			   lon=addresses.get(0).getLongitude();
		   }
		   else
		   {
			   lat=farma.get(i).getLatitud();
			   lon=farma.get(i).getLongitud();
		   }
		   // The chosen position is stored on the pharmacy object itself before the distance is
		   // computed, so it travels with the list handed back to the application at the end.
		   farma.get(i).setPosicion(lat, lon);
		   
		   // Distancia haversine en kilometros
		   double R= 6371;
		   double lat1 = Math.toRadians(latitud);
		   double lon1 = Math.toRadians(longitud);
		   double lat2 = Math.toRadians(lat);
		   double dLon = Math.toRadians(lon) - lon1;

		   double sinLat = Math.sin((lat2 - lat1) / 2);
		   double sinLon = Math.sin(dLon / 2);
		   // Math.min clamps rounding error just above 1, which would make asin return NaN.
		   // Example: two points 0.01° apart in latitude on one meridian give c ≈ 0.0001745 rad
		   // and d ≈ 1.112 km, stored as about 1112 metres.
		   double c = 2 * Math.asin(Math.min(1, Math.sqrt(sinLat * sinLat + 
		              Math.cos(lat1) * Math.cos(lat2) * 
		              (sinLon * sinLon))));
		   double d = R * c;
		   dis=d*1000; //en metros
		   farma.get(i).setDistancia(dis);
		   // These fields end up holding the values of the last pharmacy processed without error.
		   nombre=farma.get(i).getNombre();
		   loc=farma.get(i).getLocalidad();
		   direc=farma.get(i).getDireccion();
		   dis=farma.get(i).getDistancia();
		   temp = new HashMap<String, Object>();
		   f=farma.get(i);
		   temp.clear();
		   temp.put("nombre",f.getNombre());
	       temp.put("localidad",f.getLocalidad());
	       double distancia=f.getDistancia();
	       // Unlike mostrar, up to three decimals are kept in both units, so 1112 m shows as
	       // "1.112 kilómetros" and 850.5 m as "850.5 metros".
	       DecimalFormat df = new DecimalFormat("0.###");
	       if (f.getDistancia()>1000){
	    	   distancia=distancia/1000;
	    	   temp.put("distancia",df.format(distancia)+" kilómetros");
				}else{
				temp.put("distancia",df.format(distancia)+" metros");
				}
		   list.add(temp);
		  	}catch (Exception e){
		   // On failure this pharmacy gets no new position or distance and no row.
		   Toast.makeText(this,"Excepcion geocoder "+ e.getMessage(), Toast.LENGTH_SHORT).show();
		   lat=42.00;
		   lon=-1.00;
		   dis=1000.00;
		   
		   } 
		 }

	  SimpleAdapter adapter =
	        new SimpleAdapter(this, list, R.layout.farmacias_row_view,
	                new String[] {"nombre", "distancia" }, new int[] { R.id.nombre, R.id.distancia });
	        

	myList = (ListView)findViewById(android.R.id.list);
	myList.setAdapter(adapter);
	
	((FarmaciaAplicacion)getApplication()).setFarmaciasNoGuardia(farma);
	}
	
	
	
	

	
    
    
	public void irLista(View v){
	}
	
	public void irMapa(View v){
		// finish() removes this screen from the back stack before the map starts; irAumentada does
		// not, so leaving augmented reality returns here.
		finish();
		 //Declaro el intent
		Intent intent = new Intent(getBaseContext(), MapaFarmaciasNoGuardia.class);
		startActivityForResult(intent,0);
	}
	
	public void irAumentada(View v){
		 //Declaro el intent
		Intent intent = new Intent(getBaseContext(), RealidadAumentadaFarmaciasNoGuardia.class);
		startActivityForResult(intent,0);
	}

}
