/*
 * Holds a scheduled transmission and converts it to and from its wire element: a header, then id,
 * name, repeat count, start time, recurrence fields, one transmission item and a destination list.
 * encode writes the fields in a fixed order under a header length taken from bodyLength. decode
 * takes them in any order and checks the bytes it counted against the header. copyFrom lets
 * StranState update a schedule in place while TransmissionController.activeItems keeps pointing at
 * the live item.
 */
package app.stp.pdu;

import android.annotation.SuppressLint;

import app.log.AppLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ScheduledTransmission extends TransmissionBase {
	public TransmissionItem item;
	/**
	 * Local key that is never encoded; the controller finds schedules by it, while id is the one
	 * on the wire.
	 */
	public UUID internalId = UUID.randomUUID();
	public UUID id = UUID.randomUUID();
	public int startTime;
	public int recurringType;
	public int recurringInterval;
	public String name ="";
	public DestinationListIe destinations = new DestinationListIe();
	public int executionState = 0;
	public  String comment = "";
	public int repeatCount;

	/**
	 * The item starts as an empty playlist, because setType(1) creates its list and label.
	 */
	public ScheduledTransmission (int type) {
		super(type);
		item = new TransmissionItem (6);
		// default is playlist
		item.setType(1);
	}
	public ScheduledTransmission() {
		this (0);
	}
	/**
	 * Determine total body length of ST IE in bytes
	 * @return the length of the ST IE in bytes.
	 */
	@Override
	public int bodyLength ()
	{
		// Each field is a 4-byte header plus its value: a 7-byte name gives 11, the GUID 20, each
		// byte field 5 and each int 8, which makes 57 before the item and destinations. A field
		// added to encode must also be counted here, because this value is the header length that
		// encode writes.
		return  name.getBytes().length + 4 + 
				20 + // id
				5 + // repeat type
				8 + // start time
				5 + // recurring type
				8 + // recurring interval
				item.totalLength () +
				destinations.totalLength();
	}
	@SuppressLint("DefaultLocale")
	public void decode (DataInputStream is) throws IeException, IOException 
	{
		IeCodec.peekId (is);
		int length = IeCodec.readHeader (is, typeId);

		AppLog.debug ("STRAN", String.format ("**ScheduledTransmission: Length: %d", length));
		
		int fti;
    	int consumed = 0;
    	int remaining = length;
		// consumed and remaining change by the same amount, so they disagree with the header only
		// when a field runs past it: a header of 10 followed by a 20-byte id leaves remaining at
		// -10 and consumed at 20, and the check below throws.
		while (remaining > 0)
		{
			fti = IeCodec.peekId(is);
			switch ((byte) fti)
			{
				case 2:
					this.id = IeCodec.readGuid (is, 2);
					consumed += 20; 
					remaining -= 20;
					break;
				case 32:
					this.name = IeCodec.readString (is, 32);
					remaining -= this.name.getBytes().length +  4;
					consumed += this.name.getBytes().length + 4;
					break;
				case 33:
					repeatCount = IeCodec.readByte (is, 33);
					remaining -= 5;
					consumed  += 5;
					break;
				case 3:
					startTime = IeCodec.readIntBigEndian (is, 3);
					remaining -= 8;
					consumed += 8;
					break;
				case 4:
					recurringType = IeCodec.readByte (is, 4);
					remaining -= 5;
					consumed  += 5;
					break;
				case 5:
					recurringInterval = IeCodec.readIntBigEndian (is, 5);
					remaining -= 8;
					consumed  += 8;
					break;
				case 6:
					// The child's declared length plus its 4-byte header is taken before decoding.
					int iLen = IeCodec.peekLength (is) + 4;
					this.item.decode (is);
					AppLog.debug ("STRAN", String.format (" completed parsing TI of ST with length %d", iLen) );
					remaining -= iLen;
					consumed  += iLen;
					break;
				case 35:
					destinations = new DestinationListIe ();
					destinations.decode (is);
					// The size is recomputed from the decoded list, not read from the stream.
					int dOffset = destinations.totalLength();
					AppLog.debug ("STRAN", String.format (" completed parsing dests of ST with length %d", dOffset));
					remaining -= dOffset;
					consumed += dOffset;
					break;
				default:
					throw new IeException (typeId, String.format ("unexpected field id %d in ST", fti));
			}
		}
		AppLog.info ("STRAN", String.format("*** Decoded ST: %s with %d bytes remaining ", this.toString(), remaining));
		if (length != consumed)
			throw new IeException ( typeId , String.format ( "decoded length %d does not match header length decleration %d ", consumed,length));
	}
	public void encode (DataOutputStream os) throws IOException {
		int length = bodyLength();
		
		IeCodec.writeHeader (os, typeId, length);
		IeCodec.writeGuid (os, 2, id);
		IeCodec.writeString (os, 32, name);
		IeCodec.writeByte (os, 33, repeatCount);
		IeCodec.writeInt (os, 3, startTime);
		IeCodec.writeByte (os, 4, recurringType);
		IeCodec.writeInt (os, 5, recurringInterval);
		item.encode (os);
		this.destinations.encode (os);
	}
	public int[ ] getDestinationIds ()
	{
		int [] array = new int [destinations.assetIds.size()];
		for (int ix = 0; ix  < destinations.assetIds.size(); ix ++)
			array[ix] = destinations.assetIds.get(ix);
		return array;
				
	}
	public UUID getInternalId() { return  internalId; }
	public void setDestinationIds (int[] ids) 
	{
		this.destinations.assetIds.clear();
		for (int ix = 0; ix < ids.length; ix++)
			destinations.assetIds.add(ids [ix]);
	}
	/**
	 * Keeps this schedule's id, internalId and comment. The item of st is adopted and stamped with
	 * this item's old scheduleId, id and type 6, so lookups by the old id still find it. It also
	 * replaces the old item in activeItems if that list held it.
	 */
	public void copyFrom (ScheduledTransmission st)
	{
		this.name = st.name;
		this.repeatCount = st.repeatCount;
		this.startTime = st.startTime;
		this.recurringType  = st.recurringType;
		this.recurringInterval = st.recurringInterval;
		this.executionState = st.executionState;

		destinations.assetIds.clear();
		destinations.assetIds.addAll (st.destinations.assetIds);

		UUID ss = this.item.scheduleId;
		UUID id = this.item.getId();
		this.item = st.item;
		
		this.item.typeId = 6;
		this.item.scheduleId = ss;
		this.item.id = id;
		
		if ( TransmissionController.findItemById (id) != null )
		{
			TransmissionController.removeItemById (id);
			TransmissionController.activeItems.add(item);
		}
	}
	@Override
	@SuppressLint("DefaultLocale")
	public String toString ()
	{
		String str = item.toString();
		return String.format ("ST [ ID=%s | startTime: %d | recurringType: %d | recurringInterval: %d |%s ]", id.toString(),startTime, 
				recurringType,recurringInterval, str);
	}
}
