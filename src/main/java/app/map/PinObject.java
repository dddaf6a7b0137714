/*
 * A single pin on the map at one position. New pins get a random UUID and the selected port as
 * sender. Pins can also be rebuilt from a received Gps.MapMarker. It serializes to MapMarker
 * inside a MapObject of type 1 and renders as a pin marker whose visibility follows the sender's
 * port.
 */
package app.map;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.protobuf.ByteString;
import com.cyrevia.gps.Gps;
import com.cyrevia.rioslite.R;

import app.settings.Port;
import app.settings.Utils;

import java.util.UUID;

public class PinObject extends MapObject {

	public PinObject(String name, String desc, LatLng position, int color) {
		this.type = 1;
		id = UUID.randomUUID();
		setSenderId(Port.selectedPortId);
		this.name = name;
		this.description = desc;
		this.position = position;
		this.setColor(color);
	}
	
	private Gps.MapMarker toProto() {
		ByteString b = ByteString.copyFrom(Utils.uuidToBytes(id));
		// The MapMarker built here carries no color, and the location timestamp is always 0.
		return Gps.MapMarker.newBuilder().setObjId(b).setSenderId(getSenderId()).
				setName(this.name).setDescription(this.description).
				setLocation(Gps.Location.newBuilder().setLatitude(this.position.latitude).
						setLongitude(this.position.longitude).setTimestamp(0)).build();		
	}

	@Override
	public Gps.MapObject toMapObject() {

		ByteString b = ByteString.copyFrom(Utils.uuidToBytes(id));

		Gps.MapMarker marker = this.toProto();
		
		// Type 1 marks the pin payload on the wrapper.
		Gps.MapObject.Builder builtMapObj = Gps.MapObject.newBuilder().setMapPin(marker).setObjType(1);
				

		return builtMapObj.build();
	}

	public MarkerOptions toMarkerOptions() {

		// Unlike circle and path handles, this marker is not set draggable.
		return new MarkerOptions().position(getPosition()).title(getName()).
				icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_mappin2)).
				snippet(getDescription()).visible(isVisible());

	}

	/**
	 * Color is not read from the message here, so the color field keeps its default of 0.
	 */
	public PinObject(Gps.MapMarker marker) {
		this.type = 1;
		id = Utils.bytesToUuid(marker.getObjId().toByteArray());
		setSenderId(marker.getSenderId());
		this.name = marker.getName();
		this.description = marker.getDescription();
		this.position = new LatLng(marker.getLocation().getLatitude(), marker.getLocation().getLongitude());
	}

}
