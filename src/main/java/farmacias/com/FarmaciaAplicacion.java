/*
 * Application-wide state shared between activities. It holds two pharmacy lists, each with a flag
 * saying a non-empty list was stored, the selected pharmacy, and the last known position with a
 * flag saying one is set.
 */
package farmacias.com;

import android.app.Application;

import java.util.ArrayList;

public class FarmaciaAplicacion extends Application {
	
	private ArrayList<Farmacia> farmaciasNoGuardia,farmacias;
	private boolean hayFarmaciasNoGuardia=false;
	public boolean hayFarmacias=false,hayPosicion=false;
	public Farmacias idSeleccionado;
	double latitud,longitud;
	
    /**
     * Stores the list by reference. The flag turns true when the list is non-empty, and this class
     * never sets it back to false; a null list makes size() throw.
     */
    public void setFarmaciasNoGuardia(ArrayList<Farmacia> farmacias1)
    {        	
            this.farmaciasNoGuardia = farmacias1;            
            if(farmaciasNoGuardia.size()>0)
            {
            	hayFarmaciasNoGuardia=true;
            }
    }
    
    public boolean hayFarmaciasNoGuardia()
    {
    	return hayFarmaciasNoGuardia;
    }
    
    public ArrayList<Farmacia> getFarmaciasNoGuardia()
    {
    	return this.farmaciasNoGuardia;
    }
    
    /**
     * Same rule as setFarmaciasNoGuardia, applied to the main list and hayFarmacias.
     */
    public void setFarmacias(ArrayList<Farmacia> farmacias1)
    {        	
            this.farmacias = farmacias1;            
            if(farmacias.size()>0)
            {
            	hayFarmacias=true;
            }
    }
    
    
    /**
     * With guardar true a position is marked as available; with false the coordinates change but
     * the flag stays as it was.
     */
    public void setPosicion(double latitud,double longitud,boolean guardar)
    {
    	if(guardar)
    	{
    		hayPosicion=true;
    	}
    	this.latitud=latitud;
    	this.longitud=longitud;
    }
    
    
    public boolean hayPosicion()
    {
    	return hayPosicion;
    }
    
    /**
     * Clears only the flag; the coordinates stay and the getters still return them.
     */
    public void borrarPosicion()
    {
    	hayPosicion=false;
    }
    
    
    
    public boolean hayFarmacias()
    {
    	return hayFarmacias;
    }
    
    public ArrayList<Farmacia> getFarmacias()
    {
    	return this.farmacias;
    }
    
    
    public void setFarmaciaSeleccionada(Farmacias farmacia)
    {
    	this.idSeleccionado=farmacia;
    }
    
    public Farmacias getFarmaciaSeleccionada()
    {
    	return this.idSeleccionado;
    }
    
    public double getLatitud() {
		return latitud;
	}


	public double getLongitud() {
		return longitud;
	}
}
