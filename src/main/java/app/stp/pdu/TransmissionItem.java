/*
 * Represents one transmission item and its wire element. The element holds label, priority,
 * retries and scheduleId fields, followed by one payload element chosen by type: tone (9), silence
 * (10), audio file (11) or a playlist (1) of nested items encoded with type 19. bodyLength, encode
 * and decode all branch on type, so the payload object for that type must be present, as setType
 * creates it, before the item is measured or encoded. id is local and never written; scheduleId is
 * the GUID carried on the wire.
 */
package app.stp.pdu;

import android.annotation.SuppressLint;

import app.log.AppLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class TransmissionItem extends TransmissionBase {

	public UUID id = UUID.randomUUID();
	public UUID scheduleId = UUID.randomUUID();

	public ArrayList <TransmissionItem> playlistItems = null;
	public String label = "";
	public int type ;
	public int priority;
	public int retries;
	public DecoderIe toneData;
	public SilenceItem silenceData;
	public AudioFileIe fileData;
	/**
	 * The argument becomes the element's typeId, which decode expects in the header. type, the
	 * payload kind, stays 0 until setType or decode sets it.
	 */
	public TransmissionItem ( int type) 
	{
		super(type);
		this.scheduleId = UUID.randomUUID();
		this.priority = 0;
		this.retries = 0;
	}

	public TransmissionItem () {
		this (6);
	}

	private void encodePayload (DataOutputStream os) throws IOException 
	{
		switch (this.type)
		{
		case 11:
			fileData.encode (os);
			break;
		case 9:
			this.toneData.encode(os);
			break;
		case 1:
			int plLength = 0;
			int ix;
			for (ix=0; ix < playlistItems.size(); ix++)
				plLength += playlistItems.get (ix).totalLength();
			// The playlist header length is the sum of the entries' total lengths, each entry
			// adding its own 4-byte header.
			IeCodec.writeHeader (os, 1, plLength);
			for (ix=0; ix < playlistItems.size(); ix++)
				playlistItems.get (ix).encode(os);
			break;
		case 10:
			this.silenceData.encode(os);
			break;
		}
	}
	@Override
	public int bodyLength ()
	{
		// Counts the label plus its 4-byte header, 16 for the priority and retries int fields, 20
		// for the scheduleId GUID field and 4 for the payload element's header; the payload body
		// is then added. For a silence item labelled Tone: 8 + 16 + 20 + 4 + 8 = 56.
		int length = label.getBytes().length + 4 + 16 + 20 + 4;
		switch (this.type)
		{
			case 11:
				length += fileData.bodyLength();
				break;
			case 9:
				int tl = toneData.bodyLength();
				length += tl;
				break;
			case 1:
				for (int ix=0;  ix < this.playlistItems.size(); ix++)
				{
					length += playlistItems.get (ix).totalLength();
				}
				break;
			case 10:
				length += silenceData.bodyLength();
				break;
		}
		return length;
	}
	@Override
	public TransmissionItem clone ()
	{
		// The clone is built through the constructor, so it gets a fresh random id and scheduleId,
		// and is an entry of a playlist (19).
		TransmissionItem ti = new TransmissionItem (19);
		ti.priority = this.priority;
		ti.retries = this.retries;
		ti.label = this.label;
		ti.type = this.type;
		// Each payload is cloned, and playlist entries are cloned one by one.
		switch (ti.type)
		{
			case 11:
				ti.fileData = this.fileData.clone();
				break;
			case 1:
				ti.playlistItems = new ArrayList <TransmissionItem> (this.playlistItems.size());
				for (int ix =0; ix < playlistItems.size(); ix++)
				{
					TransmissionItem item  =  playlistItems.get(ix).clone();
					ti.playlistItems.add(item);
				}
				break;
			case 9:
				ti.toneData = toneData.clone();
				break;
			case 10:
				ti.silenceData = silenceData.clone();
				break;
		}
		return ti;
		
	}
	@SuppressLint("DefaultLocale")
	public  void decode (DataInputStream is) throws IeException, IOException 
	{
		// The header must carry this.typeId, so the caller constructs the item with the type it
		// expects: 6 inside a schedule, 19 for playlist entries.
		int length = IeCodec.readHeader (is, this.typeId);

		AppLog.debug ("STRAN", String.format ("**TransmissionItem(%d): Length: %d", typeId, length));
		int tti = 0;
		int itemLen = 0;
		int consumed = 0;
		int remaining = length;
		while (remaining > 0)
		{
			tti = IeCodec.peekId (is);
			// every field id seen is taken as the item type; the payload comes last
			this.type = tti;
			switch (tti)
			{
			case 2:
				this.scheduleId = IeCodec.readGuid (is, 2);	
				consumed += 20;
				remaining -= 20;
				break;
				case 32:
					label = IeCodec.readString (is, 32);
					AppLog.debug ("STRAN", String.format ("Transmission Item : %s ",this.label));
					remaining -= label.getBytes().length + 4;
					consumed  += label.getBytes().length + 4;
					break;
				case 7:
					this.priority = IeCodec.readIntBigEndian (is, 7);
					remaining -= 8;
					consumed  += 8;
					break;
				case 8:
					this.retries = IeCodec.readIntBigEndian (is, 8);
					remaining -= 8;
					consumed  += 8;
					break;
				case 9:
					AppLog.debug ("STRAN", "\t\t\tType: Tone");
					toneData = new DecoderIe ();
					toneData.decode (is);
					itemLen = toneData.totalLength();
					remaining -= itemLen;
					consumed  += itemLen;
					break;
				case 11:
					AppLog.debug ("STRAN", "\t\t\tType: File");
					fileData = new AudioFileIe ();	
					fileData.decode (is);
					itemLen = fileData.totalLength();
					remaining -= itemLen;
					consumed  += itemLen;
					break;
				case 10:
					AppLog.debug ("STRAN", "\t\t\tType: Silence");
					silenceData = new SilenceItem ();
					silenceData.decode (is);
					itemLen = silenceData.totalLength();
					remaining -= itemLen;
					consumed  += itemLen;
					break;
				case 1:
					// The playlist header adds 4 to consumed and each entry adds its recomputed
					// total length. remaining drops by the declared length plus 4 only after the
					// entries, so the two agree when the entries exactly fill the declared length.
					itemLen = IeCodec.readHeader (is, 1);
					consumed  += 4;
					AppLog.debug ("STRAN", String.format ("\t\t\tType: Playlist,  length = %d bytes", itemLen));
					this.playlistItems = new ArrayList <TransmissionItem> (5);
					int rem = itemLen;
					// Only type 19 entries may appear. The loop stops once the declared length is
					// used up, and an overrun is rejected below.
					while (rem > 0)
					{
						int id = IeCodec.peekId (is);
						switch (id)
						{
							case 19:
								TransmissionItem ti = new TransmissionItem (19);
								ti.decode (is);
								this.playlistItems.add(ti);
								int tv = ti.totalLength();
								AppLog.debug ("STRAN", String.format ("\t-playlist-TI [ %s ] of length %d bytes ", ti.label, ti.totalLength() ));
								rem -= tv;
								consumed  += tv;
								break;
							default:
								throw new IeException (1, String.format (" while parsing TI PlayList: unexpected id %d ", id));
						}
					}
					if (rem < 0)
						throw new IeException (1, String.format (" while parsing TI PlayList: remaining is %d ! ", rem));
					remaining -= itemLen + 4;

					break;
					default:
						throw new IeException (this.typeId, String.format ("unexpected field id %d in TI", tti));
			}
		}
		AppLog.debug ("STRAN", String.format ("decoded TI: %s with %d bytes remaining", this.toString(), remaining));
		if (length != consumed)
			throw new IeException (this.typeId, String.format ("decoded size %d does not equal header declaration %d ", consumed,length));
	}
	/**
	 * Fields go out as label, priority, retries, scheduleId and then the payload last, which is
	 * what lets decode finish with type set to the payload's id.
	 */
	public void encode (DataOutputStream os) throws IOException 
	{
		int length = bodyLength();
		IeCodec.writeHeader (os, this.typeId, length);
		
		IeCodec.writeString(os, 32, this.label);
		IeCodec.writeInt (os, 7, this.priority);
		IeCodec.writeInt (os, 8, this.retries);
		IeCodec.writeGuid (os, 2, this.scheduleId);
		encodePayload (os);
	}
	public UUID getId() {
		return id;
	}
	/**
	 * Replaces any existing payload with a new empty one and resets the label; other codes change
	 * type only.
	 */
	public void setType(int type) 
	{
		this.type = type;
		switch (type)
		{
		case 9: 
			{
			label = "Tone";
			this.toneData = new DecoderIe ();
			}
			break;
		case 11: 
			{
			label = "Audio File";
			this.fileData = new AudioFileIe ();
			}
			break;
		case 10: 
			{
			label = "Pause";
			this.silenceData = new SilenceItem();
			}
			break;
		case 1: 
			{
			label = "Playlist";
			this.playlistItems = new ArrayList <TransmissionItem> (5);
			}
			break;
		}
	}
	
	@Override
	@SuppressLint("DefaultLocale")
	public String toString ()
	{
		StringBuilder sb = new StringBuilder ();
		// A missing payload or playlist throws here; the error is logged and the text built so far
		// is returned.
		try
		{
			switch (type)
			{
				case 9:
					sb.append (String.format ("TI_TONE[ Freq: %d, Duration: %d ", this.toneData.level, this.toneData.offset ) );
					break;
				case 11:
					sb.append (String.format ("TI_FILE[ Name: %s ", this.fileData.fileName ) );
					break;
				case 1:
					sb.append ("\n{List-Start}\n");
					for (int ix = 0; ix < playlistItems.size(); ix++)
					{
						sb.append (ix);
						sb.append (":");
						sb.append (playlistItems.get(ix).toString());
						sb.append ("\n");
					}
					sb.append ("{List-End}\n");
					break;
				case 10:
					sb.append (String.format ("TI_SILENCE[ Duration: %d ", this.silenceData.duration ) );
					break;
			}
			sb.append (" ]");
		}catch (Exception e)
		{
			String err = e.getMessage();
			if (err == null) err = e.toString();
			AppLog.error ("STRAN", err);
			e.printStackTrace();
		}
		return sb.toString();
	}
}
