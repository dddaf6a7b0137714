/*
 * Wraps a native line-of-sight analysis opened over a raster file and keeps its native handle
 * until dispose. The constructor checks the path and opens the handle. Setters push observer and
 * target positions, Z offsets and renderers to native code, and getters read them back. Every call
 * first checks for a non-zero handle, so once the object is disposed, setters do nothing and
 * getters return null or -1. getOutputLayer gives this object to a LineOfSightLayer, which binds
 * the same handle as its analysis function.
 */
package com.esri.core.analysis;

import com.esri.android.map.Layer;
import com.esri.core.geometry.Point;
import com.esri.core.internal.util.StringUtil;
import com.esri.core.internal.util.TempDirUtil;
import com.esri.core.renderer.UniqueValueRenderer;

import java.io.File;
import java.io.FileNotFoundException;

public class LineOfSight implements Function{
	private static final String LABEL = "Line of Sight";
	/**
	 * Zero means there is no native object, either before creation succeeds or after dispose.
	 */
	private long handle = 0;
	
	native long nativeCreate(String path, String tempDir);
	native void nativeClose(long handle);
	native void nativeSetObserver(long handle, double inx, double iny);
	native void nativeSetTarget(long handle, double inx, double iny);
	native void nativeSetObserverZOffset(long handle, double iz);
	native void nativeSetTargetZOffset(long handle, double iz);
	native void nativeSetSightRenderers(long handle, String irendOn, String irendOf);
	native double[] nativeGetObserver(long handle);
	native double[] nativeGetTarget(long handle);
	native double nativeGetObserverZOffset(long handle);
	native double nativeGetTargetZOffset(long handle);
	
	// The native analysis libraries are only loaded on Android.
	static 
    {
		// The three libraries are loaded in this order, and only when the runtime name contains
		// Android.
		if (System.getProperty("java.runtime.name").contains("Android")) {
	    	System.loadLibrary("RSSupport");
	    	System.loadLibrary("rs.main");
			System.loadLibrary("render_script_analysis");
		}
    }
	
	public LineOfSight(String iRasterDataPath)
		throws FileNotFoundException {
		System.out.println("The LineOfSight class is available as Beta functionality since the 10.2.4 release. Please send us your feedback on this functionality through the public forums. Please see license information.");
		if(StringUtil.isNullOrEmpty(iRasterDataPath))
			throw new IllegalArgumentException("The path to the raster data cannot be null or empty string.");
		File f = new File(iRasterDataPath);
		if (!f.exists())
			throw new FileNotFoundException("Could not find file located at: " + iRasterDataPath);
		try
		{
			// Any failure from the temp directory lookup or from native creation is rethrown
			// unchecked, so FileNotFoundException is raised only for a missing file.
			this.handle = this.nativeCreate(iRasterDataPath, TempDirUtil.getTempDir().getAbsolutePath());
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	private boolean isVisibilityRenderer(UniqueValueRenderer iRenderer)
	{
		// A renderer qualifies only if it has at least one unique value info and its first field
		// is visibility; for example, a renderer keyed on a field named height is rejected.
		return iRenderer != null
			   && iRenderer.getUniqueValueInfos() != null
			   && iRenderer.getUniqueValueInfos().size() > 0
			   && "visibility".equals(iRenderer.getField1());
	}

	@Override
	public void dispose()
	{
		if (this.handle != 0) {
			this.nativeClose(this.handle);
			// Clearing the handle makes a repeated dispose call, and the later finalize call, skip
			// the native close.
			this.handle = 0;
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		this.dispose();
	}
	
	@Override
	public long getId()
	{
		return this.handle;
	}
	
	public Point getObserver()
	{
		if (this.handle != 0) {
			double[] obs = this.nativeGetObserver(this.handle);
			// The native result is read as x, y, z; an array of any other length gives null.
			if ((obs != null) && (obs.length == 3)) {
				return new Point(obs[0], obs[1], obs[2]);
			}
		}
		return null;
	}
	
	public double getObserverZOffset()
	{
		if (this.handle != 0) {
			return this.nativeGetObserverZOffset(this.handle);
		}
		return -1;
	}
	
	public Layer getOutputLayer()
	{
		return new LineOfSightLayer(this);
	}
	
	public Point getTarget()
	{
		if (this.handle != 0) {
			double[] trg = this.nativeGetTarget(this.handle);
			if ((trg != null) && (trg.length == 3)) {
				return new Point(trg[0], trg[1], trg[2]);
			}
		}
		return null;
	}
	
	public double getTargetZOffset()
	{
		if (this.handle != 0) {
			return this.nativeGetTargetZOffset(this.handle);
		}
		return -1;
	}
	
	public void setObserver(Point iObserver)
	{
		if ((this.handle != 0) && (iObserver != null) && (!iObserver.isEmpty())) {
			// Only X and Y are sent; a Z value on the point is ignored, and height is set through
			// setObserverZOffset.
			this.nativeSetObserver(this.handle, iObserver.getX(), iObserver.getY());
		}
	}
	
	public void setObserverZOffset(double iZOffset)
	{
		if (this.handle != 0) {
			this.nativeSetObserverZOffset(this.handle, iZOffset);
		}
	}
	
	public void setSightRenderers(UniqueValueRenderer irendOn, UniqueValueRenderer irendOf)
	{
		try {
			if (this.handle != 0) {
				String sonJSon = null;
				if (this.isVisibilityRenderer(irendOn)) {
					sonJSon = irendOn.toJson();
				}
				
				String sofJSon = null;
				if (this.isVisibilityRenderer(irendOf)) {
					sofJSon = irendOf.toJson();
				}

				// A renderer that fails isVisibilityRenderer is sent as null.
				this.nativeSetSightRenderers(this.handle, sonJSon, sofJSon);
			}
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	public void setTarget(Point iTarget)
	{
		if ((this.handle != 0) && (iTarget != null) && (!iTarget.isEmpty())) {
			this.nativeSetTarget(this.handle, iTarget.getX(), iTarget.getY());
		}
	}
	
	public void setTargetZOffset(double iZOffset)
	{
		if (this.handle != 0) {
			this.nativeSetTargetZOffset(this.handle, iZOffset);
		}
	}

	@Override
	public String getName() {
		return LABEL;
	}
}
