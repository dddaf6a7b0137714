/*
 * Wraps a native viewshed analysis opened over a raster file and keeps its native handle until
 * dispose. The constructor checks the path and opens the handle. The observer position and Z
 * offset are pushed to native code and read back from it. Colors are set by ViewshedColormaps
 * through the package-private native setters. Calls made with a zero handle do nothing, or return
 * null or -1. The result is used by wrapping this object in a FunctionRasterSource.
 */
package com.esri.core.analysis;

import com.esri.core.geometry.Point;
import com.esri.core.internal.util.StringUtil;
import com.esri.core.internal.util.TempDirUtil;
import com.esri.core.raster.FunctionRasterSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;

public class Viewshed implements Function{
	private static final String LABEL = "Viewshed";
	/**
	 * Zero before creation succeeds and after dispose.
	 */
	private long handle = 0;
	
	native long nativeCreate(String path, String tempDir);
	
	native void nativeClose(long handle);

	native void nativeSetObserver(long handle, double x, double y);

	native void nativeSetObserverZOffset(long handle, double z);

	/**
	 * Package-private so that ViewshedColormaps can set the result colors.
	 */
	native void nativeSetVisibleColor(long handle, int c);
	
	native void nativeSetNonVisibleColor(long handle, int c);
	
	native void nativeSetNoDataColor(long handle, int c);
	
	native double[] nativeGetObserver(long handle);
	
	native double nativeGetObserverZOffset(long handle);
	
	// The native analysis libraries are only loaded on Android.
	static 
    {
		if (System.getProperty("java.runtime.name").contains("Android")) {
	    	System.loadLibrary("RSSupport");
	    	System.loadLibrary("rs.main");
			System.loadLibrary("render_script_analysis");
		}
    }

	public Viewshed(String iRasterDataPath)
		throws FileNotFoundException 
	{
		System.out.println("The Viewshed class is available as Beta functionality since the 10.2.4 release. Please send us your feedback on this functionality through the public forums. Please see license information.");
		if(StringUtil.isNullOrEmpty(iRasterDataPath))
			throw new IllegalArgumentException("The path to the raster data cannot be null or empty string.");
		File f = new File(iRasterDataPath);
		if (!f.exists())
			throw new FileNotFoundException("Could not find file located at: " + iRasterDataPath);
		try
		{
			// Failures from the temp directory lookup or from native creation are rethrown
			// unchecked.
			handle = nativeCreate(iRasterDataPath, TempDirUtil.getTempDir().getAbsolutePath());
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	@Override
	public void dispose()
	{
		if (this.handle != 0) {
			this.nativeClose(this.handle);
			// Resetting the handle keeps finalize from closing it a second time.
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
			// Any result that is not exactly three values gives null.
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
	
	public FunctionRasterSource getOutputFunctionRasterSource()
	{
		FunctionRasterSource frs = new FunctionRasterSource();
		// A one-element list holding this function; each call builds a new source over the same
		// handle.
		LinkedList<Function> lf = new LinkedList<Function>();
		lf.add(this);
		frs.setFunctions(lf);
		
		return frs;
	}
	
	public void setObserver(Point iObserver)
	{
		if ((this.handle != 0) && (iObserver != null) && (!iObserver.isEmpty())) {
			// Only X and Y are sent; height comes from setObserverZOffset.
			this.nativeSetObserver(this.handle, iObserver.getX(), iObserver.getY());
		}
	}
	
	public void setObserverZOffset(double iZOffset)
	{
		if (this.handle != 0) {
			this.nativeSetObserverZOffset(this.handle, iZOffset);
		}
	}
	
	@Override
	public String getName() {
		return LABEL;
	}
}
