/*
 * Maps a transmission item type code to a display name, returning "invalid" for any code not
 * listed.
 */
package app.stp.pdu;

public class ItemTypes {
	public static String typeName (int type)
	{
		switch (type)
		{
			case 9: 		return "Tone";
			case 11:	 		return "Audio File" ;
			case 1: 	return "PlayList";
			case 10:  	return "Silence";
			default:
				return "invalid";
		}
	}
}
