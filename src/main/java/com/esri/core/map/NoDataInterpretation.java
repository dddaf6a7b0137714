package com.esri.core.map;

/**
 *
 *This enumeration indicates whether or not NoData values are essential when mosaicking rasters.
 *
 */
public enum NoDataInterpretation 
{
	
	NO_DATA_MATCH_ANY("esriNoDataMatchAny"),
	
	/**
	 * Any overlapping rasters having NoData in a particular pixel will result 
	 * in a NoData value for the rendering of the output image for that pixel, 
	 * regardless of the values of the same pixel from all other overlapping rasters
	 */
	
	NO_DATA_MATCH_ALL("esriNoDataMatchAll");

	
	private final String value;


	NoDataInterpretation(String value)
	{
		this.value = value;
	}
	
	/**
	 * Exact, case-sensitive match on the service string. Null or an unlisted string gives null.
	 */
	public static NoDataInterpretation fromString(String text) 
	{
	        if(text != null)
	        {
	            for (NoDataInterpretation currentMode : NoDataInterpretation.values ()) 
	            {
	                if (text.equals(currentMode.value)) 
	                {
	                    return currentMode;
	                }
	            }
	            
	        }
	        
	        return null;
	}
	
	@Override
    public String toString() 
	{
        // Returns the service string rather than the constant name, so fromString(x.toString())
        // gives x back.
        return value;
    }
}
