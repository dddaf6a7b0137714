/*
 * Keeps a list of entries for display. Each entry wraps either a live source of a Port, found by
 * name, or a MapObject. Lookups scan the list in order and return the first match or null.
 */
package app.map;

import app.settings.Port;
import app.settings.PositionRecord;

import java.util.ArrayList;
import java.util.UUID;

public class MapObjectList {

	ArrayList<MapObjectEntry> items;

	public MapObjectList() {
		items = new ArrayList<MapObjectEntry>();
	}

	/**
	 * When port is set, the entry describes a port source and object is ignored. Otherwise object
	 * is used. With neither set, toString gives "noname" and getGeoPoint gives null.
	 */
	public static class MapObjectEntry {
		public int id;
		public MapObject object;
		public Port port;
		public String name;

		public int order;

		@Override
		public String toString() {
			if (port != null) {
				return port.findSource(name).toString();
			} else if (object != null) {
				return object.toString();
			} else {
				return "noname";
			}
		}

		public PositionRecord getGeoPoint() {
			if (port != null) {
				return port.findSource(name).data;
			} else if (object != null) {
				// Only latitude and longitude are copied from the object. The other fields keep
				// whatever PositionRecord(0) gives them.
				PositionRecord loc = new PositionRecord(0);
				loc.latitude = object.getPosition().latitude;
				loc.longitude = object.getPosition().longitude;
				return loc;
			} else {
				return null;
			}
		}
		

	}
	
	public void add(MapObjectEntry e){
		items.add(e);
	}
	
	public void remove(MapObjectEntry e){
		items.remove(e);
	}
	
	public int size(){
		return items.size();
	}

	public void clear() {
		items.clear();
		
	}

	public MapObjectEntry findById(int id) {
		for (int i=0; i<items.size(); i++){
			MapObjectEntry e = items.get(i); 
			if (e.id == id){
				return e;
			}
		}
		return null;
	}

	public MapObjectEntry findByUuid(UUID id) {
		for (int i=0; i<items.size(); i++){
			// This reads the object of every entry it visits until one has an equal UUID.
			if (items.get(i).object.getId().compareTo(id)==0){
				return items.get(i);
			}
		}
		return null;
	}

	public MapObjectEntry findByPortAndName(int portId, String name) {
		for (int i=0; i<items.size(); i++){
			MapObjectEntry e = items.get(i);
			// An entry matches only when both the port id and the exact name are equal.
			if (e.port.portId == portId && e.name.compareTo(name)==0){
				return e;
			}
		}
		return null;
	}

	/**
	 * Returns the live backing list, so changes made through it change this MapObjectList.
	 */
	public ArrayList<MapObjectEntry> getItems() {
		return items;
	}
	

}
