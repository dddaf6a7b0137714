/*
 * Unpacks one int into major (bits 24–31), minor (bits 16–23) and build (bits 0–15), checks
 * compatibility, and formats a display string.
 */
package com.cyrevia.rioslite;

import android.annotation.SuppressLint;

public class VersionInfo
{
	private int packedVersion = 0;
	
	public VersionInfo(int packedVersion)
	{
		this.packedVersion = packedVersion;
	}

	public int getMinor() { return (packedVersion >> 16) & 0xff; }
	public int getMajor() { return (packedVersion >> 24) & 0xff; }
	public int getBuild() { return packedVersion & 0xffff; }
	
	public boolean isCompatible() {
		// Major 43 is accepted only above minor 44; otherwise major 44 or higher is required.
		if ( getMajor() == 43 && getMinor() > 44 )
			return true;
		
		return getMajor() >= 44;
	}
	
	@Override
	@SuppressLint("DefaultLocale")
	public String toString()
	{
		// Zero means no version and prints nothing. For example, major 44 and minor 1 give "
		// v3.44.1"; the build is left out.
		if ( packedVersion == 0 )
			return "";
		
		return String.format( " v3.%d.%d", getMajor(), getMinor() );
	}
}
