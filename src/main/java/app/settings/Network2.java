/*
 * Holds a net's id, type and name together with its NetEntry member list, and turns that list into
 * Port objects taken from, or added to, the shared TalkGroupRegistry. The two constructors that
 * receive net data go through setNetData, which stores the entry and rebuilds the ports with
 * loadPorts. Ordering and equality switch between update time and net id according to the global
 * AppSettings.lockScreenEnabled and TalkGroupRegistry.sorting flags. Several checks compare
 * members or ports against the local asset id from RiosSiteClient.
 */
package app.settings;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.log.AppLog;

import com.cyrevia.rios.sw.SW;
import com.cyrevia.sound.AudioStreamReceiver;

import java.util.ArrayList;

import org.apache.commons.io.EndianUtils;

public class Network2 implements Comparable<Network2> {
    int netId;
    int netType;
    String netName;
    public NetEntry netData;
    ArrayList<Port> ports;
    public SW.Net netConfig = null;
    private long updateTime = 0;
    private AudioStreamReceiver.Stream audioSink;

    /**
     * Starts with an empty entry and an empty port list; unlike the other constructors it does not
     * run loadPorts.
     */
    public Network2(int num, int type, String name) {
        this.netId = num;
        this.netType = type;
        this.netName = name;
        netData = new NetEntry();
        ports = new ArrayList<Port>(10);
    }

    public Network2(SW.Net net) {
        this.netId = net.getNetId();
        this.netType = (byte)net.getNetType().ordinal();
        this.netName = net.getName();
        this.netConfig = net;
        setNetData(new NetEntry(net));
    }

    public Network2(NetEntry entry) {
        this.netId = entry.netId;
        this.netType = entry.type;
        this.netName = entry.name;
        this.netConfig = entry.net;
        setNetData(entry);
    }

    /**
     * Writes one record of HeaderInfo.getHeaderSize() bytes per member, covering members 0 to
     * length-2, so 3 members give 2 records. Each record is five little-endian ints: 20, 11, the
     * net id, the member address, and 1 when isSpecial is false or 0 when it is true. A member
     * equal to the local asset id keeps its slot, but the slot stays all zeros.
     */
    public byte[] serialize(boolean isSpecial) {
        int count = Math.max(netData.members.length - 1, 0);
        byte[] buf = new byte[HeaderInfo.getHeaderSize() * count];
        int key = getNetId();
        for ( int i = 0; i < count; i++ ) {
            int address = netData.members[i].address;
            if ( address == RiosSiteClient.getAssetId())
                continue;
            int currentPos = HeaderInfo.getHeaderSize() * i;
            EndianUtils.writeSwappedInteger(buf,currentPos + 0,20);
            EndianUtils.writeSwappedInteger(buf,currentPos + 4,11);
            EndianUtils.writeSwappedInteger(buf,currentPos + 8,key);
            EndianUtils.writeSwappedInteger(buf,currentPos + 12,address);
            EndianUtils.writeSwappedInteger(buf,currentPos + 16,!isSpecial ? 1 : 0);
        }
        return buf;
    }

    /**
     * Walks memberCount entries. It reuses the registered port for each address, or creates,
     * labels and registers one named from the site id and the low 16 bits of the address, such as
     * "nm-[4.12]".
     */
    public void loadPorts() {
        ports = new ArrayList<Port>(netData.memberCount);
        for( int i = 0; i < netData.memberCount; i++ ) {
            Port port = TalkGroupRegistry.findPort(netData.members[i].address);
            boolean skip = true;
            if ( port == null) {
                int siteId = netData.members[i].getSiteId();
                AppLog.info("MULTISITE", String.format("creating new port object for %d-%d",siteId,netData.members[i].address & 0xFFFF));
                String name = String.format("nm-[%d.%d]",siteId,netData.members[i].address & 0xFFFF);
                port = new Port( "-", name, netData.members[i].address);
                port.updateDisplayName();
                port.updateLabel();
                TalkGroupRegistry.addPort(port);
            }
            // Type 7 nets only list hidden ports.
            if ((netData.type != 7) || port.isHidden())
                skip = false;
            if ( skip == false )
                ports.add(port);
        }
    }

    public String getName() { return netName; }
    public Port findPort(int address) {
        for( Port port : ports ) {
            if ( port.portId == address)
                return port;
        }
        return null;
    }

    /**
     * While the registry is sorting with the lock screen enabled, two nets match when their update
     * times are equal; in every other case they match by net id.
     */
    @Override
    public boolean equals(Object other) {
        Network2 o = (Network2)other;
        if ( TalkGroupRegistry.sorting ) {
            if ( !(other instanceof Network2))
                return false;
            if ( AppSettings.lockScreenEnabled ) {
                if (getUpdateTime() != o.getUpdateTime())
                    return false;
                else
                    return true;
            }
        }
        return getNetId() == o.getNetId(); // Otherwise, the objects are considered to be the same.
    }

    /**
     * With the lock screen enabled the most recently updated net sorts first; otherwise nets sort
     * by ascending id, so id 3 comes before id 12.
     */
    @Override
    public int compareTo(Network2 other) {
        int result = 0;
        if ( AppSettings.lockScreenEnabled ) {
            result = Long.compare(other.getUpdateTime(), this.getUpdateTime());
        }
        else
            result = Integer.compare(getNetId(), other.getNetId());
        return result;
    }

    public int[] getPortIds() {
        int[] id = new int[ports.size()];
        for( int i = 0; i < ports.size(); i++ ) {
            id[i] = ports.get(i).portId;
        }
        return id;
    }

    public ArrayList<Port> getPorts() { return ports;   }
    public int getType() { return netType;   }
    public AudioStreamReceiver.Stream getAudioSink() { return audioSink; }
    public int getNetId() { return netId;   }

    /**
     * Returns the first port that is not the local asset's own port, or null.
     */
    public Port getActivePort() {
        for( Port port : ports ) {
            if ( !port.isOwnPort())
                return port;
        }
        return null;
    }
    public int getParentNetId() {
        if ( netData == null )
            return 0;
        SW.Net subNet = netData.net;
        if ( subNet == null )
            return 0;
        return subNet.getParentNetId();
    }


    public int getEntryCount() { return netData.memberCount; }
    public long getUpdateTime() {
        return updateTime;
    }
    /**
     * Compares the net id with the selected index of the logged-on site's channel controller;
     * false when no site is logged on.
     */
    public boolean isCurrentNet() {
        RiosSiteClient session = RiosSiteClient.getLogonSite();
        if ( session == null )
            return false;
        return getNetId() == session.channelController.getSelectedIndex();
    }
    public boolean isOwnNet() {
        int assetId = RiosSiteClient.getAssetId();
        return this.hasEntry(assetId);
    }
    /**
     * Type 7 is special when the local asset owns the net. Types 2, 131, 132 and 133 are special
     * when their first member is the globally selected port, where 0 means nothing is selected.
     * Every other type gives false.
     */
    public boolean isSpecialNet()
    {
        switch ( netType ) {
            case 7:
                return RiosSiteClient.getAssetId() == netConfig.getNetOwnerId();
            case 2:
            case 131:
            case 132:
            case 133:
                if ( netData == null )
                    return false;
                if ( netData.members == null )
                    return false;
                if ( netData.members.length == 0 )
                    return false;

                if ( Port.selectedPortId == 0 )
                    return false;
                return netData.members[0].address == Port.selectedPortId;
        }
        return false;
    }
    public boolean isPrivate() {
        SW.Net net = netData.net;
        if ( net == null )
            return false;
        return net.getIsPrivate();
    }

    public boolean isBaseType() {
        return ( netType == 1 || netType == 2 );
    }

    public Port getPort(int position) { return ports.get(position); }

    @Override
    public String toString() {
        // A private net is named after its first non-own port, as "PRV-" plus that port's label.
        if ( isPrivate()) {
            if ( getActivePort() != null )
               return "PRV-" + getActivePort().getLabel();
            else
                return "PRV-(Empty)";
        }
        else
            return netName;
    }

    public int getSize() { return ports.size(); }
    public boolean hasEntry(int address) {
        if ( netData == null )
            return false;
        return netData.containsMember(address);
    }

    public void setName(String name) {
        this.netName = name;
    }
    public void setAudioSink(AudioStreamReceiver.Stream stream) {
        this.audioSink = stream;
    }

    /**
     * Setting the entry rebuilds the port list from it, so the ports follow the newest member
     * data.
     */
    public void setNetData(NetEntry netData) {
        this.netData = netData;
        loadPorts();
        byte[] entries = serialize(false);
    }

    public void setUpdateTime(long timestamp) {
        this.updateTime = timestamp;
    }
}
