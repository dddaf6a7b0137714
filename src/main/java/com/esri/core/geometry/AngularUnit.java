package com.esri.core.geometry;

/**
 * A predefined class for angular units of measurement.
 */
public class AngularUnit extends Unit
{
	/**
	 * The possible codes for AngularUnit.
	 */
	public static interface Code
	{
		/** Export code 9101. */
		public static final int    RADIAN = 9101;
		/** Export code 9102. */
		public static final int    DEGREE = 9102;
		/** Export code 9103. */
		public static final int    MINUTE = 9103;
		/** Export code 9104. */
		public static final int    SECOND = 9104;
		/** Export code 9105. */
		public static final int    GRAD = 9105;
		/** Export code 9106. */
		public static final int    GON = 9106;
		/** Export code 9109. */
		public static final int    MICRORADIAN = 9109;
		/** Export code 9112. */
		public static final int    MINUTE_CENTESIMAL = 9112;
		/** Export code 9113. */
		public static final int    SECOND_CENTESIMAL = 9113;
		/** Export code 9114. */
		public static final int    MIL_6400 = 9114;
	};

	/**
	 * Initializes a new instance of the class specifying its Well Known ID (WKID)
	 * for axis of an angle. The codes are defined in the AngularUnit.Code.
	 *
	 * @param wkid
	 *            The WKID of the unit of an axis of an angle.
	 */
	public AngularUnit(int wkid)
	{
		// Only the WKID is stored, without any check; the abbreviation, names and ID are looked up
		// from it lazily by the getters below.
		mWKID = wkid;
	}

	/**
	 * Converts the "value" expressed in radians into the units of the object
	 * (degree, radian and so on).
	 *
	 * @param value
	 *            The value expressed in radians.
	 * @return The value expressed in the units of the object (degree, radian
	 *         and so on).
	 */
	public double convertFromRadians(double value)
	{
		// The unit-to-base factor is radians per unit, so dividing undoes convertToRadians; with a
		// factor of 2, 6 radians become 3 units.
		return value / getUnitToBaseFactor();
	}

	/**
	 * Converts the "value" in units of the object (degree, radian and so on)
	 * into radians.
	 *
	 * @param value
	 *            The "value" expressed in units of the object (degrees, radians and so on).
	 * @return The "value" in radians.
	 */
	public double convertToRadians(double value)
	{
		return value * getUnitToBaseFactor();
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof AngularUnit))
			return false;

		// The instanceof test means an AngularUnit never equals an AreaUnit or any other unit
		// type, whatever the WKIDs; matching types then compare WKIDs natively.
		Unit unit = (Unit) other;
		return nativeEquals(mWKID, unit.mWKID);
	}

	@Override
	public String getAbbreviation()
	{
		// Null means not yet fetched; a null result from the native lookup is fetched again on the
		// next call.
		if (mAbbreviation == null)
		{
			mAbbreviation = nativeGetAbbreviation(mWKID);
		}
		return mAbbreviation;
	}

	@Override
	public double getConversionFactor(Unit anotherUnit)
	{
		UnitType unitType = anotherUnit.getUnitType();
		if (unitType != UnitType.ANGULAR)
			throw new GeometryException("invalid_call");

		// Multiplying a value in this unit by the result gives it in anotherUnit; factors 2 and
		// 0.5 give 4. A null anotherUnit throws before the type check.
		return getUnitToBaseFactor() / anotherUnit.getUnitToBaseFactor();
	}

	@Override
	public String getDisplayName()
	{
		if (mDisplayName == null)
		{
			mDisplayName = nativeGetDisplayName(mWKID);
		}
		return mDisplayName;
	}

	@Override
	public int getID()
	{
		// -1 marks the ID as not yet fetched.
		if (mID == -1)
		{
			mID = nativeGetID(mWKID);
		}
		return mID;
	}

	@Override
	public String getName()
	{
		if (mName == null)
		{
			mName = nativeGetName(mWKID);
		}
		return mName;
	}

	@Override
	public String getPluralDisplayName()
	{
		if (mPluralDisplayName == null)
		{
			mPluralDisplayName = nativeGetPluralDisplayName(mWKID);
		}
		return mPluralDisplayName;
	}

	@Override
	public UnitType getUnitType()
	{
		return UnitType.ANGULAR;
	}

	private final static long serialVersionUID = 1;

	native static String nativeGetAbbreviation(int AngularUnit);

	native static boolean nativeEquals(int AngularUnit1,
			int AngularUnit2);

	native static String nativeGetDisplayName(int AngularUnit);

	native static String nativeGetName(int AngularUnit);

	native static String nativeGetPluralDisplayName(int AngularUnit);

	native static int nativeGetID(int AngularUnit);

}
