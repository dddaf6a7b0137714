package com.esri.core.geometry;

/**
 * A predefined class for unites of area measurements.
 */
public class AreaUnit extends Unit
{
	/**
	 * The possible unit codes for areas.
	 */
	public static interface Code
	{
		/**
		 * These constants are not in numeric order, and the constructor also accepts a WKID that
		 * is not in this list.
		 */
		final static int HECTARE = 109401;
		final static int ACRE = 109402;
		final static int SQUARE_MILE_US = 109413;
		final static int SQUARE_YARD_CLARKE = 109415;
		final static int SQUARE_FOOT_CLARKE = 109407;
		final static int SQUARE_CHAIN_CLARKE = 109416;
		final static int SQUARE_LINK_CLARKE = 109417;
		final static int SQUARE_METER = 109404;
		final static int SQUARE_SMOOT = 109459;
		final static int SQUARE_FATHOM = 109408;
		final static int SQUARE_FOOT = 109405;
		final static int SQUARE_MILE_STATUTE = 109439;
		final static int SQUARE_YARD = 109442;
		final static int SQUARE_CHAIN = 109444;
		final static int SQUARE_LINK = 109445;
		final static int ACRE_US = 109403;
		final static int SQUARE_CHAIN_US = 109411;
		final static int SQUARE_LINK_US = 109412;
		final static int SQUARE_INCH = 109453;
		final static int SQUARE_ROD_US = 109456;
		final static int SQUARE_FOOT_US = 109406;
		final static int SQUARE_YARD_US = 109443;
		final static int SQUARE_INCH_US = 109454;
		final static int SQUARE_MILLIMETER = 109452;
		final static int SQUARE_CENTIMETER = 109451;
		final static int SQUARE_DECIMETER = 109450;
		final static int SQUARE_KILOMETER = 109414;
		final static int SQUARE_METER_GERMAN = 109410;
		final static int SQUARE_NAUTICAL_MILE = 109409;
		final static int SQUARE_ROD = 109455;
		final static int SQUARE_YARD_SEARS = 109418;
		final static int SQUARE_FOOT_SEARS = 109419;
		final static int SQUARE_CHAIN_SEARS = 109420;
		final static int SQUARE_LINK_SEARS = 109421;
		final static int SQUARE_CHAIN_BENOIT_A = 109424;
		final static int SQUARE_YARD_BENOIT_A = 109422;
		final static int SQUARE_FOOT_BENOIT_A = 109423;
		final static int SQUARE_LINK_BENOIT_A = 109425;
		final static int SQUARE_YARD_BENOIT_B = 109426;
		final static int SQUARE_FOOT_BENOIT_B = 109427;
		final static int SQUARE_CHAIN_BENOIT_B = 109428;
		final static int SQUARE_LINK_BENOIT_B = 109429;
		final static int SQUARE_YARD_SEARS_1922_TRUNC = 109446;
		final static int SQUARE_FOOT_SEARS_1922_TRUNC = 109447;
		final static int SQUARE_CHAIN_SEARS_1922_TRUNC = 109448;
		final static int SQUARE_LINK_SEARS_1922_TRUNC = 109449;
		final static int SQUARE_FOOT_1865 = 109430;
		final static int SQUARE_YARD_INDIAN = 109435;
		final static int SQUARE_YARD_INDIAN_1937 = 109436;
		final static int SQUARE_YARD_INDIAN_1962 = 109437;
		final static int SQUARE_YARD_INDIAN_1975 = 109438;
		final static int SQUARE_FOOT_INDIAN = 109431;
		final static int SQUARE_FOOT_INDIAN_1937 = 109432;
		final static int SQUARE_FOOT_INDIAN_1962 = 109433;
		final static int SQUARE_FOOT_INDIAN_1975 = 109434;
		final static int SQUARE_FOOT_GOLD_COAST = 109440;
		final static int SQUARE_FOOT_BRITISH_1936 = 109441;
		final static int SQUARE_NAUTICAL_MILE_US = 109457;
		final static int SQUARE_NAUTICAL_MILE_UK = 109458;
		final static int SQUARE_KM50 = 109460;
		final static int SQUARE_KM150 = 109461;
	};

	/**
	 * Initializes a new instance of the class specifying its Well Known ID (WKID).
	 * The codes are defined in the AreaUnit.Code.
	 *
	 * @param wkid
	 *            The WKID of the unit of area.
	 */
	public AreaUnit(int wkid)
	{
		// Only the WKID is stored, without any check; the abbreviation, names and ID are fetched
		// from it lazily and cached in the inherited fields.
		mWKID = wkid;
	}

	/**
	 * Converts a value expressed in square meters into units of the object
	 * (for example, acre or hectare.)
	 *
	 * @param value
	 *            The value expressed in square meters.
	 * @return The value exressed in the units of the object. (for example, acre or hectare.)
	 * 
	 * @see #convertToSquareMeters
	 */
	public double convertFromSquareMeters(double value)
	{
		// The unit-to-base factor is square meters per unit, so this divides where
		// convertToSquareMeters multiplies; with a factor of 10000, 25000 square meters become 2.5
		// units.
		return value / getUnitToBaseFactor();
	}

	/**
	 * Converts a "value" expressed in the units of the object (for example, acre or hectare)
	 * into square meters.
	 *
	 * @param value
	 *            Value expressed in the units of the object.
	 * @return The converted "value" in square meters.
	 * 
	 * @see #convertFromSquareMeters
	 */
	public double convertToSquareMeters(double value)
	{
		// Inverse of convertFromSquareMeters; with a factor of 100, 3 units give 300 square
		// meters.
		return value * getUnitToBaseFactor();
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
			return true;
		// An AngularUnit or any other non-area unit never equals this, even with the same WKID;
		// area units compare their WKIDs natively.
		if (!(other instanceof AreaUnit))
			return false;

		Unit unit = (Unit) other;
		return nativeEquals(mWKID, unit.mWKID);
	}

	@Override
	public String getAbbreviation()
	{
		// Null means not yet fetched, so each string is looked up at most once, unless the native
		// call itself returns null.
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
		// Area factors are only comparable with other area units; any other unit type is rejected
		// with an exception.
		if (unitType != UnitType.AREA)
			throw new GeometryException("invalid call");

		// Multiplying a value in this unit by the result converts it to anotherUnit; factors 10000
		// and 100 give 100.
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
		// -1 marks the ID as not yet fetched; if the native lookup itself returned -1, it would be
		// called again every time.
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
		return UnitType.AREA;
	}

	/**
	 * Keep this value unchanged so that serialized instances stay readable.
	 */
	private final static long serialVersionUID = 1;

	native static String nativeGetAbbreviation(int AreaUnit);

	native static boolean nativeEquals(int AreaUnit1, int AreaUnit2);

	native static String nativeGetDisplayName(int AreaUnit);

	native static String nativeGetName(int AreaUnit);

	native static String nativeGetPluralDisplayName(int AreaUnit);

	native static int nativeGetID(int AreaUnit);
}
