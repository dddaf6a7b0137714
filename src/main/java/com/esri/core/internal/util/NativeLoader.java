/*
 * Hook that runs platform native setup and reports whether the runtime is Android.
 */
package com.esri.core.internal.util;

public interface NativeLoader {
	public void initialize();

	public boolean isAndroid();
}
