/*
 * Keeps one port's display state, flags and positions. Each port owns a list of named position
 * sources that starts with "_BASE": phone location updates write to that base record, and GPS
 * reports add or update a source per source name. Label and display name are built on first use
 * and cached, so they change only when updateLabel or updateDisplayName runs again. Connection
 * checks take the net from the upper half of the id and ask RiosSiteClient and
 * ConnectionController for the matching session.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.location.Location;

import app.garteren.ConnectionController;
import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;

import com.google.android.gms.maps.model.LatLng;
import com.cyrevia.gps.Gps;
import com.cyrevia.sound.AudioStreamReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

import org.apache.commons.io.EndianUtils;

/**
 * Ids pack a net number in the upper 16 bits and a port number in the lower 16 bits. For example,
 * 0x00030007 is net 3, port 7. Sorting and equality depend on two global flags,
 * AppSettings.lockScreenEnabled and TalkGroupRegistry.sorting.
 */
public class Port extends Object implements Comparable<Port> {
    public static int instanceCount = 0;
    /**
     * Globally selected port id, 0 meaning none; the selected port's label gets a trailing "*".
     */
    public static int selectedPortId = 0;
    private int priority;
    private int color;
    private Network2 network = null;
    /**
     * The constructor always adds "_BASE" first, and getBaseData relies on finding it.
     */
    private ArrayList<PortSource> sources = new ArrayList<>(5);
    public int portId;
    public int netNumber;
    public String shortName;
    public String title;
    private String sourceName;
    private String note;
    boolean portActive;
    boolean expanded;
    boolean muted;
    private boolean routeEnabled;
    /**
     * When above zero, getBaseData replaces the base position with the origin coordinates.
     */
    private int scale;
    private String label;
    /**
     * Ten slots; an index outside 0 to 9 throws.
     */
    private String[] slots;
    private String alias;
    private double originLat;
    private double originLon;
    boolean autoConnect;
    private int status;
    private boolean noteSet;
    private boolean enabled;
    public boolean hidden;
    boolean logEnabled;
    private String displayName;
    private int mode;
    public boolean locked;
    private AudioStreamReceiver.Stream audioSink;
    public AudioStreamReceiver.Stream output ;
    private long timestamp;
    private boolean visible;

    /**
     * New ports start active, expanded, unmuted, routed and auto-connecting, with status 1 and a
     * light gray colour, and each one raises the shared instance count.
     */
    public Port(String title, String shortName, int portId) {
        byte[] buf = new byte[HeaderInfo.getHeaderSize()];
        this.originLat = 0;
        this.originLon = 0;
        this.scale = 0;
        this.logEnabled = true;
        this.autoConnect = true;
        this.note = "";
        this.status = 1;
        this.locked = false;
        this.noteSet=false;
        this.displayName = null;
        this.label = null;
        this.routeEnabled = true;
        this.expanded = true;
        this.portActive = true;
        this.muted = false;
        this.slots = new String[] { "","","","","","","","","","" };
        ++instanceCount;
        this.portId = portId;
        this.netNumber = (portId >> 16) & 0xFFFF;
        this.shortName = shortName;
        this.title = title;
        this.hidden = false;
        this.color = Color.LTGRAY;
        PortSource baseSource = new PortSource();
        baseSource.setName("_BASE");
        baseSource.data = new PositionRecord(portId);
        writeHeader();
        sources.add(baseSource);
    }

    private void writeHeader() {
        byte[] buf = new byte[HeaderInfo.getHeaderSize()];
        EndianUtils.writeSwappedInteger(buf, 0, 20);
        EndianUtils.writeSwappedInteger(buf, 4, 11);
        EndianUtils.writeSwappedInteger(buf, 8, 0);
        EndianUtils.writeSwappedInteger(buf, 12, portId);
        EndianUtils.writeSwappedInteger(buf, 16, 0);
    }

    public boolean isPortActive() {
        return this.portActive;
    }

    public boolean isBaseOnline() {
        if (getBaseData() == null) {
            return false;
        }
        return getBaseData().hasLocation();
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isNetworkCurrent() {
        if (getNetwork() == null)
            return false;
        return getNetwork().isCurrentNet();
    }

    /**
     * Compares the display name, so a short name of exactly "DISABLED" marks the port disabled.
     */
    public boolean isDisabled() {
        return (getDisplayName().compareTo("DISABLED") == 0);
    }

    /**
     * The net number in the upper 16 bits is compared with the logged-on site id.
     */
    public boolean isOwnNetwork() {
        int netId = (this.portId >> 16) & 0xFFFF;
        int localNetId = RiosSiteClient.getLogonSiteId();
        return (netId == localNetId);
    }

    public boolean isIdle() {
        return (status == 0);
    }

    /**
     * Ports on the logged-on site never need it; otherwise a missing session for the port's net,
     * or one that is not connected or not fully logged on, means a reconnect is needed.
     */
    public boolean needsReconnect() {
        boolean ownNetwork = isOwnNetwork();
        if (ownNetwork)
            return false; // You never need to reconnect to your own network.
        int netId = getNetId();
        RiosSiteClient session = ConnectionController.sessionForSite(netId);
        if (session == null)
            return true;
        return (!session.isConnected() || !session.isLogonComplete());
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isNoteSet() {
        return noteSet;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The byte becomes the status, so 0 makes isIdle true.
     */
    public void setDisabled(byte disabled) {
        setStatus(disabled);
    }

    public void setOriginLat(double originLat) {
        this.originLat = originLat;
    }

    public void setOriginLon(double originLon) {
        this.originLon = originLon;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * Only 1 enables; 0, 2 or -1 all disable. The muted, active, expanded and enabled setters
     * follow the same rule.
     */
    public void setRouteEnabled(int _isEnabled) {
        this.routeEnabled = ( _isEnabled == 1 ? true : false );
    }

    public void setMuted( int _muted) {
        this.muted = ( _muted == 1 ? true : false);
    }

    public void setPortActive( int _isActive ) {
        this.portActive = ( _isActive == 1 ? true : false );
    }

    public void setExpanded( int _expand) {
        this.expanded = ( _expand == 1 ? true : false );
    }

    public void setSlot(int slotIndex, String value) {
        this.slots[slotIndex] = value;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isOwnPort() {
        return this.portId == RiosSiteClient.getAssetId();
    }

    public void setAudioSink(AudioStreamReceiver.Stream audioSink) {
        this.audioSink = audioSink;
    }

    public boolean isRouteEnabled() {
        return routeEnabled;
    }

    public void onSinkAttached(AudioStreamReceiver.Stream audioSink) {

    }

    /**
     * Writes into the base record: the time is UTC seconds minus 4 hours (14400 s), satellites
     * holds the port id, and flags get 1 for a bearing and 2 for a speed, so both give 3. When
     * scale is above zero, a later getBaseData call replaces the latitude and longitude written
     * here with the origin.
     */
    public void updateFromLocation(Location location)
    {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int timeStamp = (int)(cal.getTimeInMillis() / 1000);
        timeStamp = timeStamp - (4 * 3600);
        PositionRecord data = getBaseData();
        data.satellites = this.portId;
        data.latitude = location.getLatitude();
        data.longitude = location.getLongitude();
        data.timestamp = timeStamp;
        data.speed = location.getSpeed();
        data.heading = location.getBearing();
        data.accuracy = location.getAccuracy();
        data.flags = 0;
        if (location.hasSpeed())
        {
            data.flags |= 2;
        }
        if (location.hasBearing())
        {
            data.flags |= 1;
        }
    }

    public boolean isMuted() {
        return this.muted;
    }

    /**
     * Copies every position field except accuracy into the base record.
     */
    public void copyPortData(PositionRecord source)
    {
        PositionRecord data = getBaseData();
        data.satellites = source.satellites;
        data.latitude = source.latitude;
        data.longitude = source.longitude;
        data.timestamp = source.timestamp;
        data.speed = source.speed;
        data.heading = source.heading;
        data.flags = source.flags;
    }

    public void setNetwork(Network2 network) {
        this.network = network;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * With the lock screen enabled the newest timestamp sorts first; otherwise ports sort by port
     * number alone, ignoring the net. For example 0x00030007 sorts after 0x00010002 because 7 - 2
     * is positive. The subtraction cannot overflow because both numbers lie in 0 to 65535.
     */
    @Override
    public int compareTo(Port other) {
        int result = 0;
        if ( AppSettings.lockScreenEnabled ) {
            result = Long.compare(other.getTimestamp(), this.getTimestamp());
        }
        else
            result = ( portId & 0xFFFF ) - ( other.portId & 0xFFFF ); // Sort by DTE port number.
        return result;
    }

    /**
     * While sorting with the lock screen enabled, ports match only when both have audio sinks with
     * equal age descriptions, and never when either sink is missing; otherwise they match by id.
     */
    @Override
    public boolean equals(Object o) {
        Port h = (Port)o;
        if ( TalkGroupRegistry.sorting ) {
            if ( !(o instanceof Port) )
                return false;
            if ( AppSettings.lockScreenEnabled ) {
                if (this.getAudioSink() == null || h.getAudioSink() == null )
                    return false;
                String thisDescription = this.getAudioSink().describeAge();
                String thatDescription = h.getAudioSink().describeAge();
                return Objects.equals(thisDescription,thatDescription);
            }
        }
        return portId == h.portId; // Otherwise, the objects are considered to be the same.
    }

    /**
     * An inner class, so toString can use the enclosing port's label.
     */
    public class PortSource {
        private String name;
        public PositionRecord data;

        public PortSource() {
            name = "_BASE";
        }

        public LatLng toLatLng() {
            return new com.google.android.gms.maps.model.LatLng(data.latitude,data.longitude);
        }

        public String getName() { return name; }
        public boolean isBase() { return getName().compareTo("_BASE") == 0; }
        /**
         * Both the stored name and the argument are trimmed, so " GPS1 " matches a source named
         * "GPS1".
         */
        public boolean matchesName(String _name) { return getName().compareTo(_name.trim()) == 0;}
        public void setName(String _name) { name = _name.trim(); }

        /**
         * The base source prints as "[label]", any other source as "[label]{name}".
         */
        public String toString() {
            String portName = getLabel();
            if (isBase())
                return String.format("[%s]", portName);
            return String.format("[%s]{%s}", portName, getName());
        }
    }

    /**
     * Returns the first source whose name equals the trimmed argument, or null.
     */
    public PortSource findSource(String sourceName) {
        for( int i = 0; i < sources.size(); i++ ) {
            PortSource source = sources.get(i);
            if ( source.matchesName( sourceName ))
                    return source;
        }
        return null;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public int getMode() {
        return mode;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public double getOriginLat() {
        return originLat;
    }

    /**
     * A source name seen for the first time gets its own source and record; each report then
     * overwrites that record and sets its flags to 4.
     */
    public void updateFromGps(Gps.Location location)
    {
        PortSource source = findSource( location.getSourceName());
        if ( source == null ) {
            source = new PortSource();
            source.setName(location.getSourceName());
            source.data = new PositionRecord(this.portId);
            sources.add(source);
        }
        PositionRecord data = source.data;
        data.satellites = location.getSourceAssetID();
        data.latitude = location.getLatitude();
        data.longitude = location.getLongitude();
        data.timestamp = location.getTimestamp();
        data.speed = (float)location.getSpeed();
        data.heading = (float)location.getHeading();
        data.flags = 4;
    }

    public double getOriginLon() {
        return originLon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getScale() {
        return scale;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getSlot(int i) {
        return slots[i];
    }

    public void setNote(String note) {
        this.note = note;
        this.noteSet = true;
    }

    public String getLabel() {
        if ( label == null )
            updateLabel();
        return label;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled == 1 ? true : false;
    }

    public ArrayList<PortSource> getSources() {
        return sources;
    }

    /**
     * Pads the port number to two places before the display name, giving " 7: Alpha*" when port 7
     * is the selected port.
     */
    @SuppressLint("DefaultLocale")
    public void updateLabel() {
        if ( selectedPortId != 0 && selectedPortId == this.portId )
            label = String.format("%2d: %s*",this.portId & 0xFFFF, getDisplayName());
        else
            label = String.format("%2d: %s",this.portId & 0xFFFF,getDisplayName());
    }

    public AudioStreamReceiver.Stream getAudioSink() {
        return audioSink;
    }

    /**
     * For id 0x00030007 and an empty short name the result is "3-7".
     */
    @SuppressLint("DefaultLocale")
    public void updateDisplayName() {
        // An empty short name falls back to a name formatted from the net and port numbers of the id.
        displayName = shortName.length() == 0 ?
                String.format("%d-%d", portId >> 16,portId & 0xFFFF) :
                shortName;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * When scale is above zero, each call overwrites the base latitude and longitude with the
     * origin before returning the record.
     */
    public PositionRecord getBaseData() {
        PortSource baseSource = findSource("_BASE");
        if ( this.getScale() > 0 ) {
            baseSource.data.latitude = getOriginLat();
            baseSource.data.longitude = getOriginLon();
        }
        return baseSource.data;
    }

    /**
     * The name must match an existing source, because findSource returns null otherwise.
     */
    public PositionRecord getDataFor(String name) { PortSource src = findSource(name); return src.data; }
    public int getPortNumber() { return this.portId & 0xFFFF; }
    public int getNetId() { return (portId >> 16) & 0xFFFF; }
    public Network2 getNetwork() { return network; }
    public String getDisplayName() {
        if ( displayName == null )
            updateDisplayName();
        return displayName;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    public long getTimestamp() {
        return timestamp;
    }
    public boolean isLogEnabled() {
        return logEnabled;
    }
    public boolean isAutoConnect() {
        return autoConnect;
    }
    public int getColor() {
        return color;
    }
    public int getPriority() {
        return priority;
    }
    /**
     * Returns "" in place of null.
     */
    public String getNote() {
        if ( note == null)
            return "";
        return note;
    }

    public void onStatusUpdate(int status) {

    }
}
