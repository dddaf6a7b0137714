package app.map;

import app.settings.Port;
import app.settings.Utils;
import app.log.AppLog;
import app.garteren.TalkGroupRegistry;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.protobuf.ByteString;
import com.cyrevia.gps.Gps;

import java.util.Locale;
import java.util.UUID;

/**
 * A base class for various map objects 
 * 
 * Sub classes need to be defined for each object type,
 * such as PinObject, CircleObject, PolygonObject ...
 *  
 */


public abstract class MapObject {
	
	
	/**
	 * unique id of the object  
	 */
	protected UUID   id;
	/**
	 * senderId: source ID of the user who created this object    
	 */
	private int senderId;
	
	/**
	 * display name of the object
	 */
	protected String name;
	
	/**
	 * description of the object, by sender 
	 */
	protected String description;
	
	/**
	 * Always holds alpha 0xFF because every write goes through setColor.
	 */
	private int color;
	
	/**
	 * the position of the object
	 */
	protected LatLng position;
	
	
	protected Port port;
	
	/**
	 * Map Object type
	 */
	protected int type;
	
	/**
	 * Reference to the google marker associated with this object.
	 */
	Marker marker;
	
	
	/**
	 * -1 until setIndex is called.
	 */
	int index;
	
	public MapObject () { 
		index = -1;
		type = 0;
	}
	

	/**
	 * get opaque color value
	 *   
	 * @return the 32 bits unsigned int value corresponding to opaque color of the object
	 */
	public int getOpaqueColor() {
		// Forces full alpha. For example, 0x00336699 becomes 0xFF336699.
		return color | 0xFF000000;
	}
	/**
	 * get description
	 *   
	 * @return the String value describing the object
	 */
	public String getDescription() {
		return description;
	}
	
	
	/**
	 * Get the color value of this object 
	 */
	protected int getColor() {
		return color;
	}
	
	
	/**
	 * get the unique Id 
	 *   
	 * @return the UUID registered with the object
	 */
	public UUID getId() {
		return this.id;
	}
	
	
	/**
	 * get the google map marker 
	 *   
	 * @return the marker associated with the object
	 */
	public Marker getMarker() {
		return this.marker;
	}
	
	
	public int getIndex(){
		return index;
	}
	
	/**
	 * Get the short name of this object 
	 */
	public String getName() {
		return name;
	}
	
	
	public LatLng getPosition() {
		return position;
	}
	
	/**
	 * The senderId is the unique global network ID of the source who has created this object
	 *   
	 * @return the ID of source who has created this obj
	 */
	protected int getSenderId() {
		return senderId;
	}

	/**
	 * get the object type  
	 *   
	 * @return the type of the object as one of the enumerated integer values
	 */
	public int getType() {
		return type;
	}
	
	
	/**
	 * Type codes: 1 pin, 2 path, 3 circle, 4 line, 5 rectangle, 6 polygon. Any other code gives
	 * "Unknown".
	 */
	public String getTypeName(){
		
		String typeName; 
		
		switch (getType()){
			case 1:
				typeName = "PIN";
				break;
			case 2:
				typeName = "PATH";
				break;
			case 3: 
				typeName = "CIRCLE";
				break;
			case 4:
				typeName = "LINE";
				break;
			case 5:
				typeName = "RECT.";
				break;
			case 6:
				typeName = "POLY.";
				break;
			default:
				typeName = "Unknown";
		}
		return typeName;
		
	}
	

	
	/**
	 * Visibility follows the owning port's auto-connect flag. Without a resolved port, the object
	 * is hidden and an error is logged.
	 */
	public boolean isVisible() {
		if (port == null){
			AppLog.error("MAPCOLLAB", "Map Object is invisible because port object cannot be located " );
			return false;
		}

		return port.isAutoConnect();
	}



	public void setDescription(String obj_description) {
		this.description = obj_description;
	}

	/**
	 * The alpha byte is overwritten, so callers cannot set transparency.
	 */
	protected void setColor(int c) {
		this.color = c | 0xFF000000;
	}

	public void setMarker(Marker m) {
		this.marker = m;
		
	}
	
	
	public void setIndex(int value) {
		this.index = value;
	}
	
	public void setName(String obj_name) {
		this.name = obj_name;
	}

	public void setPosition(LatLng latlng) {
		this.position = latlng;
	}

	/**
	 * Set the unique global network ID of the sender who has created 
	 * the object 
	 */
	protected void setSenderId(int senderId) {
		this.senderId = senderId;
		this.port = TalkGroupRegistry.findPort(senderId);
	}

	/**
	 * For an opcode other than 1, 2 or 3, this returns null. A delete carries only the id and no
	 * object body.
	 */
	public Gps.MapMessage toMessage(int map_net_id, int opcode) {
		
		ByteString b = ByteString.copyFrom(Utils.uuidToBytes(id));
		
		Gps.MapMessage msg = null;
		
		// opcode: 1 = new, 2 = update, 3 = delete
		switch (opcode){
		    case 1:
		      msg = Gps.MapMessage.newBuilder().
		        setOpType(Gps.MapOperationType.OP_NEW).
		        setMapNetId(map_net_id).
		        setMapObject(this.toMapObject()).setObjId(b).
		        build();
		      break;
		    
		    case 3: 
		      msg = Gps.MapMessage.newBuilder().
		        setOpType(Gps.MapOperationType.OP_DELETE).
		        setMapNetId(map_net_id).
		        setObjId(b).
		        build();
		      break;
		    case 2:
		    	msg = Gps.MapMessage.newBuilder().
		    	        setOpType(Gps.MapOperationType.OP_UPDATE).
		    	        setMapNetId(map_net_id).
		    	        setMapObject(this.toMapObject()).setObjId(b)		    	        
		    	        .build();
		    	 break;
		    default:
		    	break;
		}
		
		return msg;	
	}

	
	@Override
	public String toString(){
		return String.format(Locale.US, "%s\n%s", name, description);
	}
	
	/**
	 * Each subclass wraps its own proto in a MapObject and sets the matching type code.
	 */
	public abstract Gps.MapObject toMapObject();


}
