/*
 * Builds a WMTS tile matrix set from SAX-style events or from a cache's TileInfo. While a
 * TileMatrix element is open, currentTileMatrix receives the forwarded start, text and end events.
 * When that element closes, the matrix is stored both in a map keyed by identifier and in a set
 * sorted by descending scale. SupportedCRS sets the spatial reference and decides whether matrices
 * swap their corner axes. BoundingBox creates an envelope that the LowerCorner and UpperCorner
 * elements then fill.
 */
package com.esri.core.ogc.wmts;

import com.esri.core.ags.LOD;
import com.esri.core.ags.TileInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.internal.tasks.wms.CrsInfo;
import com.esri.core.ogc.OwsDescription;
import com.esri.core.ogc.OwsItem;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.xml.sax.Attributes;

public class WMTSTileMatrixSet extends OwsDescription {
	private Map<String, WMTSTileMatrix> tileMatricesById = new HashMap<String, WMTSTileMatrix>();
	/**
	 * The comparator orders matrices by scale, so a matrix whose scale equals an existing one at
	 * six digits is not added here, although it still appears in the map.
	 */
	private TreeSet<WMTSTileMatrix> sortedTileMatrices = new TreeSet<WMTSTileMatrix>(new TileMatrixComparator());

	private SpatialReference supportedCRS;
	private CrsInfo extentBuilder;
	private String version;
	private String identifier;
	private WMTSTileMatrix currentTileMatrix;

	public class TileMatrixComparator implements Comparator<WMTSTileMatrix> {
		
			@Override
			public int compare(WMTSTileMatrix left, WMTSTileMatrix right) {
				// Rounds to 6 significant digits, so 559082264.0287 and 559082264.0 both become
				// 5.59082E+8 and compare as equal. Negating the result puts the largest scale
				// denominator first.
				BigDecimal leftScale = new BigDecimal(left.getScaleDenominator(), new MathContext(6));
				BigDecimal rightScale = new BigDecimal(right.getScaleDenominator(), new MathContext(6));
				return leftScale.compareTo(rightScale) * -1;
			}
	}
	
	private void setTitle(String crs)
	{
		// Matrices opened after this point pick up the swap in startElement, and an open matrix is
		// handled just below.
		version = this.toEpsgCode(crs);

		int code = CrsInfo.parseCode(version);
		supportedCRS = SpatialReference.create(code);

		if (currentTileMatrix != null) {
			if (CrsInfo.isEpsgInVersionRange("1.3.0", version)) {
				currentTileMatrix.setSwapAxes();
			}
		}
	}

	private void setAbstract(String title) {

		if ((title != null) && (title.length() > 0)) {
			this.identifier = title;
		}
	}

	/**
	 * Takes the token after the last colon when the text contains "epsg" in any case. For example,
	 * "urn:ogc:def:crs:EPSG::3857" gives "EPSG:3857". A non-numeric tail or text without "epsg"
	 * yields "".
	 */
	private String toEpsgCode(String crs) {
		String code = "";
		if (crs.toLowerCase().contains("epsg")) {
			String[] epsgTokens = crs.split(":");
			int epsg = 0;
			try {
				epsg = Integer.parseInt(epsgTokens[epsgTokens.length - 1]);
			} catch (NumberFormatException ex) {

			}

			// see if it is '900913'
			if (epsg == 900913) {
				// The code 900913 is replaced with the library's Web Mercator WKID.
				epsg = SpatialReference.WKID_WGS84_WEB_MERCATOR_AUXILIARY_SPHERE_10;
			}

			if (epsg > 0) {
				code = "EPSG:" + epsg;
			}

		}

		return code;
	}

	/**
	 * Corner values only take effect after a BoundingBox start has created extentBuilder. They are
	 * stored as x then y, in the order written, with no axis swap.
	 */
	private void setUpperCorner(String upperCorner) {
		if (extentBuilder != null) {
			Envelope env = extentBuilder.getEnvelope();
			String output[] = upperCorner.trim().split("\\s+");
			// Anything other than exactly two whitespace-separated values leaves the envelope
			// unchanged.
			if (output.length == 2) {
				env.setXMax(Double.parseDouble(output[0]));
				env.setYMax(Double.parseDouble(output[1]));
			}
		}
	}

	private void setLowerCorner(String lowerCorner) {
		if (extentBuilder != null) {
			Envelope env = extentBuilder.getEnvelope();
			String output[] = lowerCorner.trim().split("\\s+");
			if (output.length == 2) {
				env.setXMin(Double.parseDouble(output[0]));
				env.setYMin(Double.parseDouble(output[1]));
			}
		}
	}

	@Override
	public void characters(char[] buf, int offset, int len) {
		// Text is copied to both buffers, because the matrix reads its own mData and this set
		// reads its own.
		if (currentTileMatrix != null) {
			currentTileMatrix.characters(buf, offset, len);
		}

		super.characters(buf, offset, len);
	}

	@Override
	public void endElement(String rawName) {

		final String name = getCurrentTagName();
		// Inside an open matrix, every end tag except TileMatrix belongs to the matrix. A matrix's
		// Identifier therefore never overwrites the set's identifier.
		if ((currentTileMatrix != null) && (!"TileMatrix".equals(name))) {
			currentTileMatrix.endElement(rawName);
		} else {

			if (name.equals("Identifier")) {
				// Only the set-level identifier is trimmed; matrix identifiers keep their
				// surrounding whitespace.
				String id = mData.toString().trim();

				setAbstract(id);
			} else if (name.equals("LowerCorner")) {
				String value = mData.toString();
				setLowerCorner(value);
			} else if (name.equals("UpperCorner")) {
				String value = mData.toString();
				setUpperCorner(value);
			} else if ("SupportedCRS".equals(name)) {
				String value = mData.toString();
				setTitle(value);
			} else if ("TileMatrix".equals(name)) {
				if (currentTileMatrix != null) {
					// A repeated identifier replaces the earlier map entry.
					tileMatricesById.put(currentTileMatrix.getIdentifier(), currentTileMatrix);
					sortedTileMatrices.add(currentTileMatrix);
					currentTileMatrix = null;
				}
			}
		}

		super.endElement(rawName);
	}

	public Envelope getExtent() {
		Envelope retval = new Envelope();
		// Without a BoundingBox, the caller gets a new empty Envelope.
		if (extentBuilder != null) {
			retval = extentBuilder.getEnvelope();
		}
		return retval;
	}

	public String getIdentifier() {
		return identifier;
	}

	public SpatialReference getSupportedCRS() {
		return supportedCRS;
	}

	public List<WMTSTileMatrix> getTileMatrices() {
		// The list follows the comparator's order, from the largest scale denominator to the
		// smallest.
		return new ArrayList<WMTSTileMatrix>(sortedTileMatrices);
	}

	public WMTSTileMatrix getTileMatrix(String id) {
		return tileMatricesById.get(id);
	}

	@Override
	public void startElement(String uri, Attributes attributes) {

		super.startElement(uri, attributes);
		// uri is compared against element names. A BoundingBox inside an open matrix goes to the
		// matrix, not to this set.
		if ((currentTileMatrix != null) && (!"TileMatrix".equals(uri))) {
			currentTileMatrix.startElement(uri, attributes);
		} else if ("TileMatrix".equals(uri)) {

			currentTileMatrix = new WMTSTileMatrix();
			
			// The swap is set here when SupportedCRS came earlier in the document.
			if (this.version != null) {
				if (CrsInfo.isEpsgInVersionRange("1.3.0", this.version))
					currentTileMatrix.setSwapAxes();
			}

		} else if ("BoundingBox".equals(uri)) {
			// Each BoundingBox starts a new empty envelope, so a later box replaces an earlier
			// one.
			extentBuilder = new CrsInfo();
			extentBuilder.setEnvelope(new Envelope());
			setBoundingBoxCrs(attributes);
		}
	}

	private void setBoundingBoxCrs(Attributes attributes) {
		if (extentBuilder != null) {
			String crs = attributes.getValue("crs");
			// A missing crs attribute gives an empty name.
			extentBuilder.setName(crs != null ? toEpsgCode(crs) : "");
		}
	}

	private void addTileMatrices(TileInfo tileInfo) {
		List<LOD> lods = tileInfo.getLODs();
		for (LOD lod : lods) {
			WMTSTileMatrix newMatrix = new WMTSTileMatrix(tileInfo, lod);
			tileMatricesById.put(lod.getLevelValue(), newMatrix);
			sortedTileMatrices.add(newMatrix);
		}

	}

	/**
	 * The CRS name comes from the tiling's spatial reference, and one matrix is built per LOD,
	 * keyed by its level value.
	 */
	public WMTSTileMatrixSet(Envelope extent, TileInfo tileInfo, String id) {
		identifier = id;
		supportedCRS = tileInfo.getSpatialReference();
		extentBuilder = new CrsInfo();
		extentBuilder.setEnvelope(extent);
		extentBuilder.setName(CrsInfo.toCrsString(supportedCRS, null));
		addTileMatrices(tileInfo);
	}

	public WMTSTileMatrixSet() {

	}
}
