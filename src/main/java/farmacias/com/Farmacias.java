/*
 * Lists the application's pharmacies with name, town and distance, and opens the detail, map or
 * augmented reality screens. onCreate loads the list from the application, sets the header and
 * sizes the content, then calls mostrar. mostrar turns each pharmacy into a row map in the static
 * list and binds it with a SimpleAdapter. calcularDistancias instead geocodes each address and
 * measures the distance from the static origin. It appends rows and writes the list back to the
 * application. Tapping a row sends its displayed name to FarmaciaFicha.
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

public class Farmacias extends Activity{
	
	private ArrayList<Farmacia> farma = new ArrayList<Farmacia>();
	Intent intent;
	private Geocoder geocoder;
	private ListView myList;
    SharedPreferences posicionVieja;
	private String nombre,loc,direc,pulsada;    
	private Double dis,lon,lat;
	LocationManager lm;
	Location location;
	/**
	 * Static origin read by calcularDistancias; it must hold a position before that method runs.
	 */
	public static Double latitud, longitud;
	Bundle extras;
	boolean gps=false;
    Context context;
    public ProgressDialog dialog = null;
	/**
	 * Static, so it is shared by every instance of this screen. Each row maps "nombre",
	 * "localidad" and "distancia" to display strings.
	 */
	static final ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        farma = ((FarmaciaAplicacion) this.getApplication()).getFarmacias();
        myList=(ListView)findViewById(android.R.id.list);
		LinearLayout cabecera = (LinearLayout)findViewById(R.id.cabecera);
        Resources r = this.getResources();
		int picId;
        // The header drawable is resolved by name at run time; getIdentifier returns 0 when no
        // such drawable exists.
        picId = r.getIdentifier("header", "drawable", "farmacias.com");
		cabecera.setBackgroundResource(picId);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // The same sizing as the detail screens: screen height minus twice the header height minus
        // 48 dp.
        int alto = display.getHeight() - (cabecera.getLayoutParams().height*2);
        LinearLayout contenido = (LinearLayout)findViewById(R.id.contenidos);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, alto - ( (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, r.getDisplayMetrics())) ) );
        contenido.setLayoutParams(layoutParams);
        mostrar();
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
	
	public void toast(String mensaje){
		Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * v is the tapped row. For each LinearLayout child the first TextView's text is taken. The
	 * outer loop does not stop, so the last such child wins. The text is the displayed name,
	 * possibly cut to 35 characters plus "...", which FarmaciaFicha matches by its first 35
	 * characters.
	 */
	public void accionmenuprincipal(View v) {
        ViewGroup vg = (ViewGroup) v;
    	ViewGroup vg2;
    	View view, view2;
        for (int i = 0; i < vg.getChildCount(); i++) {
            view = vg.getChildAt(i);
            
            if (view instanceof  LinearLayout){
            	vg2 = (ViewGroup) view;
                for (int j = 0; j < vg2.getChildCount(); j++) {
                    view2 = vg2.getChildAt(j);
                    if (view2 instanceof TextView) {
                    	TextView select = (TextView) view2;
                        pulsada = (String) select.getText();
                        break;
                    }
                }
            }
        }
        Intent intent = new Intent(getBaseContext(), FarmaciaFicha.class);
        intent.putExtra("nombre", pulsada);
        startActivityForResult(intent, 0);
	}
	
	public void mostrar(){
		//Comprobamos si hay farmacias disponibles
	    if(farma.size()==0){
	    	toast("Ninguna farmacia de guardia disponible en este momento");
	    }
		
        // Clearing first keeps rows from piling up across calls, since the list is static.
        list.clear();
        for(int i=0;i<farma.size();i++){
        	HashMap<String, Object> temp=new HashMap<String, Object>();
        	Farmacia f=farma.get(i);
    		temp.clear();
    		//Recortamos los nombres de más de 35 caracteres
    		if(f.getNombre().length()>35){
    			temp.put("nombre", f.getNombre().substring(0, 35) + "..." );
    		}
    		else temp.put("nombre", f.getNombre());
       		temp.put("localidad", f.getLocalidad());
       		double distancia = f.getDistancia();
			DecimalFormat df= new DecimalFormat("0.#");
       		
       		// Above 1000 m the distance is shown in kilometres with at most one decimal, so 1530
       		// becomes 1.5, with the decimal sign of the default locale. Otherwise it is truncated
       		// to whole metres, so 742.9 becomes "742 metros" and exactly 1000 stays "1000 metros".
       		if (f.getDistancia() > 1000) {
				distancia = distancia / 1000;
				temp.put("distancia", df.format(distancia) + " kilómetros");
			} else {
				temp.put("distancia", (int) distancia + " metros");
			}
       		
       		list.add(temp);
        }
        // Each key in the string array fills the view at the same position in the id array.
        SimpleAdapter adapter=new SimpleAdapter(this, list, R.layout.farmacias_row_view, new String[]{"nombre", "localidad", "distancia"}, new int[]{R.id.nombre, R.id.localidad, R.id.distancia});
        myList=(ListView)findViewById(android.R.id.list);
        myList.setAdapter(adapter);
	}
	public void calcularDistancias(){
		// An empty list raises an alert but does not return; the loop then does nothing and the
		// adapter shows whatever the static list already holds.
		if(farma.size()==0) alert("Error", "No se han recibido datos de las farmacias.");
		for(int i=0;i<farma.size();i++){
	    	direc = farma.get(i).getDireccion();
	    	loc = farma.get(i).getLocalidad();
	        Geocoder geocoder=new Geocoder(this);
	        try {
				// Tries the street plus town first, then the town alone, taking up to 5 results
				// and using the first. If both find nothing, the pharmacy keeps its own position.
				List<Address> addresses = geocoder.getFromLocationName(direc+" "+loc, 5);
				if(addresses.isEmpty()) addresses = geocoder.getFromLocationName(loc, 5);
				if(!addresses.isEmpty()){
					lat=addresses.get(0).getLatitude();
					lon=addresses.get(0).getLongitude();
				}
				else{lat=farma.get(i).getLatitud();lon=farma.get(i).getLongitud();}
				// The position used for the distance is written back to the pharmacy first,
				// whether geocoded or its own.
				farma.get(i).setPosicion(lat,lon);
				//Algoritmo de Haversine, obtener la distancia en metros de las farmacias seleccionadas
		        double R = 6371; // km
		        double dLat = Math.toRadians(lat-latitud);
		        double dLon = Math.toRadians(lon-longitud);
		        
		        double lat1 = Math.toRadians(latitud);
		        double lat2 = Math.toRadians(lat);
		        double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.sin(dLon/2) * Math.sin(dLon/2) * Math.cos(lat1) * Math.cos(lat2); 
		        double c = 2 * Math.asin(Math.min(1, Math.sqrt(a))); 
		        double d = R * c; 
				// Kilometres to metres; for example, 0.826 km is stored as 826 m.
				this.dis = d * 1000;
				farma.get(i).setDistancia(dis);
				
				nombre = farma.get(i).getNombre();
				loc = farma.get(i).getLocalidad();
				direc = farma.get(i).getDireccion();
				this.dis = farma.get(i).getDistancia();
				
		    	// Rows are appended to the static list without clearing it, and names here are not
		    	// shortened.
		    	HashMap<String, Object> temp=new HashMap<String, Object>();
		        Farmacia f=farma.get(i);
				temp.clear();
				temp.put("nombre", f.getNombre());
		   		temp.put("localidad", f.getLocalidad());
		   		double distancia = f.getDistancia();
				DecimalFormat df= new DecimalFormat("0.#");
		   		
		   		if (f.getDistancia() > 1000) {
					distancia = distancia / 1000;
					temp.put("distancia", df.format(distancia) + " kilómetros");
				} else {
					int dis = (int) distancia;
					temp.put("distancia", dis + " metros");
				}
		   		
		        list.add(temp);
			} catch (Exception e) {
				Toast.makeText(this, "Excepcion geocoder "+e.getMessage(), Toast.LENGTH_SHORT).show();
				lat=42d;
				lon=-1d;
				this.dis=1000d;
			}
	    }
	    // This adapter binds only the name and distance; the town is not shown.
	    SimpleAdapter adapter=new SimpleAdapter(this, list, R.layout.farmacias_row_view, new String[]{"nombre", "distancia"}, new int[]{R.id.nombre, R.id.distancia});
	    myList=(ListView)findViewById(android.R.id.list);
	    myList.setAdapter(adapter);
	    ((FarmaciaAplicacion) this.getApplication()).setFarmacias(farma);
	}
		 
	//Accion al clicar el boton de lista, sin efecto
	public void irLista(View v) {

	}
	
	//Accion al clicar el boton de mapa.
	public void irMapa(View v) {
		// This screen finishes before the map opens, so it is no longer on the back stack.
		this.finish();
		Intent intent = new Intent(getBaseContext(), MapaFarmacias.class);
        startActivityForResult(intent, 0);
	}

	//Accion al clicar el boton de realidad aumentada.
	public void irAumentada(View v) {

		// The augmented reality screen opens on top of this list, which stays open.
		Intent intent = new Intent(getBaseContext(), RealidadAumentadaFarmacias.class);
        startActivityForResult(intent, 0);

	}
}
