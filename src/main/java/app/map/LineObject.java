/*
 * A two-point path from a fixed start (position) to a movable endPoint. The inherited points list
 * mirrors these two points so PolylineObject can draw the line. toProto sends only the start and
 * the end. Type 4 is LINE.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.protobuf.ByteString;
import com.cyrevia.gps.Gps;

import app.settings.Port;
import app.settings.Utils;

import java.util.ArrayList;
import java.util.UUID;

public class LineObject extends PolylineObject {
	
	public LineObject(LatLng firstPoint, String name, String desc, int color) {
		// The no-argument PolylineObject constructor sets nothing, so every field, including id,
		// sender and points, is initialized here.
		super();
		this.type = 4;

		id = UUID.randomUUID();
		setSenderId(Port.selectedPortId);
		this.name = name;
		this.description = desc;
		this.position = firstPoint;
		// endPoint starts equal to the first point, so toProto works before setEndPoint is ever
		// called, giving a zero-length line.
		endPoint = firstPoint;
		this.setColor(color);

		points = new ArrayList<LatLng>(2);
		points.add(firstPoint);
	}
	
	LatLng endPoint;
	
	@Override
	protected Gps.MapPath toProto() {
		ByteString b = ByteString.copyFrom(Utils.uuidToBytes(id));
		ArrayList<Gps.Location> list = new ArrayList<Gps.Location>(2);
		list.add(Gps.Location.newBuilder().
				setLongitude(this.position.longitude).setLatitude(this.position.latitude).setTimestamp(0).build());
		list.add(Gps.Location.newBuilder().
				setLongitude(this.endPoint.longitude).setLatitude(this.endPoint.latitude).setTimestamp(0).build());

		return Gps.MapPath.newBuilder().setObjId(b).setSenderId(getSenderId()).
				setName(this.name).setDescription(this.description).
				addAllPath(list).setColor(this.getColor()).setWidth(3).build();	
	}

	/**
	 * This rebuilds points to exactly [position, endPoint], so the drawn line always has two
	 * vertices, however often the end is moved.
	 */
	public void setEndPoint(LatLng endPoint) {
		this.endPoint = endPoint;
		this.points.clear();
		this.points.add(this.position);
		this.points.add(this.endPoint);
	}

	@Override
	public Gps.MapObject toMapObject() {

		ByteString b = ByteString.copyFrom(Utils.uuidToBytes(id));

		Gps.MapPath path = this.toProto();

		// getType() returns 4 here, and the payload uses the shared MapPath message.
		Gps.MapObject.Builder builtMapObj = Gps.MapObject.newBuilder().setMapPath(path).setObjType(getType());

		return builtMapObj.build();
	}




}
