/*
 * Silence element (type 10) holding one duration, encoded as a single integer field with id 14.
 */
package app.stp.pdu;

import app.log.AppLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SilenceItem extends TransmissionBase {
	public int duration;
	final private String tag = "IESilence";
	public SilenceItem () {
		// silence IE type
		super (10);
	}
	@Override
	public int bodyLength() {
		// One int field is a 4-byte header plus a 4-byte value, so the body is always 8.
		return 4 + 4;
	}
	@Override
	public SilenceItem  clone () {
		SilenceItem ns = new SilenceItem();
		ns.typeId = typeId;
		ns.duration = duration;
		return ns;
	}
	public  void decode (DataInputStream is) throws IeException, IOException 
	{
		AppLog.info (tag, "decoding...");
		int length = IeCodec.readHeader (is, 10);
		// A header length other than 8 is rejected before the duration is read.
		if (length != bodyLength() )
			throw new IeException ( 10, tag + ": decoder length mismatch");
		duration = IeCodec.readIntBigEndian (is, 14);
	}
	public void encode(DataOutputStream os) throws IOException 
	{	
		AppLog.info (tag, "encoding...");
		IeCodec.writeHeader (os, 10, bodyLength());
		IeCodec.writeInt(os, 14, duration);
	}
}
