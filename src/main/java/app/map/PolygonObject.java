/*
 * A closed shape built as a polyline of type 6 (POLY.). Points are added with addPoint, and
 * closePath then closes the ring.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class PolygonObject extends PolylineObject {
	
	public PolygonObject(LatLng firstPoint, String name, String desc, int color) {
		super(firstPoint, name, desc, color);
		this.type = 6;
		// This replaces the parent's list with a fresh one that holds only the first point.
		this.points = new ArrayList<LatLng>(10);
		this.points.add(firstPoint);
	}

	/**
	 * Appends a copy of the first point so the drawn line returns to its start. It returns false
	 * only when there are no points. Each call appends once more.
	 */
	public boolean closePath() {
		if (this.points.size() > 0)
		{
			this.points.add(this.points.get(0));
			return true;
		}
		return false;
	}


}
