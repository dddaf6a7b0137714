package app.stp.pdu;

public abstract class TransmissionBase {
	protected int typeId = 0;
	public TransmissionBase ( int id )
	{
		typeId = id;
	}
	public int totalLength()
	{
		// body plus the 4 byte IE header
		return bodyLength() + 4;
	}
	/**
	 * Body size in bytes, excluding the 4-byte header that totalLength adds.
	 */
	public abstract int bodyLength();
}
