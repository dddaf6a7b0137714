/*
 * Contract shared by analysis functions: release, numeric id and display name.
 */
package com.esri.core.analysis;

public interface Function {
	public void dispose();
	public long getId();
	public String getName();
}
