package com.esri.core.tasks.geocode;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

/**
 * Shared base for geocode results. Equality and hash use location only, so results that differ
 * only in spatial reference compare equal here.
 */
class LocatorResult {
	Point location;
	SpatialReference spatialreference;


	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing getClass keeps instances of different subclasses from ever being equal.
		if (getClass() != obj.getClass()) {
			return false;
		}
		LocatorResult other = (LocatorResult) obj;
		if (location == null) {
			if (other.location != null) {
				return false;
			}
		} else if (!location.equals(other.location)) {
			return false;
		}
		return true;
	}


	/**
	 * Returns the location of this result
	 * @return The location of this result
	 */
	public Point getLocation() {
	    return location;
    }


	/**
	 * Returns the SpatialReference of this result.
	 * 
	 * @return The SpatialReference of this result.
	 */
	public SpatialReference getSpatialreference() {
        return spatialreference;
    }

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		return result;
	}

	/**
	 * Sets the SpatialReference
	 */
	public void setSpatialreference(SpatialReference spatialreference) {
		this.spatialreference = spatialreference;
	}
	


}
