/*
 * A free-drawn path of type 2 made of an ordered list of points. It also serves as the base for
 * the line, rectangle and polygon types, which reshape points but share the same serialization as
 * a Gps.MapPath and the same drawing as a polyline. position is always the first point.
 */
package app.map;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.protobuf.ByteString;
import com.cyrevia.gps.Gps;
import com.cyrevia.rioslite.R;

import app.settings.Port;
import app.settings.Utils;

import java.util.ArrayList;
import java.util.UUID;

public class PolylineObject extends MapObject {
	Polyline polyline;
	ArrayList<LatLng> points;

	/**
	 * Sets nothing. Subclasses using this constructor must fill in id, sender and points
	 * themselves.
	 */
	public PolylineObject() {
	}

	public PolylineObject(LatLng firstPoint, String name, String desc, int color) {
		super();
		this.type = 2;

		this.position = firstPoint;
		id = UUID.randomUUID();
		setSenderId(Port.selectedPortId);
		this.name = name;
		this.description = desc;
		// Initial capacity 50 only presizes the list. Paths can grow beyond it through addPoint.
		points = new ArrayList<LatLng>(50);
		points.add(firstPoint);
		this.setColor(color);
	}
	
	/**
	 * The type is passed in because every path-like type arrives as a MapPath, so the caller picks
	 * 2, 4, 5 or 6 from the wrapper's objType.
	 */
	public PolylineObject(Gps.MapPath p, int type) {
		super();
		this.type = type;
		id = Utils.bytesToUuid(p.getObjId().toByteArray());
		setSenderId(p.getSenderId());
		this.name = p.getName();
		this.description = p.getDescription();
		points = new ArrayList<LatLng>(p.getPathList().size());
		for (Gps.Location l : p.getPathList()){
			points.add(new LatLng(l.getLatitude(), l.getLongitude()));
		}
		this.setColor(p.getColor());
		// position is taken from the first received point, which requires the path list to be
		// non-empty.
		this.position = points.get(0);
	}
	

	/**
	 * Every vertex is sent with timestamp 0. The wire width is fixed at 3, while toPolylineOptions
	 * draws with width 4.
	 */
	protected Gps.MapPath toProto() {
		ByteString b = ByteString.copyFrom(Utils.uuidToBytes(id));
		ArrayList<Gps.Location> list = new ArrayList<Gps.Location>(points.size());
		for (int i = 0; i < points.size(); i++) {
			LatLng point = points.get(i);
			list.add(Gps.Location.newBuilder().
					setLongitude(point.longitude).setLatitude(point.latitude).setTimestamp(0).build());
		}

		return Gps.MapPath.newBuilder().setObjId(b).setSenderId(getSenderId()).
				setName(this.name).setDescription(this.description).
				addAllPath(list).setColor(this.getColor()).setWidth(3).build();
				
	}

	/**
	 * The current points are copied into the options, so later addPoint calls need a redraw to
	 * show.
	 */
	public PolylineOptions toPolylineOptions() {
		PolylineOptions opt = new PolylineOptions().addAll(points).color(getColor()).visible(isVisible())
				.width(4);
		return opt;
	}

	@Override
	public Gps.MapObject toMapObject() {

		ByteString b = ByteString.copyFrom(Utils.uuidToBytes(id));

		Gps.MapPath path = this.toProto();

		Gps.MapObject.Builder builtMapObj = Gps.MapObject.newBuilder().setMapPath(path).setObjType(getType());
				

		return builtMapObj.build();
	}

	public void addPoint(LatLng currentPos) {
		points.add(currentPos);
	}

	public MarkerOptions toMarkerOptions(LatLng latLng) {

		return new MarkerOptions().position(latLng).title(this.name)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.bluepen)).draggable(true)
				.snippet(this.description);

	}

	/**
	 * Returns the live list, so callers that modify it change the serialized path.
	 */
	public ArrayList<LatLng> getPoints() {
		return points;
	}

	public Polyline getPolyline() {
		return polyline;
	}

	public void setPolyline(Polyline polyline) {
		this.polyline = polyline;
	}




}
