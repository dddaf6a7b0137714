package com.esri.core.tasks.na;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.Graphic;

import java.util.Date;
import java.util.Map;

/** The stop graphic is a specialized graphic that provides easy access to
 * attributes needed by NA tasks. */
public class StopGraphic extends Graphic {
	private static final long serialVersionUID = 1L;

	/** Creates a graphic with a particular geometry.
	 * 
	 * @param geo a geometry object. */
	public StopGraphic(Geometry geo) {
		super(geo, null);
	}

	/** Creates a graphic with a particular geometry and attributes.
	 * 
	 * @param geo a geometry object.
	 * @param attributes the attribute properties as an unordered key-value
	 *            pairs. */
	public StopGraphic(Geometry geo, Map<String, Object> attributes) {
		super(geo, null, attributes);
	}

	/** Creates a graphic with attributes from another graphic.
	 * 
	 * @param graphic a graphic object to copy data from. */
	public StopGraphic(Graphic graphic) {
		// A null graphic gives a stop with null geometry and null attributes instead of throwing
		// here.
		this(graphic == null ? null : graphic.getGeometry(), graphic == null ? null : graphic.getAttributes());
	}

	/** Gets the impedance cost attribute of a NA stop.
	 * 
	 * @param name attribute name.
	 * @return the impedance cost attribute associated with the stop. */
	public double getAddedCost(String name) {
		// The cost is keyed by "Attr_" plus the attribute name; for example, "Time" is stored
		// under "Attr_Time". A missing key reads as 0. The stored value must be a Double, which
		// setAddedCost guarantees through autoboxing.
		String property = "Attr_" + name;
		Double value = (Double) attributes.get(property);
		return value == null ? 0 : value;
	}

	/** Gets the stop name attribute.
	 * 
	 * @return the stop name attribute. */
	public String getName() {
		return (String) attributes.get("Name");
	}

	/** Gets the route name attribute.
	 * 
	 * @return the route name attribute. */
	public String getRouteName() {
		return (String) attributes.get("RouteName");
	}

	/** Gets the stop sequence attribute.
	 * 
	 * @return the stop sequence attribute. */
	public int getSequence() {
		// A missing Sequence reads as 0. setSequence removes the key for 0 or less, so 0 here
		// means unset.
		Integer value = (Integer) attributes.get("Sequence");
		return value == null ? 0 : value;
	}

	/** Gets the window end attribute.
	 * 
	 * @return the window end attribute. */
	public Date getTimeWindowEnd() {
		// Times are stored as epoch milliseconds in a Long. A missing key gives null, not the
		// epoch.
		Long value = (Long) attributes.get("TimeWindowEnd");
		return value == null ? null : new Date(value);
	}

	/** Gets the window start attribute.
	 * 
	 * @return the window start attribute. */
	public Date getTimeWindowStart() {
		Long value = (Long) attributes.get("TimeWindowStart");
		return value == null ? null : new Date(value);
	}

	/** Sets the impedance cost attribute of a NA stop.
	 * 
	 * @param name attribute name.
	 * @param value the attribute value to set the cost to. */
	public void setAddedCost(String name, double value) {
		// A null or empty name is ignored. No key is written and no existing key is removed.
		if (name != null && !name.isEmpty()) {
			String property = "Attr_" + name;
			attributes.put(property, value);
		}
	}

	/** Sets the stop name attribute.
	 * 
	 * @param name attribute name. */
	public void setName(String name) {
		// A null or empty name removes the attribute, so getName then returns null.
		if (name != null && name.length() > 0)
			attributes.put("Name", name);
		else if (attributes.containsKey("Name"))
			attributes.remove("Name");
	}

	/** Sets the route name attribute.
	 * 
	 * @param name the attribute value to set. */
	public void setRouteName(String name) {
		if (name != null && name.length() > 0)
			attributes.put("RouteName", name);
		else if (attributes.containsKey("RouteName"))
			attributes.remove("RouteName");
	}

	/** Sets the stop sequence attribute.
	 * 
	 * @param index the integer value to set. */
	public void setSequence(int index) {
		// Only positive sequence values are stored. Zero or a negative value clears the attribute.
		if (index > 0)
			attributes.put("Sequence", index);
		else if (attributes.containsKey("Sequence"))
			attributes.remove("Sequence");
	}

	/** Sets the window end attribute.
	 * 
	 * @param time the time value to set as a <code>java.util.Date</code> value. */
	public void setTimeWindowEnd(Date time) {
		// A time at or before the epoch (0 ms or less) clears the attribute instead of storing it.
		// Example: new Date(0) removes TimeWindowEnd.
		if (time.getTime() > 0)
			attributes.put("TimeWindowEnd", time.getTime());
		else if (attributes.containsKey("TimeWindowEnd"))
			attributes.remove("TimeWindowEnd");
	}

	/** Sets the window start attribute.
	 * 
	 * @param time the time value to set as a <code>java.util.Date</code> value. */
	public void setTimeWindowStart(Date time) {
		// This follows the same rule as setTimeWindowEnd: only times after the epoch are kept.
		if (time.getTime() > 0)
			attributes.put("TimeWindowStart", time.getTime());
		else if (attributes.containsKey("TimeWindowStart"))
			attributes.remove("TimeWindowStart");
	}
}
