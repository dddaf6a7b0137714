/*
 * LinearUnit wraps an integer unit code and answers conversion and naming queries about it.
 * Conversions scale by the getUnitToBaseFactor value inherited from Unit. Name, abbreviation,
 * display names and ID are fetched lazily through static native lookups keyed by the stored code,
 * then cached in inherited fields. Equality is also decided natively from the two codes.
 */
package com.esri.core.geometry;

public class LinearUnit extends Unit
{
	private static final long serialVersionUID = 1L;

	/**
	* Interface contains all the constants to be used in the construction of LinearUnit(int).
	*/
	public interface Code {
		int METER = 9001;
		int FOOT = 9002;
		int FOOT_US = 9003;
		int FOOT_CLARKE = 9005;
		int KILOMETER = 9036;
		int CHAIN = 9097;
		int CHAIN_CLARKE = 9038;
		int CHAIN_US = 9033;
		int MILE_US = 9035;
		int MILE_STATUTE = 9093;
		int YARD_US = 109002;
		int MILLIMETER = 109007;
		int CENTIMETER = 109006;
		int DECIMETER = 109005;
		int INCH = 109008;
		int INCH_US = 109009;

		int METER_GERMAN = 9031;
		int FOOT_BENOIT_A = 9051;
		int FOOT_BENOIT_B = 9061;
		int FOOT_INDIAN = 9080;
		int FOOT_INDIAN_1937 = 9081;
		int FOOT_INDIAN_1962 = 9082;
		int FOOT_INDIAN_1975 = 9083;
		int FOOT_1865 = 9070;
		int FOOT_SEARS = 9041;
		int FOOT_GOLD_COAST = 9094;
		int FOOT_BRITISH_1936 = 9095;
		int FOOT_SEARS_1922_TRUNC = 9300;
		int NAUTICAL_MILE = 9030;
		int NAUTICAL_MILE_US = 109012;
		int NAUTICAL_MILE_UK = 109013;
		int LINK = 9098;
		int LINK_CLARKE = 9039;
		int LINK_US = 9034;
		int LINK_BENOIT_A = 9053;
		int LINK_SEARS = 9043;
		int LINK_BENOIT_B = 9063;
		int LINK_SEARS_1922_TRUNC = 9302;
		int YARD_BENOIT_A = 9050;
		int YARD_BENOIT_B = 9060;
		int YARD_INDIAN = 9084;
		int YARD_INDIAN_1937 = 9085;
		int YARD_INDIAN_1962 = 9086;
		int YARD_INDIAN_1975 = 9087;
		int FATHOM = 9014;
		int YARD = 9096;
		int CHAIN_BENOIT_A = 9052;
		int CHAIN_SEARS = 9042;
		int CHAIN_BENOIT_B = 9062;
		int CHAIN_SEARS_1922_TRUNC = 9301;
		int YARD_CLARKE = 9037;
		int YARD_SEARS = 9040;
		int ROD = 109010;
		int ROD_US = 109011;
		int YARD_SEARS_1922_TRUNC = 9099;

		int KM150 = 109031;
		int KM50 = 109030;
	}

	/**
	 * The code is stored unchecked, and no native call happens here; every lookup is deferred to
	 * the first getter that needs it.
	 */
	public LinearUnit(int geoId) {
		mWKID = geoId;
	}

	public double convertFromMeters(double valueInMeters) {
		// Inverse of convertToMeters: with a factor of 0.5, 3 meters becomes 6 units.
		return valueInMeters / getUnitToBaseFactor();
	}

	public double convertToMeters(double value) {
		return value * getUnitToBaseFactor();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (!(obj instanceof LinearUnit))
			return false;

		LinearUnit other = (LinearUnit) obj;
		// Compares by native rule on the two codes rather than by plain integer equality, so
		// distinct codes may still be judged equal.
		return nativeEquals(mWKID, other.mWKID);
	}

	@Override
	public String getAbbreviation() {
		// Null marks "not fetched yet"; if the native lookup returns null, it is repeated on every
		// call.
		if (mAbbreviation == null)
			mAbbreviation = nativeGetAbbreviation(mWKID);
		return mAbbreviation;
	}

	@Override
	public double getConversionFactor(Unit sourceUnit) {
		// Only linear sources are accepted, since the ratio of factors is only meaningful within
		// one unit type.
		if (sourceUnit.getUnitType() != UnitType.LINEAR)
			throw new GeometryException("invalid_call");//invalid_call
		// Example: this factor 2 and source factor 0.5 give 4.
		return getUnitToBaseFactor() / sourceUnit.getUnitToBaseFactor();
	}

	@Override
	public String getDisplayName() {
		if (mDisplayName == null)
			mDisplayName = nativeGetDisplayName(mWKID);
		return mDisplayName;
	}

	@Override
	public int getID() {
		// -1 is the "not fetched" sentinel; a native result of -1 causes a re-query each call.
		if (mID == -1)
			mID = nativeGetID(mWKID);
		return mID;
	}

	@Override
	public String getName() {
		if (mName == null)
			mName = nativeGetName(mWKID);
		return mName;
	}

	@Override
	public String getPluralDisplayName() {
		if (mPluralDisplayName == null)
			mPluralDisplayName = nativeGetPluralDisplayName(mWKID);
		return mPluralDisplayName;	
	}

	@Override
	public UnitType getUnitType() {
		return UnitType.LINEAR;
	}

    static native boolean nativeEquals(int geoIdThis, int geoIdThat);
	static native String nativeGetAbbreviation(int geoId);
	static native String nativeGetDisplayName(int geoId);
	static native String nativeGetName(int geoId);
	static native int nativeGetID(int geoId);
	static native String nativeGetPluralDisplayName(int geoId);
}
