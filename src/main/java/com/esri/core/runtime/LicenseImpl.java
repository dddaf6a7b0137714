/*
 * Wraps native licensing calls so callers get Java types: integer codes become LicenseLevel or
 * LicenseResult through their fromValue maps, the expiry becomes a Date, and checkClientId keeps
 * its latest answer in a field.
 */
package com.esri.core.runtime;

import com.esri.core.portal.LicenseInfo;

import java.util.Date;

public final class LicenseImpl {
	@SuppressWarnings("unused")
	private boolean clientIdValid = false;

	private native String nativeGenerateLicenseInfo(boolean checkAll, long theTime);

	private native boolean nativeIsClientIdValid(String clientId);

	private native int nativeIsLicenseInfoValid(String licenseInfoJson);

	private native int nativeIsLicenseStringValid(String licString);

	private native int nativeIsExtensionLicenseStringValid(String[] licString);

	private native int nativeGetLicenseLevel();

	private native void nativeUnlicense();

	private native long nativeGetExpiry();

	public LicenseLevel getLicenseLevel() {
		// fromValue returns null for any code other than 0, 1 or 2.
		return LicenseLevel.fromValue(nativeGetLicenseLevel());
	}

	public LicenseResult checkClientId(String clientId) {
		clientIdValid = nativeIsClientIdValid(clientId);
		return clientIdValid ? LicenseResult.VALID : LicenseResult.INVALID;
	}

	public void unlicense() {
		nativeUnlicense();
	}

	public String generateLicenseInfo(boolean checkAll, long theTime) {
		String result = nativeGenerateLicenseInfo(checkAll, theTime);
		return result;

	}

	public LicenseResult checkLicenseInfo(LicenseInfo licenseInfo) {
		LicenseResult result = LicenseResult.INVALID;
		if (licenseInfo != null) {
			// A null licenseInfo skips the native check and leaves INVALID; otherwise the info is
			// passed as its JSON text.
			result = LicenseResult.fromValue(nativeIsLicenseInfoValid(licenseInfo.toJson()));
		}
		return result;
	}

	public Date getExpiry() {
		// The native value is taken as milliseconds since the epoch, as Date(long) expects.
		return new Date(nativeGetExpiry());
	}

	public LicenseResult checkLicenseString(String licString) {
		LicenseResult result = LicenseResult.INVALID;
		// The INVALID starting value is always overwritten; a code outside 0 to 4 yields null, not
		// INVALID.
		result = LicenseResult.fromValue(nativeIsLicenseStringValid(licString));
		return result;
	}

	public LicenseResult checkExtensionLicenseString(String[] licString) {
		LicenseResult result = LicenseResult.INVALID;
		result = LicenseResult.fromValue(nativeIsExtensionLicenseStringValid(licString));
		return result;
	}
}
