/*
 * Represents a circular map area as a center position plus a radius in meters. It converts to a
 * Gps.MapCircle for the network, to CircleOptions for drawing, and to a drag-handle marker, and
 * can be rebuilt from a received MapCircle. The radius can be set directly or measured from the
 * center to a dragged point. buildCirclePoints also gives a closed ring of points for drawing the
 * circle as a path.
 */
package app.map;

import android.location.Location;

import com.esri.core.geometry.Line;
import com.esri.core.geometry.Point;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.protobuf.ByteString;
import com.cyrevia.gps.Gps;
import com.cyrevia.rioslite.R;

import app.settings.Port;
import app.settings.Utils;

import java.util.ArrayList;
import java.util.UUID;

public class CircleObject extends MapObject {

	public CircleObject(String name, String desc, LatLng pos, int radius, int c) {
		// Type 3 is the value getTypeName maps to CIRCLE.
		this.type = 3;
		id = UUID.randomUUID();
		// Setting the sender also looks up its port, and isVisible depends on that port.
		setSenderId(Port.selectedPortId);
		this.name = name;
		this.description = desc;
		this.position = pos;
		this.radius = radius;
		this.setColor(c);

	}

	/**
	 * The drawn circle handed back by the map. It stays null until setCircle is called.
	 */
	Circle circle = null;

	public void setCircle(Circle c) {
		this.circle = c;
	}

	int radius;
	
	/**
	 * Serializes id, sender, name, description, color, radius and center. The location timestamp
	 * is always 0.
	 */
	private Gps.MapCircle toProto() {
		ByteString b = ByteString.copyFrom(Utils.uuidToBytes(id));
		return Gps.MapCircle.newBuilder().setObjId(b).setSenderId(getSenderId()).
				setName(this.name).setDescription(this.description).setColor(this.getColor()).setRadius(this.radius).
				setLocation(Gps.Location.
						newBuilder().setLatitude(this.position.latitude).setLongitude(this.position.longitude).setTimestamp(0)).
				build();		
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Location.distanceBetween writes the ground distance in meters into results[0], which is
	 * rounded to whole meters. For example, 1234.6 m becomes a radius of 1235.
	 */
	public void setRadiusToPoint(LatLng latLng) {
		float[] results = new float[1];
		Location.distanceBetween(this.position.latitude, this.position.longitude,
				latLng.latitude, latLng.longitude, results);
		this.radius = Math.round(results[0]);
	}

	/**
	 * The radius is passed in meters. The stroke is 4 px and always uses the stored opaque color.
	 * Visibility follows the sender port's auto-connect flag.
	 */
	public CircleOptions toCircleOptions() {
		CircleOptions opt = new CircleOptions().center(position).radius(radius)
				.strokeColor(getColor()).strokeWidth(4f).visible(isVisible());
		return opt;
	}

	@Override
	public Gps.MapObject toMapObject() {

		ByteString b = ByteString.copyFrom(Utils.uuidToBytes(id));
 
		Gps.MapCircle cir = this.toProto();
		
		// The object type 3 is also written on the wrapper, so receivers can tell which payload is
		// set.
		Gps.MapObject.Builder builtMapObj = Gps.MapObject.newBuilder().setMapCircle(cir).setObjType(3);
		
		return builtMapObj.build();
		
	}

	public Circle getCircle() {
		return circle;
	}

	/**
	 * The handle marker is draggable and is placed at the given point rather than at the center,
	 * so dragging it can feed setRadiusToPoint.
	 */
	public MarkerOptions toMarkerOptions(LatLng latLng) {

		return new MarkerOptions().position(latLng).title(this.name)
				.draggable(true)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_circle)).snippet(this.description);
	}

	/**
	 * This builds a ring in degree space. It projects one point at a distance of radius meters
	 * from the center, takes the planar degree distance to that point as a single radius, and then
	 * steps around the center. The same degree radius is used for both latitude and longitude.
	 */
	public ArrayList<LatLng> buildCirclePoints(int numOfPoints) {

		ArrayList<LatLng> list = new ArrayList<LatLng>();

		Point desiredFrom = new Point(getPosition().longitude, getPosition().latitude);
		Point desiredTo = null;
		{
			// destination point at distance radius from the center, used to get the radius in degrees
	        double brng = Math.toRadians(30.0);
	        double d = radius;
	        double R = 6371000;
	        double lat1 = Math.toRadians(getPosition().latitude);
	        double lon1 = Math.toRadians(getPosition().longitude); 

	        double lat2 = Math.asin( Math.sin(lat1)*Math.cos(d/R) +
	                Math.cos(lat1)*Math.sin(d/R)*Math.cos(brng));

	        double lon2 = lon1 + Math.atan2(Math.sin(brng)*Math.sin(d/R)*Math.cos(lat1),
	                Math.cos(d/R)-Math.sin(lat1)*Math.sin(lat2));

	        lat2 = Math.toDegrees(lat2);
	        lon2 = Math.toDegrees(lon2);
	        desiredTo = new Point(lon2,lat2);
		}
		
		Line ln = new Line();
		ln.setStart(desiredFrom);
		ln.setEnd(desiredTo);
		// This is the Euclidean length in degrees between the center and the projected point. It
		// mixes the latitude and longitude offsets.
		double length = ln.calculateLength2D();

		double da = (2.0 * Math.PI) / numOfPoints;

		// The loop runs numOfPoints+1 times, so the last angle is 2π and repeats the first point,
		// which closes the ring. For numOfPoints = 4 it gives 5 points at 0°, 90°, 180°, 270° and
		// 360°.
		for (int i = 0; i <= numOfPoints; i++) {
			double a = i * da;
			double x = getPosition().longitude + Math.cos(a) * length;
			double y = getPosition().latitude + Math.sin(a) * length;
			LatLng ptGraphic = new LatLng(y, x);
			list.add(ptGraphic);
		}

		return list;
	}

	

	public int getRadius() {
		return radius;
	}

	/**
	 * Rebuilds a circle received from the network. It keeps the sender's UUID and sender id, and
	 * the sender id again resolves the port used for visibility.
	 */
	public CircleObject(Gps.MapCircle c) {
		this.type = 3;
		id = Utils.bytesToUuid(c.getObjId().toByteArray());
		setSenderId(c.getSenderId());
		this.name = c.getName();
		this.description = c.getDescription();
		this.position = new LatLng(c.getLocation().getLatitude(), c.getLocation().getLongitude());
		this.radius = c.getRadius();
		this.setColor(c.getColor());
	}

}
