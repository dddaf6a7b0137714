package com.esri.core.map.ogc.kml;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.internal.util.GeometryJsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import java.io.IOException;

/**
 * 
 * KML is an XML language focused on geographic visualization, including
 * annotation of maps and images. Geographic visualization includes not only
 * the presentation of graphical data on the globe, but also the ability to
 * control the user's screen, or earth view, to present additional
 * information. It is an OGC implementation specification.
 * <p>
 * KmlNode is the basestructure of a presentation element in a KML document. It
 * can be a placemark, a point, a polygon or even a set of data as kmlFolder or
 * kmlDocument.
 * <p>
 * Its hierarchical structure allows to apply an action to a set of points at
 * the same time or to make several ones (more complex as rotation or scaling
 * for example).
 * 
 */
public class KmlNode {

	/**
	 * Enumeration of ways that a Kml list item can be checked.
	 *
	 */
	public enum ListItemType {
		CHECK("check"), RADIO_FOLDER("radioFolder"), CHECK_OFF_ONLY(
				"checkOffOnly"), CHECK_HIDE_CHILDREN("checkHideChildren");

		private String value;

		ListItemType(String type) {
			value = type;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * Enumeration of graphic types
	 *
	 */
	public enum GraphicType {
		NONE("none"), POINT("point"), POLYLINE("polyline"), POLYGON("polygon"), EXTRUDED_POINT(
				"extruded_point"), EXTRUDED_POLYLINE("extruded_polyline"), EXTRUDED_POLYGON(
				"extruded_polygon"), MODEL("model"), MIXED("mixed");

		private String value;

		GraphicType(String type) {
			value = type;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * Enumeration of KML types.
	 * 
	 */
	public enum Type {
		UNKNOWN("Unknown"), DOCUMENT("Document"), FOLDER("Folder"), NETWORKLINK(
				"Networklink"), PLACEMARK("Placemark"), PHOTOOVERLAY(
				"PhotoOverlay"), GROUNDOVERLAY("GroundOverlay"), SCREENOVERLAY(
				"ScreenOverlay"), TOUR("Tour");

		private String value;

		Type(String type) {
			value = type;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * KMLBalloonStyle defines how the content of a KML ballon is displayed
	 */
	public class BalloonStyle {
		/**
		 * Retrieve the balloon background color
		 * 
		 * @return 32 bits packed ARGB color value
		 */
		public int getBackgroundColor() {
			return mPopupColor;
		}

		/**
		 * Retrieve the balloon text
		 * 
		 * @return HTML formatted text.
		 */
		public String getFormattedText() {
			return mBalloon_popup;
		}
	}

	/**
	 * KmlNodeIcon is a NodeIcon describe the shape of a obj as a placemark for
	 * a kml node
	 * 
	 */
	public class NodeIcon {
		/**
		 * Icon size taken from the native metadata. mData holds Width*Height pixels, e.g. 16x16
		 * gives 256 ints.
		 */
		int Width;
		int Height;
		int[] mData;
		boolean mIsSingleIcon = false;

		public int[] getData() {
			return mData;
		}

		public int getHeight() {
			return Height;
		}

		public int getWidth() {
			return Width;
		}

		@Override
		public String toString() {
			return "NodeIcon [Width=" + Width + ",Height=" + Height + "]";
		}

	}

	private boolean mVisible;
	private String mName;
	private boolean mHighlight;
	private String mBalloon_popup;
	private Envelope mProjectedExtent;
	private Envelope mNativeEnvelope;
	/**
	 * Handle into the native KML table. 0 means the node has no native backing, and the native
	 * calls are guarded on it.
	 */
	private long mNodeHandler;
	private long mId;
	private Type mType;
	private GraphicType mGraphicType;
	private boolean mHasChildNode;
	private NodeIcon mNodeIcon;
	private int mChildNodeCount;
	private boolean checkOffOnly;
	private boolean radioFolder;
	private boolean checkHideChildren;

	private boolean mIsPartialVisibility;

	private int mPopupColor;

	private BalloonStyle mBalloonStyle;

	private int mColor;

	/**
	 * Instantiates a new kml node.
	 */
	public KmlNode() {
		this.checkHideChildren = false;
		this.checkOffOnly = false;
		this.radioFolder = false;

		this.mIsPartialVisibility = false;

		this.mPopupColor = 0;
		this.mColor = 0;
		// An inner-class instance that reads this node's fields, so it reflects later changes to
		// them.
		this.mBalloonStyle = new BalloonStyle();
	}

	public static KmlNode fromJson(JsonParser parser) throws IOException {
		if (parser.getCurrentToken() != JsonToken.START_OBJECT)
			return null;

		KmlNode result = new KmlNode();

		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String name = parser.getCurrentName();
			parser.nextToken();
			if ("handler".equals(name)) {
				result.mNodeHandler = parser.getLongValue();
			} else if ("id".equals(name)) {
				result.mId = parser.getLongValue();
			} else if ("name".equals(name)) {
				result.mName = parser.getText();
			} else if ("popup".equals(name)) {
				result.mBalloon_popup = parser.getText();
			} else if ("visible".equals(name)) {
				// The boolean flags arrive as integers, and any nonzero value counts as true.
				result.mVisible = parser.getIntValue() != 0;
			} else if ("highlight".equals(name)) {
				result.mHighlight = parser.getIntValue() != 0;
			} else if ("radioFolder".equals(name)) {
				result.radioFolder = parser.getIntValue() != 0;
			} else if ("checkOffOnly".equals(name)) {
				result.checkOffOnly = parser.getIntValue() != 0;
			} else if ("checkHideChildren".equals(name)) {
				result.checkHideChildren = parser.getIntValue() != 0;
			} else if ("partialVisibility".equals(name)) {
				result.mIsPartialVisibility = parser.getIntValue() != 0;
			} else if ("nodeColor".equals(name)) {
				// Colors arrive in ABGR byte order and are stored as ARGB.
				result.mColor = toArgbColor(parser.getIntValue());
			} else if ("popupColor".equals(name)) {
				result.mPopupColor = toArgbColor(parser.getIntValue());
			} else if ("childCount".equals(name)) {
				result.mChildNodeCount = parser.getIntValue();
				// Whether the node has children comes only from childCount. A missing key means no
				// children.
				result.mHasChildNode = result.mChildNodeCount > 0;
			} else if ("type".equals(name)) {
				// The JSON text is uppercased and matched against constant names, not the value
				// strings, so "Placemark" maps to PLACEMARK. An unmatched name throws
				// IllegalArgumentException.
				result.mType = Type.valueOf((parser.getText()).toUpperCase());
			} else if ("graphicType".equals(name)) {
				result.mGraphicType = GraphicType.valueOf((parser.getText())
						.toUpperCase());
			} else {
				parser.skipChildren();
			}
		}

		return result;
	}

	/**
	 * Get the BalloonStyle for the kml node.
	 * 
	 * @return KMLBalloonStyle object
	 */
	public BalloonStyle getBalloonStyle() {
		return mBalloonStyle;
	}

	/**
	 * Retrieve the center point of the node.
	 * 
	 * @return The center point of the node.
	 */
	public Point getCenter() {
		// The projected extent is fetched once and cached, and getExtent shares the same cache. If
		// the native call does not return exactly four values, nothing is cached and the next call
		// asks again.
		if (mProjectedExtent == null) {
			double[] extentData = nativeGetProjectedExtent(mNodeHandler);
			if (extentData != null && extentData.length == 4)
				mProjectedExtent = new Envelope(extentData[0], extentData[1],
						extentData[2], extentData[3]);
		}
		if (mProjectedExtent != null)
			return mProjectedExtent.getCenter();
		return null;
	}

	/**
	 * Retrieve the child nodes of this KmlNode. This method will return an
	 * empty list when the KmlNode does not have any children.
	 * 
	 * @return list of KmlNode objects, empty if no children exist.
	 */
	public List<KmlNode> getChildNodes() {
		// Children are parsed from native JSON on every call and are never cached.
		if (mNodeHandler != 0 && hasChildNode())
			return loadChildNodes();
		return Collections.emptyList();
	}

	/**
	 * Retrieve the count of child nodes.
	 * 
	 * @return integer, 0 if no children.
	 * 
	 */
	public int getChildNodesCount() {
		return mChildNodeCount;
	}

	/**
	 * Retrieve the color of the node.
	 * 
	 * @return 32 bits packed ARGB color value
	 */
	public int getColor() {
		return mColor;
	}

	/**
	 * Method to query the default extent of the kml node.
	 * 
	 * @return The default extent of the kml node. This value will be in the
	 *         default Spatial Reference of the Kml.
	 * 
	 */
	public Envelope getDefaultExtent() {
		// Cached after the first successful fetch. Without four native values this returns null
		// and retries next time.
		if (mNativeEnvelope == null) {
			double[] extentData = nativeGetDefaultExtent(mNodeHandler);
			if (extentData != null && extentData.length == 4)
				mNativeEnvelope = new Envelope(extentData[0], extentData[1],
						extentData[2], extentData[3]);
		}
		return mNativeEnvelope;
	}

	/**
	 * Method to query the extent of the kml node.
	 * 
	 * @return The extent of the kml node. This value will be in the
	 *         Spatial Reference of the Projected view
	 * 
	 */
	public Envelope getExtent() {
		if (mProjectedExtent == null) {
			double[] extentData = nativeGetProjectedExtent(mNodeHandler);
			if (extentData != null && extentData.length == 4)
				mProjectedExtent = new Envelope(extentData[0], extentData[1],
						extentData[2], extentData[3]);
		}
		return mProjectedExtent;
	}

	/**
	 * 
	 * @return The type of Graphic of this kml node.
	 * 
	 */
	public GraphicType getGraphicType() {
		return mGraphicType;
	}

	/**
	 * Method to get the internal handler.
	 * 
	 * @return Internal number identifying the kml node in the Kml table
	 * 
	 */
	public long getHandle() {
		return mNodeHandler;
	}

	/**
	 * Method to obtain the node icon
	 * 
	 * @return Icon of the node. It may return NULL if no icon are associated
	 *         to the node
	 * 
	 */
	public NodeIcon getIcon() {
		if (mNodeIcon == null) {
			// The icon is cached before its metadata is checked, and dropped again when there is
			// no metadata or it lacks three fields, so every call then returns null.
			mNodeIcon = new NodeIcon();
			String metadata = nativeGetIconMetaData(mNodeHandler);
			if (metadata != null) {
				// Metadata must have exactly three comma-separated fields, the first two being
				// width and height. Non-numeric fields throw NumberFormatException.
				String[] iconMetaData = metadata.split(",");
				if (iconMetaData != null && iconMetaData.length == 3) {
					mNodeIcon.Width = Integer.valueOf(iconMetaData[0]);
					mNodeIcon.Height = Integer.valueOf(iconMetaData[1]);
					mNodeIcon.mIsSingleIcon = Integer
							.valueOf(iconMetaData[2]) == 1;
					mNodeIcon.mData = nativeGetIconData(mNodeHandler);
					// Converts the pixels in place, so mData must hold at least Width*Height
					// entries.
					for (int i = 0; i < mNodeIcon.Width * mNodeIcon.Height; i++) {
						// icon pixels come in ABGR format,
						// we need to convert them to ARGB
						int argb = mNodeIcon.mData[i];
						mNodeIcon.mData[i] = toArgbColor(argb);
					}
				} else
					mNodeIcon = null;
			} else
				mNodeIcon = null;
		}
		return mNodeIcon;
	}

	/**
	 * Method to query unique ID for this kml node.
	 * 
	 * @return Unique ID of the kml node.
	 * 
	 */
	public long getId() {
		return mId;
	}

	/**
	 * Retrieve the list item type of the node.
	 * 
	 * @return A list item type of the node.
	 * 
	 */
	public ListItemType getListItemType() {
		// Precedence when several flags are set: checkOffOnly, then radioFolder, then
		// checkHideChildren. With no flag set the result is CHECK.
		if (checkOffOnly)
			return ListItemType.CHECK_OFF_ONLY;
		if (radioFolder)
			return ListItemType.RADIO_FOLDER;
		if (checkHideChildren)
			return ListItemType.CHECK_HIDE_CHILDREN;
		return ListItemType.CHECK;

	}

	/**
	 * Retrieve the name of the node.
	 * 
	 * @return The name of the node.
	 * 
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Method to retrieve the type of a node.
	 * 
	 * @return Type of the node.
	 * 
	 */
	public Type getType() {
		return mType;
	}

	/**
	 * Method to know if the kml node has or can have some child nodes.
	 * 
	 * @return True if the node may have childs.
	 * 
	 */
	public boolean hasChildNode() {
		return mHasChildNode;
	}

	/**
	 * Method to know if the node is partially visible.
	 * 
	 * @return True if the node is partially visible.
	 * 
	 */
	public boolean isPartiallyVisible() {
		return mIsPartialVisibility;
	}

	/**
	 * Method to know if the kml node is selected.
	 * 
	 * @return True if the node is highlighted.
	 * 
	 */
	public boolean isSelected() {
		// check if an update is needed
		if (mNodeHandler != 0)
			mHighlight = nativeIsHighlight(mNodeHandler);
		return mHighlight;
	}

	/**
	 * Method to know if the node is visible.
	 * 
	 * @return True if the node is visible.
	 * 
	 */
	public boolean isVisible() {
		return mVisible;
	}

	/**
	 * Method to toggle the visibility of the kml node.
	 * 
	 * @param visible
	 *            True to set to visible, False otherwise.
	 * 
	 */
	public void setVisible(boolean visible) {
		mVisible = visible;

		// The local flag always changes, but the native node is updated only when a handle exists.
		if (mNodeHandler != 0)
			nativeSetNodeVisibility(mNodeHandler, visible);
	}

	@Override
	public String toString() {
		return "KmlNode [mVisible=" + mVisible + ", mName=" + mName
				+ ", mHighlight=" + mHighlight + ", mBalloon_popup="
				+ mBalloon_popup + ", mProjectedExtent=" + mProjectedExtent
				+ ", mNativeEnvelope=" + mNativeEnvelope + ", mNodeHandler="
				+ mNodeHandler + ", mType=" + mType + ", mGraphicType="
				+ mGraphicType + ", mHasChildNode=" + mHasChildNode
				+ ", mNodeIcon=" + mNodeIcon + ", mChildNodeCount="
				+ mChildNodeCount + ", mIsPartialVisibility="
				+ mIsPartialVisibility + ", mPopupColor=" + mPopupColor
				+ ", mBalloonStyle=" + mBalloonStyle + "]";
	}

	private static final int packArgb(int a, int r, int g, int b) {
		// An alpha of 128 or more makes the result a negative int, which is the normal packed ARGB
		// form.
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	private static final int toArgbColor(int abgr) {
		// Swaps the red and blue bytes and keeps alpha and green. For example, 0x80FF0000 becomes
		// 0x800000FF. The & 0xFF masks undo sign extension from >>.
		int b = (abgr >> 16) & 0xFF;
		int g = (abgr >> 8) & 0xFF;
		int r = abgr & 0xFF;
		int a = (abgr >> 24) & 0xFF;
		return packArgb(a, r, g, b);
	}

	private native String nativeGetChildNodes(long handler);

	private native double[] nativeGetDefaultExtent(long nodeHandler);

	private native int[] nativeGetIconData(long nodeHandler);

	private native String nativeGetIconMetaData(long nodeHandler);

	private native double[] nativeGetProjectedExtent(long nodeHandler);

	private native boolean nativeIsHighlight(long nodeHandler);

	private native void nativeSetNodeVisibility(long nodeHandler,
			boolean toggleState);

	private List<KmlNode> loadChildNodes() {
		if (mNodeHandler != 0) {
			String childrenJson = nativeGetChildNodes(mNodeHandler);
			try {
				return parseNodes(childrenJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return Collections.emptyList();
	}

	private static List<KmlNode> parseNodes(String json)
			throws IOException {

		JsonParser jr = null;
		try {
			jr = GeometryJsonUtils.createParser(json);
			jr.nextToken();

			// Only a top-level JSON array is accepted. Anything else gives an empty list.
			if (JsonToken.START_ARRAY == jr.getCurrentToken()) {
				List<KmlNode> nodeList = new ArrayList<KmlNode>();
				while (jr.nextToken() != JsonToken.END_ARRAY) {
					KmlNode node = fromJson(jr);
					// Elements that are not objects make fromJson return null, and they are
					// dropped.
					if (node != null)
						nodeList.add(node);
				}

				return nodeList;
			}

			return Collections.emptyList();
		} finally {
			// The parser is closed even when parsing throws.
			if (jr != null)
				jr.close();
		}
	}
}
