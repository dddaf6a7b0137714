package app.settings;

import app.log.AppLog;

/**
 * A class for storing port authorization data.
 */

public class PortAuth 
{
	public int status;
	public int authMask;
	public int portLimit;
	public int[] portMasks;
	
	/**
	 * True when the port's mask shares at least one bit with networksMask, e.g. 0b0101 and 0b0100.
	 * A portNum outside portMasks is logged and refused.
	 */
	public boolean isPortAuthorized(int networksMask, short portNum)
	{
		if(portNum >= portMasks.length || portNum < 0)
		{
			AppLog.error("PORTAUTH", "portNum OUT OF RANGE ****");
			return false;
		}
		// Apply-mask to access-bits from the 'Port-Auth' and compare to mask filter of 'Network Allowd'.
		return (portMasks[portNum] & networksMask )!= 0;
	}
}
