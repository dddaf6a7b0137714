package app.settings;

import android.annotation.SuppressLint;

import app.garteren.RiosSiteClient;
import app.log.AppLog;

import com.cyrevia.rios.sw.SW;

import org.apache.commons.io.EndianUtils;

/**
 * A net definition that can be built from an SW.Net message and written out in a fixed
 * little-endian binary layout.
 */
public class NetEntry
{
	public String   name = "";
	public int size        = 0;
	public int netId       = -1;
	public int flags       = 0;
	public int type        = 0;
	public byte flags1     = (byte)0;
	public byte flags2     = (byte)0;
	public byte memberCount = (byte)0;
	public byte flags3     = (byte)0;

	public NetAddress[] members = new NetAddress[0];
	public boolean enabled = true;
	public SW.Net net;

	
	public static int getRecordSize()
	{
		// Header bytes before the member array. Each member adds 8, so 3 members need 173 bytes.
		return 149;  //The fixed size minus the actual members array
	}
	
	
	public boolean isHidden()
	{
		// Only type 7 can be hidden. A private net with no members stays visible. Otherwise it is
		// hidden when the local asset is not a member. net must already be set.
		if (type != 7) return false;
		if (net.getIsPrivate() && net.getNetMembersCount() == 0) return false;
		return net.getIsPrivate() && (!hasMember(RiosSiteClient.getAssetId()));
	}
	
	
	public int getNetGroup()
	{
		// Upper 16 bits of the id: 0x00030005 gives group 3 and prints as "3-5" in toString.
		return ((netId >> 16) & 0x0000FFFF);
	}
	
	
	public SW.Net toProto()
	{
		SW.Net.Builder b = SW.Net.newBuilder();
		b.setName(name);
		b.setNetEnabled(enabled);
		b.setNetId(netId);
		NetAddress addr;
		for (int i=0;i<memberCount;i++)
		{
			addr = members[i];
			b.addNetMembers(i,addr.toMessage());
		}
		
		return b.build();
	}
	
	
	public boolean hasMember(int id)
	{
		boolean v = false;
		
		for (int i=0;i<memberCount;i++)
		{
			if (members[i].address == id)
			{
				v = true;
				break;
			}
		}
		
		return v;
	}
	
	/** Does any member belong to the group with the given ID (upper 16 bits of its id)? */
	public boolean hasMemberGroup(int id)
	{
		boolean v = false;
		
		for (int i=0;i<memberCount;i++)
		{
			if (((members[i].address >> 16) & 0x0000FFFF) == id)
			{
				v = true;
				break;
			}
		}
		
		return v;
	}
	
	
	/** Check if the first member matches the given id */
	public boolean isFirstMember(int id)
	{
		return( (memberCount > 0) && ((members[0] != null) && (members[0].address == id)));
	}

	
	public String describe()
	{
		StringBuilder b = new StringBuilder(toString());
		b.append("Members");
		b.append('\n');
		
		for (int i=0;i<memberCount;i++) 
		{
			b.append(members[i].toString());
			b.append('\n');
		}
		
		return b.toString();
	}
	
	
	public boolean containsMember(int memberId)
	{
		boolean value = false;
		for (int i=0;i<memberCount;i++)
		{
			if (members[i].address == memberId)
			{
				value = true;
				break;
			}
		}
		
		return value;
	}
	
	
	public void applyNet(SW.Net net)
	{
		AppLog.info("SW", String.format("Setting PBNet parentID = %d",net.getParentNetId()));
		this.net = net;
		name = net.getName();
		enabled = net.getNetEnabled();
		netId   = net.getNetId();
		// Kept in one byte, matching the single-byte count written at offset 147 by toBytes.
		memberCount = (byte)net.getNetMembersCount();
		members = new NetAddress[memberCount];
		for (int i=0;i<memberCount;i++)
		{
			members[i] = new NetAddress(net.getNetMembers(i));
		}
	}
	
	
	public byte[] toBytes()
	{
		// size is not computed here. It must already cover 149 plus 8 bytes per member, or the
		// writes below go out of range.
		byte[] data = new byte[size];
		EndianUtils.writeSwappedInteger(data,0,size);
		EndianUtils.writeSwappedInteger(data,4,4);
		EndianUtils.writeSwappedInteger(data,8,netId);
		EndianUtils.writeSwappedInteger(data,12,flags);
		
		data[16] = (byte)(type & 0xFF);
		// The name field spans offsets 17 to 144. The copy length is the encoded byte count, capped at 128.
		byte[] nameBytes = name.getBytes();
		System.arraycopy(nameBytes,0,data,17,Math.min(nameBytes.length,128));
		data[145 ] = flags1;
		data[146 ] = flags2;
		data[147 ] = memberCount;
		data[148 ] = flags3;
		int offset = 149;
		int index  = 0;
		for (int i=0;i<memberCount;i++)
		{
			// Each member takes 8 bytes: a short address type, short flags and an int asset id,
			// all little-endian.
			index = offset + (i * 8);
			EndianUtils.writeSwappedShort(data,index  ,members[i].netMemberType);
			EndianUtils.writeSwappedShort(data,index+2,members[i].priority);
			EndianUtils.writeSwappedInteger(data,index+4,members[i].address);
		}
		
		return data;
	}
	
	/**
	 * net stays null until applyNet, so isHidden on a type 7 entry needs it set first.
	 */
	public NetEntry()
	{
		this.name = "{new}";
		this.enabled = true;
	}
	
	public NetEntry(SW.Net net)
	{
		applyNet(net);
	}
	
	
	@SuppressLint("DefaultLocale")
	public String toString()
	{
		return String.format("[%s] %d-%d",name,getNetGroup(),netId & 0x0000FFFF);
	}
}
