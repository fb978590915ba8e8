package farmacias.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CargarFarmacias extends Activity {
	
	private ArrayList<Farmacia> farma=new ArrayList<Farmacia>();
	private String nombre,tlf,loc,direc,grupo,desde,hasta,codigo;
	private Double lat,lon,dis;
	boolean gps=false;
	Context context;
	Bundle extras;
	SharedPreferences posicionVieja;
	public ProgressDialog dialog = null;
	boolean hayposicion=false;
	LocationManager lm;
	MyLocationListener locationListener;
	Location location;
	private Geocoder geocoder;
	/**
	 * This is the user's current position. It is written by the listener, both handlers and the
	 * choice dialogs, and read by the distance calculations.
	 */
	public static Double latitud,longitud;
	Service serviceBinder;
	static final ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
	private ListView myList;
	private Intent mServiceIntent;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Any exception during setup is only shown as a toast. The activity stays on the loading
		// layout.
		try{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cargando);
		
		// If the application already holds a position, the GPS prompt and location choice are
		// skipped.
		if(!((FarmaciaAplicacion) getApplication()).hayPosicion){
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if ( !lm.isProviderEnabled( LocationManager.GPS_PROVIDER) ) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setTitle("GPS Desactivado");
			    builder.setIcon(R.drawable.logo);
			   
			    builder.setMessage("Su GPS está desactivado, si lo activa la poosión obtenida será más precisa, ¿desea activarlo?")
			           .setCancelable(false)
			           .setPositiveButton("Si", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                    Intent poke = new Intent(); 
			                    poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider" ); 
			                    poke.addCategory(Intent.CATEGORY_ALTERNATIVE); 
			                    poke.setData(Uri.parse("3")); 
			                    sendBroadcast(poke);
			                    // gps records that the user accepted. procesarSeleccion then binds
			                    // ServicioGPS when the best provider is not GPS.
			                    gps=true;
			                    dialogPosicion();
			               }
			           });
			    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                    dialog.cancel();
			                    dialogPosicion();
			               }

			           });
			     
			     AlertDialog alert = builder.create();
			     alert.show();
			   			   
			}else{gps=true;dialogPosicion();}
	  
		
	}else{
		latitud=((FarmaciaAplicacion) getApplication()).getLatitud();
		longitud=((FarmaciaAplicacion) getApplication()).getLongitud();
		cogerFarmacias();
	}
		
		}catch(Exception e){toast(e.getMessage());}
}
	    public Handler returnHandler() {  
	        return hm;  
	    }  	
	    /**
	     * This handler is created with the activity on the main thread, so handleMessage runs
	     * there and may start activities. The worker thread's additions to farma are only read
	     * after its message arrives.
	     */
	    private Handler hm=new Handler(){    
	        @Override    
	        public void handleMessage(Message m){
	        	
	        	// Sorted by ascending distance before being stored in the application, so the list
	        	// shows the nearest first.
	        	Collections.sort(farma, new DistanciaComparator());
	        	((FarmaciaAplicacion) getApplication()).setFarmacias(farma);
	        	Intent intent=new Intent(getBaseContext(),Farmacias.class);
	        	startActivityForResult(intent, 0); 
	            
	        }    
	    }; 
	    public Handler returnHandler2() {  
	        return hm2;  
	    }  	
	    /**
	     * This is the timeout path. It stops listening and falls back to the last stored position,
	     * or to built-in coordinates if none was ever stored.
	     */
	    private Handler hm2=new Handler(){    
	        @Override    
	        public void handleMessage(Message m){
	        	// A fix that arrived before this message has already loaded the list.
	        	if(hayposicion){return;}
	        	lm.removeUpdates(locationListener);
	        	dialog.dismiss();
	        	posicionVieja =getSharedPreferences("posicionVieja", MODE_PRIVATE); 
				// The value is stored as a float. Going through Float.toString keeps its short
				// decimal form instead of the extra digits a direct widening to double would show.
				latitud=Double.parseDouble(Float.toString(posicionVieja.getFloat("latitud",42.816814F)));
				longitud=Double.parseDouble(Float.toString(posicionVieja.getFloat("longitud",-1.642842F)));
				((FarmaciaAplicacion) getApplication()).setPosicion(latitud, longitud, true);
	            toast("Ha sido imposible localizarle, se utilizará la última posición válida obtenida");
	        	cogerFarmacias();
	            
	        }    
	    };
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
	        super.onActivityResult(requestCode, resultCode, data);         
	        // When the list activity returns, this loading screen closes too, so going back does
	        // not land on it.
	        finish();
	    }
	    @Override
	    protected void onDestroy()
	    {
	        super.onDestroy();
	        // ServicioGPS, bound in procesarSeleccion, is let go with this screen.
	        if(mServiceIntent!=null){unbindService(mConnection);}
	    }
	    private void cogerFarmacias(){

	    	
			// Call the method to fetch data from WebService using a thread.
	    	
					new Thread(new Runnable() {
				       public void run() {
				    	int horaactual; 
				       	StringBuilder urlString = new StringBuilder();
				        urlString.append(getSharedPreferences("ajustes", MODE_PRIVATE).getString("urlGuardias", "https://www.navarra.es/appsext/DescargarFichero/default.aspx?codigoAcceso=OpenData&fichero=GuardiasFarmacias/Guardias.xml"));
				        
						try {    
							HttpURLConnection urlConnection = (HttpURLConnection) new URL(urlString.toString()).openConnection();  
							urlConnection.setRequestMethod("GET");
							urlConnection.setDoOutput(true);
							urlConnection.setDoInput(true);
							urlConnection.connect(); 	
							DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
							try {
								// External entities and DTD loading are switched off. A parser
								// that rejects these features keeps its defaults.
								dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
								dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
							} catch (ParserConfigurationException e) {
								// el parser no admite estas opciones
							}
							DocumentBuilder db = dbf.newDocumentBuilder();
							Document doc = db.parse(urlConnection.getInputStream());
							Element root = doc.getDocumentElement();
			            	NodeList items = root.getElementsByTagName("FARMACIAGUARDIA");
			            	for (int i=0;i<items.getLength();i++){
			            		NodeList datosGuardia = items.item(i).getChildNodes();
			            		
			            		for(int j=0;j<datosGuardia.getLength();j++){
			            			Node dato = datosGuardia.item(j);
			            			String etiqueta = dato.getNodeName();
			            			
			            			
			            			if (etiqueta.equals("FECHA")){
			            					String texto = obtenerTexto(dato); 
			            					Date now = new Date();
			            				    
			            				    horaactual=now.getHours();
			            			    String fechaActual=currentDate();
			            				String fechaAyer=yesterdayDate();
				            				// Yesterday's entries are kept too, because an
				            				// overnight shift that started yesterday can still be
				            				// open now.
				            				if (texto.equals(fechaActual)||texto.equals(fechaAyer)){ 
				            					
							            		for(int k=0;k<datosGuardia.getLength();k++){
							            			// The tag fields are instance fields that are
							            			// overwritten for each record. A tag missing from a
							            			// record leaves the previous record's value in
							            			// place.
							            			Node selec = datosGuardia.item(k);
							            			String etiqueta2 = selec.getNodeName();
							            			if (etiqueta2.equals("DESDE")){desde=obtenerTexto(selec);}
							            			if (etiqueta2.equals("HASTA")){hasta=obtenerTexto(selec);}
							            			if (etiqueta2.equals("LOCALIDAD")){loc=obtenerTexto(selec);}
							            			if (etiqueta2.equals("GRUPO")){grupo=obtenerTexto(selec);}
							            			if (etiqueta2.equals("DIRECCION")){direc=obtenerTexto(selec);}
							            			if (etiqueta2.equals("FARMACIA")){nombre=obtenerTexto(selec);}
							            			if (etiqueta2.equals("Cod_FARMACIA")){codigo=obtenerTexto(selec);}
							            			if (etiqueta2.equals("TELEFONO")){tlf=obtenerTexto(selec);}
												
							            		}
							            		long tiemponow =new GregorianCalendar().getTimeInMillis();
												String [] fecha;
												fecha=texto.split("/");
												// FECHA is split as dd/MM/yyyy. The month is reduced
												// by one because Calendar months start at zero.
												// DESDE is read as a whole hour, so "0:00" or any
												// value with minutes would make parseInt throw.
												GregorianCalendar tiempoinicial=new GregorianCalendar(Integer.parseInt(fecha[2]),Integer.parseInt(fecha[1])-1,Integer.parseInt(fecha[0]),Integer.parseInt(desde),0,0);
												long tiempoinicio=tiempoinicial.getTimeInMillis();
												GregorianCalendar tiempofinal;
												// A HASTA of 10 or less is taken to mean the shift
												// ends the next morning. The calendar is lenient, so
												// 1440 extra minutes rolls the end forward a day:
												// HASTA 9 gives 09:00 on the day after FECHA.
												if (Integer.parseInt(hasta)<=10){tiempofinal=new GregorianCalendar(Integer.parseInt(fecha[2]),Integer.parseInt(fecha[1])-1,Integer.parseInt(fecha[0]),Integer.parseInt(hasta),1440,0);}
												else{tiempofinal=new GregorianCalendar(Integer.parseInt(fecha[2]),Integer.parseInt(fecha[1])-1,Integer.parseInt(fecha[0]),Integer.parseInt(hasta),0,0);}
												long tiempofin=tiempofinal.getTimeInMillis();
												if (horaactual<9){horaactual=horaactual+24;}
												// Only shifts whose start-to-end interval contains
												// the current instant are added, so the list shows
												// pharmacies on duty right now.
												if( tiemponow >= tiempoinicio && tiemponow < tiempofin){
											
						            				// Geocoder does a blocking lookup, which is why this
						            				// runs on the worker thread rather than the UI
						            				// thread.
						            				Geocoder geocoder = new Geocoder(CargarFarmacias.this);
						            				
						            				List<Address> addresses = geocoder.getFromLocationName(direc+" "+loc+" Navarra", 5);
						            				// If the full address finds nothing, the locality
						            				// alone is tried. If both fail, the record has no
						            				// position and is left out.
						            				if(addresses.isEmpty()){addresses = geocoder.getFromLocationName(loc, 5);}
						                			if(!addresses.isEmpty()){
						                				lat = addresses.get(0).getLatitude();
						                                lon = addresses.get(0).getLongitude();
						            				double dis=calcularDistancia(latitud,longitud,lat,lon);
						            				Farmacia farmacia=new Farmacia(nombre,tlf,desde,hasta,loc,direc,grupo,codigo,lat,lon,dis);
						            				farma.add(farmacia);
						                			}
					            				
				            					}
				            				}
			            			
	            			}

			            	}
			            	}
						} 
			            catch (Exception e) {  
			            	// A failed download or parse still opens the list, once, with whatever
			            	// was collected and the two entries below.
			            }
			            	// These two round-the-clock entries are always added after the feed,
			            	// whatever the feed returned.
			            	double dis=calcularDistancia(latitud,longitud,42.812303,-1.645194);
        					Farmacia farmacia=new Farmacia("YANGUAS 24H","948345030","0:00","23:59","PAMPLONA","C/ de Yanguas Y Miranda, 17","","999999",42.812303,-1.645194,dis);
        					farma.add(farmacia);
	            	double dis2=calcularDistancia(latitud,longitud,42.815066,-1.607517);
        					Farmacia farmacia2=new Farmacia("RIPAGAINA 24H","948787058","0:00","23:59","PAMPLONA","Avenida de Erripagaña, 24","","999999",42.815066,-1.607517,dis2);
        					farma.add(farmacia2);
			            	returnHandler().sendEmptyMessage(0);
			           
			       }
			     
			   
			     }).start();
		      
	    	      
	    	      
    } 
	
public void toast(String mensaje)
{
	Context context = getApplicationContext();
	CharSequence text = mensaje;
	int duration = Toast.LENGTH_SHORT;
	Toast toast = Toast.makeText(context, text, duration);
	toast.show(); 
}
public double calcularDistancia(double lat1, double lng1, double lat2, double lng2) {
    // The result is in meters. One degree of latitude is 6371 × π/180 ≈ 111.19 km, which returns
    // about 111195.
    double earthRadius = 6371;// in kilometers

    // change degrees to radians
    lat1 = Math.toRadians(lat1);
    lng1 = Math.toRadians(lng1);
    lat2 = Math.toRadians(lat2);
    lng2 = Math.toRadians(lng2);

    //haversine's formula
    double dLng=lng2-lng1;
    double sindLat = Math.sin((lat2 - lat1)/2);
    double sindLng =  Math.sin(dLng/2);
    double a =sindLat*sindLat+ Math.cos(lat1) * Math.cos(lat2) * (sindLng*sindLng);
    // min(1, ...) keeps rounding error from pushing asin's argument above 1.
    double c = 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    double distance = earthRadius * c;

    //change kilometers to meters
    distance = distance *1000;

    // This also overwrites the field dis.
    return dis=distance;
}

/**
 * The dialog is not cancelable, so the user has to pick an option. Every failure path below
 * reopens it.
 */
public void dialogPosicion(){
	
	final CharSequence[] items = {"Utilizar posicion Actual", "Seleccionar una dirección", "Utilizar última posición"};

AlertDialog.Builder builder = new AlertDialog.Builder(this); 
builder.setTitle("Seleccione una opción para su localización:");
builder.setIcon(R.drawable.logo);
builder.setCancelable(false);
builder.setItems(items, new DialogInterface.OnClickListener() {
public void onClick(DialogInterface dialogInterface, int item) {                
	procesarSeleccion(item);
}
});


AlertDialog alert = builder.create();
alert.show();
}
public void procesarSeleccion(int item){
	if (item==0){ 
    	if(!((FarmaciaAplicacion) getApplication()).hayPosicion()){
    	try{

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(true);
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationListener = new MyLocationListener();//pide una posición
			
			final String bestProvider = lm.getBestProvider(criteria, true);
			if(bestProvider != null){
				// The service is only bound when a non-GPS provider was chosen and gps is true.
				if(!bestProvider.equals(LocationManager.GPS_PROVIDER)&&gps){
				mServiceIntent = new Intent(this, ServicioGPS.class);
				bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
				
				}
				
				// A 1 ms / 1 m threshold asks for the first fix as soon as possible. dejarEscuchar
				// removes the listener after that fix.
				lm.requestLocationUpdates(bestProvider, 1, 1, locationListener); 
				
				new Thread(new Runnable() {
				       public void run() {
				    	 //Este Thread espera 60 segundos con GPS o 20 con otro proveedor
				    		try {
				    			// GPS gets 60 s to get a fix, other providers 20 s.
				    			if (bestProvider.equals(LocationManager.GPS_PROVIDER)){
				    			Thread.sleep(60000);
				    			}else{
				    				Thread.sleep(20000);
				    				
				    			}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// hayposicion is set by dejarEscuchar. If a fix already arrived, the
							// timeout does nothing.
							if (!hayposicion){
							returnHandler2().sendEmptyMessage(0);}//si no ha llegado ninguna posición se usa la última guardada
				       }
				     }).start(); 
				 // The location callbacks and hm2 run on the main thread, so dialog is assigned
				 // here before either can dismiss it.
				 cargando();
			}
			
			else{
				toast("Ha sido imposible localizarle");
				dialogPosicion();
				 }
			
	}catch (Exception e){
		toast("No se ha podido obtener señal GPS");
		dialogPosicion();
		}
    	}else{
			latitud=((FarmaciaAplicacion) getApplication()).getLatitud();
			longitud=((FarmaciaAplicacion) getApplication()).getLongitud();
    	    ((FarmaciaAplicacion) getApplication()).setPosicion(latitud, longitud, true);
    	    
			cogerFarmacias();
   		
    	}
		
	}
	else if (item==1){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		  alert.setTitle("Seleccione una Dirección:");
		  alert.setIcon(R.drawable.logo);
		  // Set an EditText view to get user input 
		  final EditText input = new EditText(this);
		  alert.setView(input);
		

		  
		  alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			String direccion=input.getText().toString();
			
			   geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
			  try {
				// The ", Navarra" suffix narrows the search. An empty result makes get(0) throw,
				// which ends in "Direccion no encontrada" and the choice dialog again.
				List<Address> puntos=geocoder.getFromLocationName(direccion+", Navarra", 5);
				latitud=puntos.get(0).getLatitude();
				longitud=puntos.get(0).getLongitude();
				// The typed position is saved so option 2 can reuse it later.
				posicionVieja =getSharedPreferences("posicionVieja", MODE_PRIVATE); 
				SharedPreferences.Editor editor =posicionVieja.edit();
				editor.putFloat("latitud",latitud.floatValue());
				editor.putFloat("longitud",longitud.floatValue());
				editor.commit();
				((FarmaciaAplicacion) getApplication()).setPosicion(latitud, longitud, true);
			    cogerFarmacias();
			    
			  } catch (Exception e) {
			    toast("Direccion no encontrada");
			    dialogPosicion();
			  }
		  }
		  });
	
		  alert.create().show();
  


	}
	else if (item==2){
		posicionVieja =getSharedPreferences("posicionVieja", MODE_PRIVATE); 
		latitud=Double.parseDouble(Float.toString(posicionVieja.getFloat("latitud", 0F)));
		longitud=Double.parseDouble(Float.toString(posicionVieja.getFloat("longitud", 0F)));
		// A stored 0 is treated the same as no stored value, because 0F is the default passed to
		// getFloat.
		if (longitud==0||latitud==0){ toast("No hay posiciones anteriores guardadas");
		dialogPosicion();
		
		}
		else{((FarmaciaAplicacion) getApplication()).setPosicion(latitud, longitud, true);
		cogerFarmacias();}

	}
}
public void dejarEscuchar(){
	
	// The fix is saved before anything else, so the timeout fallback and option 2 can use it next
	// time.
	posicionVieja =getSharedPreferences("posicionVieja", MODE_PRIVATE); 
	SharedPreferences.Editor editor =posicionVieja.edit();
	editor.putFloat("latitud",latitud.floatValue());	
	editor.putFloat("longitud",longitud.floatValue());
	editor.commit();
	hayposicion=true;
	lm.removeUpdates(locationListener);
	dialog.dismiss();
	// If pharmacies are already loaded, only the distances are recomputed and the list reopened,
	// with no new download.
	if (((FarmaciaAplicacion) getApplication()).hayFarmacias()){
		farma=((FarmaciaAplicacion) getApplication()).getFarmacias();
		calcularDistancias();
		Intent intent=new Intent(getBaseContext(),Farmacias.class);
    	startActivityForResult(intent, 0); 
	}
	else cogerFarmacias();
	

}
class MyLocationListener implements LocationListener
{
	
	public void onLocationChanged(Location loc)
	{
		try{
		latitud=loc.getLatitude();
	    longitud=loc.getLongitude();
	    ((FarmaciaAplicacion) getApplication()).setPosicion(latitud, longitud, true);
		dejarEscuchar();
		}catch(Exception e){}
	}

	public void onProviderDisabled(String provider)
	{
		

		}
	public void onProviderEnabled(String provider){}

	public void onStatusChanged(String provider, int status, Bundle loc){}
		
}
private String currentDate() {
    final Calendar c = Calendar.getInstance();
    int mAnho = c.get(Calendar.YEAR);
    int mMes = c.get(Calendar.MONTH) + 1;
    int mDia = c.get(Calendar.DAY_OF_MONTH);
    String dia;
    String fechaHoy;
    // The date is zero-padded to dd/MM/yyyy so it compares equal to the feed's FECHA text; day 5
    // of month 3 gives "05/03/" followed by the year.
    if(mDia<10){dia="0"+mDia;}else{dia=""+mDia;}
    if(mMes<10) {fechaHoy = dia + "/0" + mMes + "/" + mAnho;
    }else{fechaHoy = dia + "/" + mMes + "/" + mAnho;}
    return fechaHoy;
  }
private String yesterdayDate() {
    final Calendar c = Calendar.getInstance();
     // Calendar.add carries over month and year boundaries, so the first of a month gives the last
     // day of the previous one.
     c.add(Calendar.DATE, -1);
    int mAnho = c.get(Calendar.YEAR);
    int mMes = c.get(Calendar.MONTH) + 1;
    int mDia = c.get(Calendar.DAY_OF_MONTH);
    String dia;
    String fechaHoy;
    if(mDia<10){dia="0"+mDia;}else{dia=""+mDia;}
    if(mMes<10) {fechaHoy = dia + "/0" + mMes + "/" + mAnho;
    }else{fechaHoy = dia + "/" + mMes + "/" + mAnho;}
    return fechaHoy;
  }
	
	private String obtenerTexto(Node dato){
		StringBuilder texto = new StringBuilder(); 
		NodeList fragmentos = dato.getChildNodes();
		for(int k=0;k<fragmentos.getLength();k++){
			// All child node values are joined, so text split across several nodes comes back
			// whole.
			texto.append(fragmentos.item(k).getNodeValue());
		}		
		return texto.toString();
	}
	
public void alert(String titulo, String texto) {  
		
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	alertDialog.setTitle(titulo);
	alertDialog.setMessage(texto);
	alertDialog.setIcon(R.drawable.logo);
	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	
	public void onClick(DialogInterface dialog, int which)
	{

	alertDialog.cancel();
	}
	
	});
	
	alertDialog.show();
	}
public void calcularDistancias(){
	  try{
	      // This uses the same haversine steps as calcularDistancia and stores each result in its
	      // Farmacia before sorting.
	      for(int i = 0; i < farma.size(); i++) { // calcula la distancia a cada farmacia
	          double earthRadius = 6371;// in kilometers

			    //convert degrees to radians
			    double lat1 = Math.toRadians(latitud);
			    double lng1 = Math.toRadians(longitud);
			    double lat2 = Math.toRadians(farma.get(i).getLatitud());
			    double lng2 = Math.toRadians(farma.get(i).getLongitud());

			    //haversine formula
			    double dLng=lng2-lng1;
			    double sindLat = Math.sin((lat2 - lat1)/2);
			    double sindLng =  Math.sin(dLng/2);
			    double a =sindLat*sindLat+ Math.cos(lat1) * Math.cos(lat2) * (sindLng*sindLng);
			    double c = 2 * Math.asin(Math.min(1, Math.sqrt(a)));
			    double distance = earthRadius * c;

			    //convert kilometers to meters
			    distance = distance *1000;
			    dis=distance;
			    farma.get(i).setDistancia(dis);
	      }
	      Collections.sort(farma, new DistanciaComparator());
	      ((FarmaciaAplicacion) getApplication()).setFarmacias(farma);
	  }catch(Exception e) {
       alert("fallo en calcular distancias",e.getMessage());
	  }
	  
}
class DistanciaComparator implements Comparator{ 

    public int compare(Object o1, Object o2) { 
      Farmacia u1 = (Farmacia)o1; 
      Farmacia u2 = (Farmacia)o2; 
      // Sorts ascending by distance: a nearer pharmacy compares as smaller.
      return Double.compare(u1.getDistancia(),u2.getDistancia()); 
    } 
    /**
     * Two comparators are equal only if they are the same instance.
     */
    public boolean equals(Object o) { 
      return this == o; 
    } 
  }
public void cargando(){
	CharSequence cs1 = "Buscando su posición...";	
	
	dialog = ProgressDialog.show(this, "", cs1, true);
	

}


private ServiceConnection mConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {
        // This holds the bound ServicioGPS while the connection lasts. It is cleared on
        // disconnect.
        serviceBinder = ((ServicioGPS.MyBinder) service).getService();
       
    }

    public void onServiceDisconnected(ComponentName className) {
        serviceBinder = null;
    }
};

}
