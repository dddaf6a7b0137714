/*
 * Represents a net member whose address packs a site id in the high 16 bits and a port index in
 * the low 16, and converts it to and from the protobuf NetMember message. Site 3, port 7 is stored
 * as 0x00030007 and printed as "3.7".
 */
package app.settings;

import android.annotation.SuppressLint;

import com.cyrevia.rios.sw.SW;

public class NetAddress {
    public int address;
    public short netMemberType;

    public short priority;

    public String subId;

    /**
     * New members default to type 2, priority 0 and an empty sub id.
     */
    public NetAddress(int address) {
        this.address = address;
        netMemberType = 2;
        priority = 0;
        subId = "";
    }

    public SW.NetMember toMessage() {
        SW.NetMember member =  SW.NetMember.newBuilder()
                .setNetMemberType(SW.NetMemberType.valueOf(netMemberType))
                .setPortIndex(address & 0xffff)
                .setSiteID((address >> 16) & 0xffff)
                .setSubID(subId)
                .setPriority(priority)
                .build();
        return member;
    }
    public int getSiteId() {
        return ((address >> 16) & 0xffff);

    }
    public NetAddress(SW.NetMember member) {
        fromMessage(member);
    }

    public void fromMessage(SW.NetMember member) {
        address = member.getSiteID() << 16 | member.getPortIndex();
        // The byte cast keeps only the low 8 bits as a signed value, so a priority of 200 becomes
        // -56.
        priority = (short)(byte)member.getPriority();
        subId = member.getSubID();
        netMemberType = (short)(byte)member.getNetMemberType().ordinal();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        return String.format("%d.%d", (address >> 16) & 0xffff, (address & 0xffff));
    }
}
