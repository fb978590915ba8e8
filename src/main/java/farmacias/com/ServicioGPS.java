/*
 * Bound service that gets one GPS fix and saves it to FarmaciaAplicacion and to private
 * preferences. onBind registers a location listener and starts a timer thread; the first location
 * received stores the position and stops listening through dejarEscuchar. If no fix comes, the
 * timer's message to hm removes the listener after two minutes. The binder lets a bound client
 * reach the service instance.
 */
package farmacias.com;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class ServicioGPS extends Service {
	private Double latitud;
	private Double longitud;
	
	
	/**
	 * Becomes true once dejarEscuchar has saved a fix.
	 */
	boolean hayposicion=false;
	
	LocationManager lm;
	 
	MyLocationListener locationListener;
	SharedPreferences posicionVieja;

	/**
	 * Created with the looper of the thread that constructs the service; any message it receives,
	 * whatever its content, removes the listener on that thread.
	 */
	private Handler hm = new Handler(){

        @Override

        public void handleMessage(Message m){

                lm.removeUpdates(locationListener);
        }


	};

	

	@Override

	public IBinder onBind(Intent intent) {

	        try {

	                lm=(LocationManager) getSystemService(Context.LOCATION_SERVICE);

	                locationListener = new MyLocationListener();      

	                // Zero minimum time and distance, so a fix is delivered as soon as the GPS
	                // provider has one.
	                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

	                new Thread(new Runnable() {

	                        @Override

	                        public void run() {

	                                try {

	                                        // Waits 120000 ms (two minutes) before asking hm to
	                                        // stop updates, bounding how long GPS stays on without
	                                        // a fix; an interrupt only ends the wait early.
	                                        Thread.sleep(120000);

	                                } catch (InterruptedException e) {

	                                        e.printStackTrace();

	                                }

	                                returnHandler().sendEmptyMessage(0); // on completion send an empty message

	                        }

	                }).start();

	        } catch (Exception e) {

	        }

	        // Setup exceptions are swallowed, so the binder is returned even when location updates
	        // were never registered.
	        return binder;

	}

	

	public class MyBinder extends Binder {

	
	  
	    /**
	     * Lets the bound client get this service instance.
	     */
	    Service getService() {

	                return ServicioGPS.this;

	        }

	}

	private IBinder binder = new MyBinder();

	public Handler returnHandler() {

	        
		return hm;

	}

	class MyLocationListener implements LocationListener {

	        

	       
			public void onLocationChanged(Location loc) {

	
	                try {

	                	// Saves the fix, publishes it to the application with the flag true, then
	                	// stops listening; any exception is ignored.
	                	latitud= loc.getLatitude();
	                	longitud=loc.getLongitude();

	                   ((FarmaciaAplicacion)(ServicioGPS.this.getApplication())).setPosicion(latitud,longitud,true);

	                        dejarEscuchar();
	                       
	                } catch (Exception e) {

	                	
	                }

	        }



	        

	        public void onProviderDisabled(String provider) {

	        }



	        

	        public void onProviderEnabled(String provider) {

	        }



	        

	        public void onStatusChanged(String provider,int status,Bundle extras) {

	        }

	      

	}
	
	

	public  void dejarEscuchar() {

	        
		posicionVieja=getSharedPreferences("posicionVieja", MODE_PRIVATE);
        SharedPreferences.Editor editor=posicionVieja.edit();
        
        // Stored as floats in the "posicionVieja" preferences under "latitud" and "longitud", so
        // values keep only about seven significant digits, e.g. 42.8169873 is kept to within a few
        // millionths of a degree.
        editor.putFloat("latitud", latitud.floatValue());
        editor.putFloat("longitud", longitud.floatValue());
        
        
        
        // commit writes the preferences synchronously before the listener is removed.
        editor.commit();
        
        
        
	        hayposicion=true;

	        lm.removeUpdates(locationListener);

	

	}
	
	

	

}
