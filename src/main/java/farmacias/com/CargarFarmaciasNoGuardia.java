/*
 * Finds the user's position and then builds the list of pharmacies from the bundled XML resource,
 * each with its distance from that position, for the FarmaciasNoGuardia screen. The position comes
 * from FarmaciaAplicacion when it already holds one. Otherwise a choice dialog offers a live fix
 * through LocationManager with a background timeout, a typed address run through Geocoder, or the
 * last position kept in the "posicionVieja" preferences. Every path writes the static latitud and
 * longitud fields before calling getEventsFromAnXML, because the parser reads them to compute each
 * distance. The parser then posts to handler hm, which sorts the list nearest first, hands it to
 * the application object and opens the list screen; when that screen returns, this one finishes.
 */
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
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CargarFarmaciasNoGuardia extends Activity {
	
    /**
     * Pharmacies read from the XML. getEventsFromAnXML appends to it, and hm and
     * calcularDistancias sort it in place; the same list object is handed to FarmaciaAplicacion.
     */
    private ArrayList<Farmacia> farma=new ArrayList<Farmacia>();
    static final ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private ListView myList;
    private String desde, hasta;
    private String loc,nombre,direc,codigo,grupo,tlf;
    private Double lat, lon, dis;
    /**
     * Origin for every distance. Each position source writes these before the XML is parsed, and
     * because they are static the parser, the handlers and the listener all see the same values.
     */
    public static Double latitud, longitud;
	LocationManager lm;
	MyLocationListener locationListener;
	Bundle extras;
	Location location;
	private Geocoder geocoder;
	private Intent mServiceIntent; 
	Context context;
	Service serviceBinder;
	/**
	 * True when GPS was already on or the user answered "Si" to turning it on; procesarSeleccion
	 * uses it to decide whether to bind ServicioGPS.
	 */
	boolean gps=false;
	/**
	 * Progress dialog shown by cargando while waiting for a fix. dejarEscuchar and hm2 both
	 * dismiss it, so it must exist before either of them runs.
	 */
	public ProgressDialog dialog = null;
	/**
	 * Set by dejarEscuchar once a fix arrives. The timeout thread and hm2 read it so that only one
	 * of the two paths loads the list.
	 */
	boolean hayposicion=false;
	/**
	 * Preferences file holding the last valid position as two floats. It is written after a fix or
	 * a geocoded address, and read by hm2 and by option 2 of the choice dialog.
	 */
	SharedPreferences posicionVieja;
	
	/**
	 * Built as a field of the activity on the main thread, so its messages are handled there;
	 * getEventsFromAnXML posts here once the parse has finished.
	 */
	private Handler hm = new Handler()
	{
    	@Override
    	public void handleMessage(Message m)
    	{ 
    		// Ascending distance puts the nearest pharmacy first.
    		Collections.sort(farma, new DistanciaComparator());
			((FarmaciaAplicacion) getApplication()).setFarmaciasNoGuardia(farma);
    		Intent intent = new Intent(getBaseContext(), FarmaciasNoGuardia.class);
			// Request code 0 brings control back to onActivityResult, which closes this screen
			// when the list screen returns.
			startActivityForResult(intent, 0);   		
    	}
	};
	
	/**
	 * Timeout path, reached when the background thread in procesarSeleccion finds no fix after its
	 * wait.
	 */
	private Handler hm2 = new Handler()
	{
    	@Override
    	public void handleMessage(Message m)
    	{           				
    		// A fix that arrived before this message has already loaded the list.
    		if(hayposicion)
    		{
    			return;
    		}
    		// Stops the listener and closes the progress dialog before falling back, so a late fix
    		// can no longer reach onLocationChanged and load the list a second time.
    		lm.removeUpdates(locationListener); 
    		dialog.dismiss();    		
    		posicionVieja = getSharedPreferences("posicionVieja", MODE_PRIVATE);
    		// Going through Float.toString keeps the stored float's short decimal form instead of
    		// the extra digits that a direct widening would add. When nothing was stored, the
    		// built-in default coordinates are used.
    		latitud=Double.parseDouble(Float.toString(posicionVieja.getFloat("latitud", (float) 42.816814)));
    		longitud=Double.parseDouble(Float.toString(posicionVieja.getFloat("longitud", (float) -1.642842)));
    		((FarmaciaAplicacion) getApplication()).setPosicion(latitud, longitud, true);
    		toast("Ha sido imposible localizarle, se utilizar\u00e1 la \u00faltima posici\u00f3n v\u00e1lida obtenida");
			try {
				getEventsFromAnXML(CargarFarmaciasNoGuardia.this);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
    	}
    	
	};
    public void onCreate(Bundle savedInstanceState) {
    	
    	try{    		
    		
	    	super.onCreate(savedInstanceState);
	        setContentView(R.layout.cargando);
	        
	        // When a position is already known, the prompts are skipped and the list is built
	        // straight away from the application's coordinates.
	        if(!((FarmaciaAplicacion) getApplication()).hayPosicion)
	        {
	        	 lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	        	 
			     // With GPS off the user is asked first. Either answer goes on to the position
			     // dialog, but only "Si" sets gps.
			     if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER )) {
			    	 
			    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    	 builder.setTitle("GPS Desactivado");
			    	 builder.setIcon(R.drawable.logo);
			    	 builder.setMessage("Su GPS est\u00e1 desactivado, si lo activa la poosi\u00f3n obtenida ser\u00e1 m\u00e1s precisa, \u00bfdesea activarlo?")
			    	 .setCancelable(false)
			    	 .setPositiveButton("Si", new DialogInterface.OnClickListener() {
			    		 public void onClick(DialogInterface dialog, int id) {
			    			 // Sends a broadcast to the system settings widget provider and then
			    			 // shows the choice dialog at once, without waiting for GPS to come
			    			 // on.
			    			 Intent poke = new Intent();
			    			 poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
			    			 poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			    			 poke.setData(Uri.parse("3"));
			    			 sendBroadcast(poke);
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
			     }
			     else
			     {
			    	 gps=true;
					 dialogPosicion();
			     }
	        }
	        else
	        {
	        	latitud=((FarmaciaAplicacion) getApplication()).getLatitud();
				longitud=((FarmaciaAplicacion) getApplication()).getLongitud();
				try {
					getEventsFromAnXML(CargarFarmaciasNoGuardia.this);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
	        }
	        
	     
        }
        catch (Exception e)
        {
        	// Any exception during setup is only reported in a toast, and the screen stays on the
        	// loading layout.
        	toast("Error: "+e.getMessage());
        }
    }
    
    public Handler returnHandler()
    {
    	return this.hm;
    }
    
    public Handler returnHandler2()
    {
    	return this.hm2;
    }

    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
        // Finishes as soon as the list screen started by hm returns, whatever its result code.
        finish();
	}
    
    /**
     * ServicioGPS, bound in procesarSeleccion, is let go with this screen.
     */
    @Override
	protected void onDestroy() 
    {
    	super.onDestroy();
    	if(mServiceIntent!=null)
    	{
    		unbindService(mConnection);
    	}
	}
    
    public void toast(String mensaje)
    {
    	Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Walks the pull parser over R.xml.farmacias, keeping the text of the last Localidad,
     * Direccion, Codigo, Propietario and Latitud seen, and creates one Farmacia each time a
     * Longitud element is read. These fields are not reset between records, so Longitud must come
     * last in each record, and a record with a missing tag keeps the previous pharmacy's value.
     * latitud and longitud must already be set.
     */
    private void getEventsFromAnXML(Activity activity)throws XmlPullParserException, IOException 
    {
    	Resources resources = activity.getResources();
    	XmlResourceParser xpp = resources.getXml(R.xml.farmacias);
    	// Skips past the START_DOCUMENT event.
    	xpp.next();
    	int eventType = xpp.getEventType();
    	while (eventType != XmlPullParser.END_DOCUMENT)
    	{
    		if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("Localidad")) 
    		{
                // Moves onto the element's text event. The later checks in this pass then fail,
                // because the event is no longer a START_TAG, and the next() at the end of the
                // loop steps past it.
                eventType = xpp.next();
                loc = xpp.getText();                
            }
    		if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("Direccion")) 
    		{
                eventType = xpp.next();
                direc = xpp.getText();                
            }
    		if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("Codigo")) 
    		{
                eventType = xpp.next();
                codigo = xpp.getText();                
            }
    		if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("Propietario")) 
    		{
                eventType = xpp.next();
                nombre = xpp.getText();                
            }
			if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("Latitud")) 
    		{
                eventType = xpp.next();
                // Latitud and Longitud must hold text that parses as a double; otherwise
                // parseDouble throws and the exception leaves this method.
                lat = Double.parseDouble(xpp.getText());
            }
    		if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("Longitud")) 
    		{
    			eventType = xpp.next();
    			lon = Double.parseDouble(xpp.getText());
    			// Distance in metres from the current origin, from calcularDistancia.
    			dis=calcularDistancia(latitud,longitud,lat,lon);
    			// Phone, opening hours and group are left as empty strings.
    			Farmacia farmacia=new Farmacia(nombre,"","","",loc,direc,"",codigo,lat,lon,dis);                
			    farma.add(farmacia);
             }
    		eventType = xpp.next();
        }   
    	((FarmaciaAplicacion) getApplication()).setFarmaciasNoGuardia(farma);
		// Sorting and opening the list screen are left to hm, which handles this message after the
		// current call chain returns.
		returnHandler().sendEmptyMessage(0);    	
    }
    

    /**
     * Haversine great-circle distance in metres between two points given in degrees, using an
     * earth radius of 6371 km. Example: 0.01 degrees of latitude on one meridian gives c of about
     * 0.00017453 rad, then 6371 times that is 1.112 km, so the result is about 1112 m.
     */
    public double calcularDistancia(double latitud, double longitud, double lat,double lon)
    {
    	  double earth = 6371; //km 
    	  double lat1 = Math.toRadians(latitud);
    	  double long1 = Math.toRadians(longitud);
    	  double lat2 = Math.toRadians(lat);
    	  double long2 = Math.toRadians(lon);
    	  double dlong = long2 - long1;
    	  double sinlat = Math.sin((lat2 - lat1) / 2);
    	  double sinlong = Math.sin(dlong / 2);
    	  // Math.min clamps a rounding result just above 1, so asin never returns NaN.
    	  double c=2 * Math.asin(Math.min(1, Math.sqrt((sinlat * sinlat)+Math.cos(lat1)*Math.cos(lat2)*(sinlong * sinlong))));
    	  double d = earth*c;
    	  // The result is also written to the dis field besides being returned.
    	  dis = (d)*1000;
    	  return dis;
    }
    
	/**
	 * The dialog cannot be cancelled, so the user must pick one of the three options; every
	 * failure path in procesarSeleccion calls this again to offer them once more.
	 */
	public void dialogPosicion() 
	{	
		locationListener = new MyLocationListener();

			
		final CharSequence[] items = {"Utilizar posicion Actual", "Seleccionar una dirección", "Utilizar última posición"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setTitle("Seleccione una opción para su localización:");
        builder.setIcon(R.drawable.logo);
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int item) {
                // The index follows the order of items: 0 is the current position, 1 a typed
                // address and 2 the last saved position.
                procesarSeleccion(item);
            }
        });
    
        AlertDialog alert = builder.create();
        alert.show();
    
	}  
	
	/**
	 * Turns the chosen option into a position and then builds the list. Option 0 listens for a fix
	 * with a timeout, option 1 geocodes a typed address, and option 2 reads the saved position. A
	 * failure in any of them shows a toast and reopens the choice dialog.
	 */
	public void procesarSeleccion(int item) 
	{
		if (item == 0) {
            
				if(!((FarmaciaAplicacion) getApplication()).hayPosicion())
				{
					try{
						Criteria criteria = new Criteria();
						// Coarse, low-power criteria together with enabledOnly true let
						// getBestProvider return any enabled provider, not only GPS.
						criteria.setAccuracy(Criteria.ACCURACY_COARSE);
						criteria.setPowerRequirement(Criteria.POWER_LOW);
						criteria.setAltitudeRequired(false);
						criteria.setBearingRequired(false);
						criteria.setSpeedRequired(false);
						criteria.setCostAllowed(true);
						
						
						lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);   
						locationListener = new MyLocationListener();
						final String bestProvider = lm.getBestProvider(criteria, true);
						
						// A null provider means no enabled provider matched, so the user is sent
						// back to the choice dialog.
						if(bestProvider != null)
						{
						
							// ServicioGPS is bound only when GPS is on or was requested but
							// another provider was chosen. mServiceIntent becomes non-null only
							// here, and onDestroy checks it.
							if(!bestProvider.equals(LocationManager.GPS_PROVIDER) && gps)
							{
								mServiceIntent = new Intent(CargarFarmaciasNoGuardia.this, ServicioGPS.class);
								bindService(mServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
							}
							
							// Minimums of 1 ms and 1 m ask for updates as often as the provider
							// sends them. Because this runs on the main thread, the callbacks
							// arrive on its looper.
							lm.requestLocationUpdates(bestProvider,1,1,locationListener);						
							
							// Si no llega ninguna posición a tiempo se usa la última guardada
							new Thread(new Runnable() {
							public void run() 
							{
								try {
									// Waits 60 s for GPS and 20 s for any other provider before
									// checking for a fix.
									if (bestProvider.equals(LocationManager.GPS_PROVIDER))
									{
										Thread.sleep(60000);
									}
									else
									{
										Thread.sleep(20000);
									}
								} 
								catch (InterruptedException e) 
								{
									e.printStackTrace();
								}
								
								// hayposicion is checked again in hm2, because a fix may arrive
								// between this check and the message being handled.
								if(!hayposicion)
								{
									returnHandler2().sendEmptyMessage(0);
								}
							  }
							}).start();
							
							// The dialog is created before any fix or timeout message can be
							// handled, since both are delivered on the main thread after this
							// method returns.
							cargando();
						}
						else
						{
							toast("Ha sido imposible localizarle");
							dialogPosicion();
						}
					}
					catch(Exception e)
					{
						toast("No se ha podido obtener señal GPS");
						dialogPosicion();
					}
				}
				else
				{
					// A position set in the meantime is reused directly and marked as saved.
					latitud = ((FarmaciaAplicacion) getApplication()).getLatitud();
					longitud = ((FarmaciaAplicacion) getApplication()).getLongitud();
					((FarmaciaAplicacion) getApplication()).setPosicion(latitud, longitud, true);
					try {
						getEventsFromAnXML(CargarFarmaciasNoGuardia.this);
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				}
        } 
		
		else if (item == 1)
		{
			// Obtener dirección
        	/* PopUp con campo de texto */
        			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        			
        			builder2.setTitle("Seleccione una Dirección:");
        			builder2.setIcon(R.drawable.logo);
        			
        			// Text field in which the user types the address to geocode.
        			final EditText input = new EditText(this);
        			builder2.setView(input);
        			builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int whichButton) 
						{

							String direccion = input.getText().toString();
							geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
							List<Address> addresses;
							try {
								// Appends a fixed region name and asks for up to five matches,
								// keeping only the first. An empty result makes get(0) throw,
								// which lands in the catch below.
								addresses = geocoder.getFromLocationName(direccion+", Navarra", 5);
								latitud=addresses.get(0).getLatitude();
								longitud=addresses.get(0).getLongitude();
								
								// Saved so that option 2 and the timeout fallback can reuse this
								// address later.
								posicionVieja = getSharedPreferences("posicionVieja", MODE_PRIVATE);
								
								Editor editor=posicionVieja.edit();
								editor.putFloat("latitud",latitud.floatValue());
								editor.putFloat("longitud",longitud.floatValue());
								editor.commit();
								
								((FarmaciaAplicacion) getApplication()).setPosicion(latitud, longitud, true);
								
								try {
									getEventsFromAnXML(CargarFarmaciasNoGuardia.this);
								} catch (XmlPullParserException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} 
								
							} catch (Exception e) {
								
								// Any exception here, including no match, is reported as an
								// address not found, and the choices are offered again.
								toast("Direccion no encontrada");
								
								dialogPosicion();
							}
							
						}
        		        	
			      });
			      
			   AlertDialog alert2 = builder2.create();
			   alert2.show();
        	
        		
		}
		else if (item ==2)
		{			
			posicionVieja = getSharedPreferences("posicionVieja", MODE_PRIVATE);
			// Defaults of 0 mark an empty store. The values go through Float.toString as in hm2.
			latitud=Double.parseDouble(Float.toString(posicionVieja.getFloat("latitud", 0)));
			longitud=Double.parseDouble(Float.toString(posicionVieja.getFloat("longitud", 0)));
			
			// A zero latitude or longitude counts as no saved position; for example, when nothing
			// was ever saved both read as 0.0.
			if(longitud!=0.0 && latitud!=0.0){
				((FarmaciaAplicacion) getApplication()).setPosicion(latitud, longitud, true);				
				try {
					getEventsFromAnXML(CargarFarmaciasNoGuardia.this);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}else{
				
				toast("No hay posiciones anteriores guardadas");
				dialogPosicion();
				
			}
		}
    }
	
    /**
     * Holds the ServicioGPS instance while it is bound and is cleared when the service
     * disconnects.
     */
    private ServiceConnection mConnection = new ServiceConnection() 
	{
		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			serviceBinder = ((ServicioGPS.MyBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) 
		{
			serviceBinder = null;
		}
	};   

	/**
	 * Called from onLocationChanged after the new fix has been written to latitud and longitud.
	 */
	public void dejarEscuchar()
	 {
			posicionVieja = getSharedPreferences("posicionVieja", MODE_PRIVATE);
			
			Editor editor=posicionVieja.edit();
			// Saves the fix as the last valid position, for hm2 and option 2.
			editor.putFloat("latitud",latitud.floatValue());
			editor.putFloat("longitud",longitud.floatValue());
			editor.commit();	
		
			// Set before the list is loaded, so the timeout thread and hm2 find it true when they
			// check.
			hayposicion=true;
			
			// Removing the listener means only the first fix loads the list.
			lm.removeUpdates(locationListener); 
			dialog.dismiss();
			try {
				getEventsFromAnXML(CargarFarmaciasNoGuardia.this);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
	 }
	
	/**
	 * Today's date as dd/MM/yyyy with the day and month zero-padded. Calendar.MONTH counts from 0,
	 * hence the +1; for example, day 7 with month index 8 gives "07/09/" followed by the year.
	 */
	private String currentDate() 
	{
		//fecha de hoy  	      	
	      Calendar c = Calendar.getInstance();
	      int mAnho = c.get(Calendar.YEAR);
	      int mMes = c.get(Calendar.MONTH)+1;
	      int mDia = c.get(Calendar.DAY_OF_MONTH);
	      String dia;
	      if (mDia<10)
	      {
	    	  dia="0"+mDia;
	      }
	      else
	      {
	    	dia=""+mDia;  
	      }
	      
	      String fechaHoy;
	      if(mMes<10)
	      {
	    	  fechaHoy=""+dia+"/0"+mMes+"/"+mAnho;
	      }
	      else
	      {
	    	  fechaHoy=""+dia+"/"+mMes+"/"+mAnho;
	      }
	      return fechaHoy;
	}

	/**
	 * Same format for the day before. Calendar.add rolls over month and year, so on the first of a
	 * month it gives the last day of the previous month.
	 */
	private String yesterdayDate()
  	{
      Calendar c = Calendar.getInstance();
      c.add(Calendar.DATE, -1);
      int mAnho = c.get(Calendar.YEAR);
      int mMes = c.get(Calendar.MONTH)+1;
      int mDia = c.get(Calendar.DAY_OF_MONTH);
      String dia;
      if (mDia<10)
      {
    	 dia="0"+mDia;
      }
      else
      {
    	 dia=""+mDia;
      }
      
      String fechaHoy;
      if(mMes<10)
      {
    	 fechaHoy=""+dia+"/0"+mMes+"/"+mAnho;
      }
      else
      {
    	 fechaHoy=""+dia+"/"+mMes+"/"+mAnho;
      }
      
      return fechaHoy;
	} 
	
	/**
	 * Joins the node values of all direct children, which is the full text when every child is a
	 * text node. An element child has a null value, and StringBuilder appends that as "null".
	 */
	private String obtenerTexto(Node dato)
	{    	
		StringBuilder texto = new StringBuilder();
	    NodeList fragmentos = dato.getChildNodes();
	    for (int k = 0; k<fragmentos.getLength(); k++) texto.append(fragmentos.item(k).getNodeValue());
	    return (texto.toString());    	    
	}
	
    /**
     * Simple dialog whose only button, OK, closes it.
     */
    public void alert(String titulo,String texto)
    {
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(titulo);
		alertDialog.setMessage(texto);
		alertDialog.setIcon(R.drawable.logo);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
		{
		    @Override
			public void onClick(DialogInterface dialog, int which) 
			{
		    	alertDialog.cancel();					  						   			
			}
		});
		
		alertDialog.show();			
    }    
    
    /**
     * Recomputes every pharmacy's distance from latitud and longitud with the same formula as
     * calcularDistancia, re-sorts the list nearest first and hands it to the application object.
     * Any exception is shown in an alert.
     */
    public void calcularDistancias()
    {    		      
    	try
		{  	     
		
		  for(int i=0;i<farma.size();i++)
		  {		
	    	  
	    	  double earth = 6371; //km 
	    	  double lat1 = Math.toRadians(latitud);
	    	  double long1 = Math.toRadians(longitud);
	    	  double lat2 = Math.toRadians(farma.get(i).getLatitud());
	    	  double long2 = Math.toRadians(farma.get(i).getLongitud());
	    	  double dlong = long2 - long1;
	    	  double sinlat = Math.sin((lat2 - lat1) / 2);
	    	  double sinlong = Math.sin(dlong / 2);
	    	  double c = 2 * Math.asin(Math.min(1, Math.sqrt((sinlat * sinlat )
	    		      		      		+ (Math.cos(lat1) * Math.cos(lat2) * (sinlong * sinlong)))));
	    	  double d = earth*c;
	    	  dis = (d)*1000;
	    	  farma.get(i).setDistancia(dis);
		  }
		  
		  Collections.sort(farma, new DistanciaComparator());
		  
		  ((FarmaciaAplicacion) getApplication()).setFarmaciasNoGuardia(farma);
	      
		}
		catch(Exception e) 
    	{
			alert("fallo en calcular distancias",e.getMessage());
    	}    		      
    }      		  
    
	/**
	 * Orders pharmacies by ascending distance through Double.compare. Every element must be a
	 * Farmacia with a non-null distance, or the cast or the unboxing throws.
	 */
	class DistanciaComparator implements Comparator
	{		
	    @Override
		public int compare(Object o1, Object o2) 
	    {
	    	Farmacia u1 = (Farmacia)o1;
	        Farmacia u2 = (Farmacia)o2;
	        return Double.compare(u1.getDistancia(),u2.getDistancia());
		}
	
		@Override
		public boolean equals(Object obj)
		{
			// Only the very same comparator instance counts as equal.
			return this==obj;
		}	
	}

	/**
	 * Indeterminate progress dialog kept in dialog so that the fix and timeout paths can dismiss
	 * it.
	 */
	public void cargando()
	{	        	        
	   	String mensaje = "Buscando su posición...";		
			   	
		dialog = ProgressDialog.show(this, "", mensaje, true);		         		
	}

	class MyLocationListener implements LocationListener 
	{  
	  
		/**
		 * Makes the fix the new origin and marks the application's position, then dejarEscuchar
		 * saves it and loads the list. Any exception is silently ignored.
		 */
		public void onLocationChanged(Location loc)   
		{  
			try 
			{  			
				latitud = loc.getLatitude();
	        	longitud = loc.getLongitude();
								
				((FarmaciaAplicacion) getApplication()).setPosicion(latitud, longitud, true);
			
	        	dejarEscuchar();			
			} catch (Exception e) 
			{
			}
		}  
		
		/**
		 * Provider and status changes are ignored; a provider that never sends a fix is handled
		 * only by the timeout thread.
		 */
		public void onProviderDisabled(String provider)   
		{  
		}  
		
		public void onProviderEnabled(String provider)   
		{
		}  
		
		public void onStatusChanged(String provider, int status, Bundle extras)   
		{  		
		}  
	} 

}
