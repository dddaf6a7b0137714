/*
 * Fills one WMTS tile matrix either from SAX-style parse events or from a TileInfo and LOD pair.
 * While parsing, the enclosing tile matrix set forwards start, text and end events here, and
 * endElement routes each closed element's text in mData to a private setter that converts and
 * stores it. Null or empty text leaves a field unchanged, and non-numeric text throws
 * NumberFormatException. The swap flag must be set before the TopLeftCorner text is parsed,
 * because it is only consulted at that moment.
 */
package com.esri.core.ogc.wmts;

import com.esri.core.ags.LOD;
import com.esri.core.ags.TileInfo;
import com.esri.core.geometry.Point;
import com.esri.core.ogc.OwsDescription;

public class WMTSTileMatrix extends OwsDescription {

	private String identifier;
	private double scaleDenominator;
	private Point topLeftCorner;
	private int tileWidth;
	private int tileHeight;
	private int matrixWidth;
	private int matrixHeight;
	/**
	 * When true, the corner's two values are stored in reverse order, so "10 20" becomes Point(20,
	 * 10).
	 */
	private boolean swapAxes;

	public WMTSTileMatrix() {

	}

	/**
	 * Set the scaleDenominator
	 * 
	 * @param value
	 */
	private void setAbstract(String value) {

		// A fresh instance keeps scaleDenominator at 0.0 if this element is missing or empty.
		if ((value != null) && (value.length() > 0)) {
			scaleDenominator = Double.parseDouble(value);
		}
	}

	/**
	 * Set the TopLeftCorner
	 * 
	 * @param value
	 */
	private void setTopLeftCorner(String value) {

		if ((value != null) && (value.length() > 0)) {
			// Expects "x y" separated by whitespace. Extra tokens are ignored, and fewer than
			// two leave the corner unchanged.
			String output[] = value.trim().split("\\s+");

			if (output.length > 1) {

				if(swapAxes)
					topLeftCorner = new Point(Double.parseDouble(output[1]), Double.parseDouble(output[0]));
				else
					topLeftCorner = new Point(Double.parseDouble(output[0]), Double.parseDouble(output[1]));

			}
		}
	}

	/**
	 * Set the TileWidth
	 * 
	 * @param value
	 */
	private void setTileWidth(String value) {

		if ((value != null) && (value.length() > 0)) {
			tileWidth = Integer.parseInt(value);

		}
	}

	/**
	 * Set the TileHeight
	 * 
	 * @param value
	 */
	private void setTileHeight(String value) {

		if ((value != null) && (value.length() > 0)) {
			tileHeight = Integer.parseInt(value);
		}
	}

	/**
	 * Set the matrixWidth
	 * 
	 * @param value
	 */
	private void setMatrixWidth(String value) {

		if ((value != null) && (value.length() > 0)) {
			matrixWidth = Integer.parseInt(value);
		}
	}

	/**
	 * Set the matrixHeight
	 * 
	 * @param value
	 */
	private void setMatrixHeight(String value) {

		if ((value != null) && (value.length() > 0)) {
			matrixHeight = Integer.parseInt(value);
		}
	}

	/**
	 * Only corners parsed after this call are swapped, and a corner that is already stored is not
	 * flipped back.
	 */
	void setSwapAxes() {
		swapAxes = true;	
	}
	@Override
	public void endElement(String rawName) {

		// Dispatch happens before super.endElement, so the text in mData is read before the base
		// class handles the end tag. Tags not listed here reach only the base class.
		final String name = getCurrentTagName();

		// -------------------------------------------------------------------------
		// Save the text elements
		// -------------------------------------------------------------------------
		if ("Identifier".equals(name)) {

			setTitle(mData.toString());
		} else if ("ScaleDenominator".equals(name)) {

			setAbstract(mData.toString());
		} else if ("TopLeftCorner".equals(name)) {

			setTopLeftCorner(mData.toString());
		} else if ("TileWidth".equals(name)) {

			setTileWidth(mData.toString());
		} else if ("TileHeight".equals(name)) {

			setTileHeight(mData.toString());
		} else if ("MatrixWidth".equals(name)) {

			setMatrixWidth(mData.toString());
		} else if ("MatrixHeight".equals(name)) {

			setMatrixHeight(mData.toString());
		}

		super.endElement(rawName);
	}

	public String getIdentifier() {
		return identifier;
	}

	public int getMatrixHeight() {
		return matrixHeight;
	}

	public int getMatrixWidth() {
		return matrixWidth;
	}

	public double getScaleDenominator() {
		return scaleDenominator;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public Point getTopLeftCorner() {
		return topLeftCorner;
	}

	/**
	 * Uses the LOD level as the identifier, the LOD scale as the scale denominator and the tiling
	 * origin as the top-left corner. Width comes from getCols and height from getRows.
	 * matrixWidth, matrixHeight and swapAxes keep their defaults of 0, 0 and false.
	 */
	public WMTSTileMatrix(TileInfo tileInfo, LOD lod) {

		identifier = lod.getLevelValue();
		scaleDenominator = lod.getScale();
		topLeftCorner = tileInfo.getOrigin();
		tileWidth = tileInfo.getCols();
		tileHeight = tileInfo.getRows();
	}

	/**
	 * Ignoring empty text means an empty Identifier element cannot blank out an identifier that is
	 * already set.
	 */
	private void setTitle(String title) {

		if ((title != null) && (title.length() > 0)) {
			this.identifier = title;
		}
	}
}
