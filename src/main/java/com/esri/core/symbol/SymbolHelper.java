package com.esri.core.symbol;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.internal.util.GeometryJsonUtils;
import com.esri.core.internal.util.SymbolFactoryHolder;
import com.esri.core.io.EsriServiceException;

import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;

/**
 * This class implements a SymbolFactory
 * 
 */
public class SymbolHelper implements SymbolFactory {
	
	static {
		// Registers an instance with SymbolFactoryHolder when this class is first loaded, so the
		// factory is only available after something has touched SymbolHelper.
		SymbolFactoryHolder.setSymbolFactory(new SymbolHelper());
	}


	/**
	 * Determines the type of geometry.
	 * @param symbol
	 * @return A Geometry.Type enumeration.
	 */
	private static Geometry.Type geometryTypeOf(Symbol symbol) {
		// Order matters: TextSymbol extends MarkerSymbol, so text symbols map to POINT here.
		// Symbols of any other kind give UNKNOWN.
		if (symbol instanceof MarkerSymbol)
			return Geometry.Type.Point;
		if (symbol instanceof LineSymbol)
			return Geometry.Type.Line;
		if (symbol instanceof FillSymbol)
			return Geometry.Type.Polygon;
		return Geometry.Type.Unknown;
	}

	/**
	 * Creates a Symbol from JSON.
	 * @param jsonParser
	 * @return The symbol.
	 */
	public static Symbol createSymbol(JsonParser jsonParser) {
		Symbol retval = null;
		try {
			// The parser must sit on the start of an object. Otherwise the exception is caught
			// below and the method returns null.
			if (!GeometryJsonUtils.isStartObject(jsonParser)) {
				throw new EsriServiceException("This symbol cannot be parsed.");
			}
			JsonNode node = GeometryJsonUtils.readTree(jsonParser);
			JsonNode typeNode = node.get("type");
			// A missing or non-text "type" gives null. So does an unrecognized type, or any
			// exception while building the symbol. Only "esriPFS" among the types parseSymbol
			// accepts is not listed here.
			if (typeNode == null) {
				return null;
			}

			String type = typeNode.getTextValue();
			if (type == null) {
				return null;
			}
			if ("esriPMS".equals(type)) {
				return new PictureMarkerSymbol(node);
			} else if ("esriSFS".equals(type)) {
				return new SimpleFillSymbol(node);
			} else if ("esriSLS".equals(type)) {
				return new SimpleLineSymbol(node);
			} else if ("esriSMS".equals(type)) {
				return new SimpleMarkerSymbol(node);
			} else if (TextSymbol.TYPE.equals(type)) {
				return new TextSymbol(node);
			} else if ("esriCS".equals(type)) {
				return new CompositeSymbol(node);
			} else if (type.startsWith(MultiLayerSymbol.TYPE_PREFIX)) {
				return new MultiLayerSymbol(node);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retval;
	}

	/**
	 * Generates a legend image for a {@link Symbol}.
	 * @param symbol
	 *            : The symbol to render.
	 * @param width
	 *            : The desired width of the image.
	 * @param height
	 *            : The desired height of the image.
	 * @return the generated legend image
	 */
	public static Bitmap getLegendImage(Symbol symbol, int width, int height) {
		// Null symbol or a size under 1 gives null instead of an exception.
		if (symbol == null || width < 1 || height < 1) {
			return null;
		}

		Geometry geometry = createGeometry(symbol, width, height);
		return getLegendImage(symbol, geometry, width, height, 0);
	}

	/**
	 * Generates legend images for an array of symbols.
	 * 
	 * @param symbols
	 *            : An array of Symbols.
	 * @param width
	 *            : The desired width of the image.
	 * @param height
	 *            : The desired height of the image.
	 * @return An array of legend images.
	 */
	public static Bitmap[] getLegendImages(Symbol[] symbols, int width, int height) {
		return getLegendImages(symbols, null, width, height, 0);
	}

	/**
	 * Generates legend images for an array of symbols and geometries.
	 * 
	 * @param symbols
	 *            : An array of symbols.
	 * @param geometries
	 *            : An array of geometries.
	 * @param width
	 *            : The desired width of the image.
	 * @param height
	 *            : The desired height of the image.
	 * @param background
	 *            : The background color of the image.
	 * @return An array of legend images.
	 */
	public static Bitmap[] getLegendImages(Symbol[] symbols, Geometry[] geometries, int width, int height, int background) {
		// A null symbols array gives an empty array, never null.
		Bitmap[] swatches = new Bitmap[0];
		if (symbols != null) {
			swatches = new Bitmap[symbols.length];
			String[] symJsonStrings;
			Object[] geomsForRender;
			symJsonStrings = new String[symbols.length];
			geomsForRender = new Object[symbols.length];
			// Supplied geometries must have at least symbols.length entries. A null symbol or a
			// short array throws, and the catch turns it into IllegalArgumentException.
			if (geometries == null) {
				geometries = createGeometries(symbols, width, height);
			}
			try {
				for (int i = 0; i < symbols.length; i++) {
					symJsonStrings[i] = symbols[i].toJson();
					geomsForRender[i] = GeometryEngine.geometryToEsriShape(geometries[i]);
					// All bitmaps are allocated before the native call, which draws into them in
					// place.
					swatches[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				}
				// Red and blue are swapped before the native call. For example, 0xFF112233 is
				// passed as 0xFF332211.
				nativeCreateSymbolImages(symbols.length, symJsonStrings, geomsForRender, width, height,
						Color.argb(Color.alpha(background), Color.blue(background), Color.green(background), Color.red(background)),
						swatches);
			} catch (Exception ex) {
				Log.e("ArcGIS", "Can not create the swatch for the symbol.", ex);
				// Any failure, including an invalid geometry or JSON, surfaces as
				// IllegalArgumentException wrapping the cause.
				throw new IllegalArgumentException(ex);
			}
		}
		return swatches;
	}

	/**
	 * Generates a legend image for a {@link Symbol}
	 *  Creates a Bitmap with the given geometry.
	 * @param symbol
	 *            : Symbol The symbol to be rendered.
	 * @param geometry
	 *            : Geometry The geometry with which to render the symbol.
	 * @param width : The desired width of the image.
	 * @param height : The desired height of the image.
	 * @param background : The background color of the image.
	 * @return A bitmap image.
	 */
	public static Bitmap getLegendImage(Symbol symbol, Geometry geometry, int width, int height, int background) {
		Bitmap swatch = null;
		// Any invalid argument gives null without calling native code.
		if (width >= 1 && height >= 1 && geometry != null && symbol != null) {
			swatch = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			try {
				nativeCreateSymbolImage(symbol.toJson(),
						Color.argb(Color.alpha(background), Color.blue(background), Color.green(background), Color.red(background)),
						swatch, GeometryEngine.geometryToEsriShape(geometry));
			} catch (Exception ex) {
				Log.e("ArcGIS", "Can not create the swatch for the symbol.", ex);
				throw new IllegalArgumentException(ex);
			}
		}
		return swatch;
	}

	/**
	 * A null node, a missing type or an unrecognized type all give null. Unlike createSymbol,
	 * nothing is caught here.
	 */
	public final static Symbol parseSymbol(JsonNode node) throws IOException {
		Symbol symbol = null;
		JsonNode typeNode = null;
		if (node != null) {
			typeNode = node.get("type");
		}

		if (typeNode != null) {
			String type = typeNode.getTextValue();
			if (TextSymbol.TYPE.equals(type)) {
				symbol = new TextSymbol(node);
			} else if ("esriSMS".equals(type)) {
				symbol = new SimpleMarkerSymbol(node);
			} else if ("esriSLS".equals(type)) {
				symbol = new SimpleLineSymbol(node);
			} else if ("esriSFS".equals(type)) {
				symbol = new SimpleFillSymbol(node);
			} else if ("esriPMS".equals(type)) {
				symbol = new PictureMarkerSymbol(node);
			} else if ("esriPFS".equals(type)) {
				symbol = new PictureFillSymbol(node);
			} else if (type != null && type.startsWith(MultiLayerSymbol.TYPE_PREFIX)) {
				symbol = new MultiLayerSymbol(node);
			}
		}

		return symbol;
	}

	@Override
	public Symbol getSymbol(JsonParser jsonParser) {
		return createSymbol(jsonParser);
	}

	/**
	 * Creates a geometry that corresponds to the type of symbol, sized to the specified width and height.
	 */
	private static Geometry createGeometry(Symbol symbol, int width, int height) {
		Geometry retval = null;

		Geometry.Type type = geometryTypeOf(symbol);
		switch (type) {
			// POINT from geometryTypeOf falls through to default. Lines get a diagonal from (0,0)
			// to (width,height).
			case Polyline:
			case Line:
				Polyline polyline = new Polyline();
				polyline.startPath(0, 0);
				polyline.lineTo(width, height);
				retval = polyline;
				break;
			case MultiPoint:
			case Envelope:
			case Polygon:
				// Closed rectangle covering the whole image, ending back at the origin.
				Polygon polygon = new Polygon();
				polygon.startPath(0, 0);
				polygon.lineTo(0, height);
				polygon.lineTo(width, height);
				polygon.lineTo(width, 0);
				polygon.lineTo(0, 0);
				retval = polygon;
				break;
			default:
				// Non-positive sizes fall back to defaultSize. A marker with width 0 and height 0
				// is therefore centred at (24,24).
				if (symbol instanceof MarkerSymbol) {
					if (height <= 0) {
						height = defaultSize;
					}
					if (width <= 0) {
						width = defaultSize;
					}
				}

				if (symbol instanceof TextSymbol) {
					((TextSymbol) symbol).setText("abc");//$NON-NLS-1$
					retval = new Point(0, 0);
				} else {
					// Integer halves, e.g. a 15x10 image gives (7,5).
					retval = new Point(width / 2, height / 2);
				}
				break;
		}

		return retval;
	}

	/**
	 * Creates one geometry per symbol, each sized to the given thumbnail width and height.
	 * 
	 * @param symbols
	 *            for which to generate thumbnails.
	 * @param thumbnailWidth
	 * @param thumbnailHeight
	 * @return The array of geometries.
	 */
	static Geometry[] createGeometries(Symbol[] symbols, int thumbnailWidth, int thumbnailHeight) {
		Geometry[] retval = null;
		retval = new Geometry[symbols.length];
		for (int i = 0; i < symbols.length; i++) {
			retval[i] = createGeometry(symbols[i], thumbnailWidth, thumbnailHeight);
		}

		return retval;
	}

	/**
	 * Used only for markers whose requested width or height is not positive.
	 */
	static final int defaultSize = 48;
	
	static native void nativeCreateSymbolImage(String symbolString, int background, Bitmap bitmap, byte[] geometryBytes);

	static native void nativeCreateSymbolImages(int symbolCount, String[] symbolStrings, Object[] geometryObjects, int width, int height, int background,
			Bitmap[] bitmaps);

}
