package app.map;

import app.settings.Network2;
import app.settings.Port;

import java.util.ArrayList;

/**
 * MapHost interface
 * 
 * This interface defines basic support for watching any change of the states
 * of the map objects.
 * 
 * 
 */


public interface MapHost {
	
	/**
	 * Register a listener for this instance of the class.  
	 * @param network the listener  
	 */
	public void setMapListener(Network2 network);
	
	
	/**
	 * Retrieve the list of  ports in the Map 
	 */
	public ArrayList<Port> getPorts();
	
	/**
	 * check dirty change of the object's status
	 */
	public boolean isDirty();
	
	/**
	 * Retrieve the list of Map Objects in the Map 
	 */
	public ArrayList<MapObject> getObjects();
	
	/**
	 * Add a new Map Object in the Map 
	 */
	public void addObject(MapObject o);
	
	
	/**
	 * Remove an existing Map Object  from the Map 
	 */
	
	public void removeObject(MapObject o);
	
}
