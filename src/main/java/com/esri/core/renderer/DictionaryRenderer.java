/*
 * Holds a handle to a native renderer object and forwards label-scale, label-visibility and
 * symbol-scale calls to native methods only when the handle is positive. With no native object,
 * the scale getters return NaN, isLabelsVisible returns true and the setters do nothing. getSymbol
 * ignores the feature and returns a new MultiLayerSymbol on each call, and toJson returns null.
 */
package com.esri.core.renderer;

import com.esri.core.map.Feature;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.MultiLayerSymbol;
import com.esri.core.symbol.Symbol;

/**
 * A  Dictionary Renderer that returns
 * Symbol for a feature
 */
public class DictionaryRenderer implements Renderer {

	public final static String TYPE = "dictionary";
	
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is not serialized; zero means no native object, and every accessor tests
	 * for a value above zero before making a native call.
	 */
	private transient long nativeHandle = 0;
	
	/**
	 * The Long argument is unboxed into the long field, so passing null throws a
	 * NullPointerException.
	 */
	private DictionaryRenderer(Long nativeHandle){
		this.nativeHandle = nativeHandle;
	}
	public double getMaxLabelScale() {
		if (nativeHandle > 0) {
			return nativeGetLabelMaxScale(nativeHandle);
		} else {
			return Double.NaN;
		}
	}

	public double getMinLabelScale() {
		if (nativeHandle > 0) {
			return nativeGetLabelMinScale(nativeHandle);
		} else {
			return Double.NaN;
		}
	}


	/**
	 * Returns the symbol used for the given feature.
	 * 
	 * @param graphic
	 *            The graphic whose symbol is returned.
	 * 
	 * @return The symbol
	 */
	@Deprecated
	public Symbol getSymbol(Graphic graphic) {
		// Routes to getSymbol(Feature), which ignores the argument, so the result does not depend
		// on the graphic.
		return getSymbol((Feature) graphic);
	}

	public double getSymbolScaleFactor() {
		if (nativeHandle > 0) {
			return nativeGetSymbolScaleFactor(nativeHandle);
		} else {
			return Double.NaN;
		}
	}

	public boolean isLabelsVisible() {
		if (nativeHandle > 0) {
			return nativeGetLabelsVisible(nativeHandle);
		} else {
			// Reports labels as visible when no native object exists.
			return true;
		}
	}

	public void setLabelsVisible(boolean v) {
		if (nativeHandle > 0) {
			nativeSetLabelsVisible(nativeHandle, v);
		}
	}

	public void setMaxLabelScale(double scale) {
		if (nativeHandle > 0) {
			nativeSetLabelMaxScale(nativeHandle, scale);
		}
	}

	public void setMinLabelScale(double scale) {
		if (nativeHandle > 0) {
			nativeSetLabelMinScale(nativeHandle, scale);
		}
	}

	/**
	 * Neither the feature's attributes nor the native handle are consulted.
	 */
	@Override
	public Symbol getSymbol(Feature feature) {
		return new MultiLayerSymbol();
	}

	private native double nativeGetLabelMaxScale(long nativeHandle);

	private native double nativeGetLabelMinScale(long nativeHandle);

	private native boolean nativeGetLabelsVisible(long nativeHandle);

	private native double nativeGetSymbolScaleFactor(long nativeHandle);

	private native void nativeSetLabelMaxScale(long nativeHandle, double scale);

	private native void nativeSetLabelMinScale(long nativeHandle, double scale);

	private native void nativeSetLabelsVisible(long nativeHandle, boolean v);
	
	@Override
	public String toJson() {
		return null;
	}
}
