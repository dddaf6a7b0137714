package com.esri.core.symbol.advanced;

import com.esri.core.geometry.Point;

import java.util.List;
import java.util.Map;

/**
 * Helper methods that are used in the creation of well formed messages.
 * 
 * MESSAGE_2525C_CONTROL_POINTS_PROPERTY_NAME property is a string with point
 * coordinates separated with ";", each point written as "x,y".
 * Example, "10,10;12,10"
 * 
 * MESSAGE_ACTION_PROPERTY_NAME property takes one of the
 * MESSAGE_ACTION_VALUE_* values.
 */
public class MessageHelper {
	/**
	 * The message ID property name.
	 */
	public static final String MESSAGE_ID_PROPERTY_NAME = "_ID";

	/**
	 * The Control point names property name.
	 */
	public static final String MESSAGE_2525C_CONTROL_POINTS_PROPERTY_NAME = "_Control_Points";
	/**
	 * The action property name.
	 */
	public static final String MESSAGE_ACTION_PROPERTY_NAME = "_Action";
	/**
	 * Values for MESSAGE_ACTION_PROPERTY_NAME. Highlight maps to "select" and unhighlight to
	 * "un-select".
	 */
	public static final String MESSAGE_ACTION_VALUE_HIGHLIGHT = "select";
	public static final String MESSAGE_ACTION_VALUE_REMOVE = "remove";
	public static final String MESSAGE_ACTION_VALUE_UNHIGHLIGHT = "un-select";
	public static final String MESSAGE_ACTION_VALUE_UPDATE = "update";
	/**
	 * The Symbology type property name.
	 */
	public static final String MESSAGE_TYPE_PROPERTY_NAME = "_Type";

	/**
	 * The WKID of the spatial reference of the control points.
	 */
	public static final String MESSAGE_WKID_PROPERTY_NAME = "_WKID";
	/**
	 * The WKT property name.
	 */
	public static final String MESSAGE_WKT_PROPERTY_NAME = "_WKT";

	/**
	 * Creates the base message.
	 *
	 * @param id
	 *            the message ID
	 * @param messageType
	 *            the message type
	 * @return the message
	 */
	private static Message createBaseMessage(String id, String messageType) {
		// Message stores the ID under "_id". Because keys compare ignoring case, this is the same
		// entry as MESSAGE_ID_PROPERTY_NAME ("_ID").
		final Message msg = new Message();
		// The message ID is mandatory
		msg.setID(id);
		// The symbol type is optional
		if (messageType != null) {
			// When messageType is null, no "_Type" entry is added at all, not even one with a null
			// value.
			msg.setProperty(MESSAGE_TYPE_PROPERTY_NAME, messageType);
		}
		return msg;
	}

	/**
	 * Creates a message for 2525C highlight message action.
	 *
	 * @param id
	 *            the message ID
	 * @param messageType
	 *            the message type
	 * @param shouldHighlight
	 *            indicates if we ask for highlight
	 * @return the message
	 */
	public static Message create2525CHighlightMessage(String id,
			String messageType, boolean shouldHighlight) {
		final Message msg = createBaseMessage(id, messageType);
		if (shouldHighlight) {
			msg.setProperty(MESSAGE_ACTION_PROPERTY_NAME,
					MESSAGE_ACTION_VALUE_HIGHLIGHT);
		} else {
			msg.setProperty(MESSAGE_ACTION_PROPERTY_NAME,
					MESSAGE_ACTION_VALUE_UNHIGHLIGHT);
		}
		return msg;
	}

	/**
	 * Creates a message for 2525C remove message action.
	 *
	 * @param id
	 *            the message ID
	 * @param messageType
	 *            the message type
	 * @return the message
	 */
	public static Message create2525CRemoveMessage(String id,
			String messageType) {
		final Message msg = createBaseMessage(id, messageType);
		msg.setProperty(MESSAGE_ACTION_PROPERTY_NAME,
				MESSAGE_ACTION_VALUE_REMOVE);
		return msg;
	}

	/**
	 * Create a message for 2525C update message action.
	 *
	 * @param id
	 *            the message ID
	 * @param messageType
	 *            the message type
	 * @param points
	 *            the control points
	 * @param properties
	 *            the properties of the message
	 * @return the message
	 */
	public static Message create2525CUpdateMessage(String id,
			String messageType, List<Point> points,
			Map<String, Object> properties) {
		final Message msg = createBaseMessage(id, messageType);
		msg.setProperty(MESSAGE_ACTION_PROPERTY_NAME,
				MESSAGE_ACTION_VALUE_UPDATE);

		// Builds "x,y" pairs joined by ";" with no trailing separator. Two points give
		// "x1,y1;x2,y2", and an empty list gives "". points must not be null.
		StringBuilder sb = new StringBuilder();
		int k = 0;
		for (final Point p : points) {
			sb.append(p.getX());
			sb.append(",");
			sb.append(p.getY());
			if (k < points.size() - 1) {
				sb.append(";");
			}
			k++;
		}
		msg.setProperty(MESSAGE_2525C_CONTROL_POINTS_PROPERTY_NAME,
				sb.toString());
		// Caller properties are added last, so a key matching "_Action", "_Control_Points",
		// "_Type" or the ID (ignoring case) overwrites what was set above. properties must not be
		// null.
		msg.addProperties(properties);
		return msg;
	}

	/**
	 * Create a message that updates a single property. No message type
	 * and no action are set.
	 *
	 * @param id
	 *            the message ID
	 * @param name
	 *            the key of the property being updated
	 * @param value
	 *            the value of the property being updated
	 * @return the message
	 */
	public static Message create2525CUpdateMessage(String id, String name,
			Object value) {
		final Message msg = createBaseMessage(id, null);
		// A null name throws NullPointerException from the case-insensitive key comparison.
		msg.setProperty(name, value);
		return msg;
	}

	/**
	 * Create a message that updates the given properties. No message type
	 * and no action are set.
	 *
	 * @param id
	 *            the message ID
	 * @param properties
	 *            key-value pairs to be added to the properties of the message
	 * @return the message
	 */
	public static Message create2525CUpdateMessage(String id,
			Map<String, Object> properties) {
		final Message msg = createBaseMessage(id, null);
		msg.addProperties(properties);
		return msg;
	}

	/**
	 * Create a message for 2525C update message action.
	 *
	 * @param id
	 *            the message ID
	 * @param messageType
	 *            the message type
	 * @param points
	 *            the control points
	 * @param properties
	 *            the properties of the message
	 * @param wkid
	 *            spatial reference of the given control points
	 * @return the message, with "_WKID" = wkid
	 */
	public static Message create2525CUpdateMessage(String id,
			String messageType, List<Point> points,
			Map<String, Object> properties, int wkid) {
		final Message msg = create2525CUpdateMessage(id, messageType, points,
				properties);
		// Set after the caller's properties, so this wkid overrides any "_WKID" in them.
		msg.setProperty(MESSAGE_WKID_PROPERTY_NAME, new Integer(wkid));
		return msg;
	}

	/**
	 * Create a message for 2525C update message action.
	 *
	 * @param id
	 *            the message ID
	 * @param messageType
	 *            the message type
	 * @param points
	 *            the control points
	 * @param properties
	 *            the properties of the message
	 * @param wkid
	 *            spatial reference of the given control points, as text
	 * @return the message, with "_WKID" = wkid
	 */
	public static Message create2525CUpdateMessage(String id,
			String messageType, List<Point> points,
			Map<String, Object> properties, String wkid) {
		final Message msg = create2525CUpdateMessage(id, messageType, points,
				properties);
		// Stored as text rather than as an Integer, unlike the int overload.
		msg.setProperty(MESSAGE_WKID_PROPERTY_NAME, wkid);
		return msg;
	}
}
