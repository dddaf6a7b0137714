/*
 * An axis-aligned rectangle of type 5 (RECT.), spanned by the fixed first point and a dragged
 * opposite corner. It is stored as a closed five-point polyline.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class RectangleObject extends PolylineObject {
	LatLng corner;

	public RectangleObject(LatLng firstPoint, String name, String desc, int color) {
		super(firstPoint, name, desc, color);
		this.type = 5;
		this.points = new ArrayList<LatLng>(5);
		this.points.add(firstPoint);
	}

	/**
	 * This rebuilds the ring in order: start, same latitude at the corner's longitude, corner, the
	 * corner's latitude at the start's longitude, then start again. For position (10,20) and
	 * corner (12,25) it gives (10,20), (10,25), (12,25), (12,20), (10,20).
	 */
	public void setCorner(LatLng corner) {
		this.corner = corner;
		this.points.clear();
		LatLng corner1 = new LatLng(this.corner.latitude, this.position.longitude);
		LatLng corner2 = new LatLng(this.position.latitude, this.corner.longitude);
		this.points.add(this.position);
		this.points.add(corner2);
		this.points.add(this.corner);
		this.points.add(corner1);
		this.points.add(this.position);

	}




}
