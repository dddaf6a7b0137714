/*
 * Declares native entry points for two handle-based objects, the VS group and the LOS group. Each
 * create call returns a long handle that the same group's setters and dispose call take.
 */
package com.esri.core.internal.tasks.analysis;

public class AnalysisTaskInternal {
	
	public static native long nativeVSCreate(String pointGeoJson, float distance, String vertices);
	public static native void nativeVSSetObserverPosition(long handle, double x, double y, double z);
	public static native void nativeVSSetViewshedColor(long handle, int color);
	public static native void nativeVSSetOpacity(long handle, float value);
	public static native void nativeVSDispose(long handle);
	
	/**
	 * Unlike the VS group, LOS also takes a target position alongside the observer position.
	 */
	public static native long nativeLOSCreate(String pointGeoJson, float distance, String vertices);
	public static native void nativeLOSSetObserverPosition(long handle, double x, double y, double z);	
	public static native void nativeLOSSetTargetPosition(long handle, double x, double y, double z);
	public static native void nativeLOSSetOpacity(long handle, float value);
	public static native void nativeLOSDispose(long handle);
		
}
