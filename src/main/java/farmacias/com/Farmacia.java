/*
 * Holds one pharmacy: name, phone, opening and closing hours, locality, address, group, code,
 * coordinates and a distance that can be changed after construction.
 */
package farmacias.com;

public class Farmacia { 

	private String nombre;
    private String tlfn;
    private String horaApertura;
    private String horaCierre;
    private String localidad;
    private String direccion;
    private String grupo;
    private String codigo;
    private Double latitud;
    private Double longitud;
    private Double distancia;
    
    /**
     * Arguments come in field order, with lat, lon and dis last. CargarFarmaciasNoGuardia passes
     * empty strings for phone, hours and group.
     */
    public Farmacia(String nombre,String tlfn,String horaApertura,String horaCierre,
    String localidad,String direccion,String grupo,String codigo,Double lat,Double lon, Double dis)
    {
    	this.nombre=nombre;
    	this.tlfn=tlfn;
    	this.horaApertura=horaApertura;
    	this.horaCierre=horaCierre;
    	this.localidad=localidad;
    	this.direccion=direccion;
    	this.grupo=grupo;
    	this.codigo=codigo;
    	this.latitud=lat;
    	this.longitud=lon;
    	this.distancia=dis;
    }
      
    public String getNombre() 
	{
		return nombre;
	}
    public String getTelefono() 
	{
		return tlfn;
	}
    public String getHoraApertura() 
	{
		return horaApertura;
	}
    public String getHoraCierre() 
	{
		return horaCierre;
	}
    public String getLocalidad() 
	{
		return localidad;
	}
    public String getDireccion() 
	{
		return direccion;
	}
    public String getGrupo() 
	{
		return grupo;
	}
    public String getCodigo() 
	{
		return codigo;
	}
	public Double getLatitud() 
	{
		return latitud;
	}
	public Double getLongitud()
	{
		return longitud;
	}
	/**
	 * Boxed, so it is null when the constructor received null; DistanciaComparator unboxes it.
	 */
	public Double getDistancia()
	{
		return distancia;
	}
	public void setDistancia(double distancia)
	{
		this.distancia=distancia;
	}
	/**
	 * Changes only the coordinates; distancia keeps its old value until setDistancia is called.
	 */
	public void setPosicion(double latitud,double longitud)
	{
		this.latitud=latitud;
		this.longitud=longitud;
	}
		

}
