/*
 * Builds the visible channel list from the talkgroup registry and remembers the selected channel
 * per logon site in shared preferences. It keeps a set of active ports and the current PTT
 * destination. Membership changes and new channels are sent as SW protobuf messages through the
 * client's API_SW endpoint. The channel and port lists are guarded by one lock object. Selecting a
 * channel saves its net id, points the client's vox group at that net and notifies the UI. The
 * local asset id is split into a site id (upper 16 bits) and a port index (lower 16 bits).
 */
package app.garteren;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.settings.NetAddress;
import app.settings.NetEntry;
import app.settings.Network2;
import app.settings.Port;
import app.log.AppLog;

import com.cyrevia.rios.sw.SW;
import com.cyrevia.rioslite.RIOSLiteApp;
import com.cyrevia.sound.AudioStreamReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelController {

    RiosSiteClient client;
    private final String tag = "ChannelCtrl";
    /**
     * Holds a net id, not a list position: it is passed to getNetById and saved under the logon
     * site's key. 0 means nothing is stored, since it is the read default and restoreSelection
     * skips it.
     */
    private int selectedIndex;
    private Port destination;
    /**
     * Filled by loadChannels and handed out as the same object by getChannels, so callers see
     * later reloads.
     */
    private ArrayList<Network2> channels = new ArrayList<Network2>(5);
    /**
     * Ports without duplicates; every access goes through the lock.
     */
    private final ArrayList<Port> ports = new ArrayList<Port>(5);
    private final Object lock = new Object();

    public ChannelController(RiosSiteClient controller) {
        client = controller;
    }

    protected void loadSelection() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RIOSLiteApp.getInstance().getApplicationContext());
        // The key includes the logon site id, so each site keeps its own selection; a missing
        // entry reads as 0.
        selectedIndex = settings.getInt("CHANNELS_SELECTED_" + Integer.toString(RiosSiteClient.getLogonSiteId()), 0);
    }

    protected void saveSelection() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RIOSLiteApp.getInstance().getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("CHANNELS_SELECTED_" + Integer.toString(RiosSiteClient.getLogonSiteId()), selectedIndex);

        editor.apply();
    }

    /**
     * Fills the channel list from the registry. Private channels the local asset
     * belongs to are attached to their active port instead of being listed.
     */
    public ArrayList<Network2> loadChannels() {
        synchronized (lock) {
            // The list object is cleared and refilled rather than replaced, so a reference from
            // getChannels stays current.
            channels.clear();
            ArrayList<Network2> registryList = new ArrayList<Network2>();

            TalkGroupRegistry.fillChannelList(registryList);

            for (Network2 channel : registryList) {
                // Non-private channels are listed when they have no parent, or when they are
                // sub-channels the local asset belongs to. Private channels the asset belongs to
                // are not listed but are attached to their active port; without an active port
                // they are only logged.
                if (!channel.isPrivate()) {
                    if (channel.getParentNetId() == 0) {
                        channels.add(channel);
                    } else {
                        if (channel.hasEntry(RiosSiteClient.getAssetId())) {
                            channels.add(channel);
                        }
                    }
                } else {
                    if (channel.hasEntry(RiosSiteClient.getAssetId())) {
                        Port p = channel.getActivePort();
                        if (p != null)
                            p.setNetwork(channel);
                        else
                            AppLog.info(tag, "otherPrivate isNull");
                    }
                }
            }

            sortChannels();
            return channels;
        }
    }

    /** sorts the channel list while the registry's sorting flag is set **/
    public void sortChannels() {
        synchronized (lock) {
            try {
                // The flag is cleared after the try block, so it is reset even if the sort throws,
                // because the exception is caught and printed.
                TalkGroupRegistry.sorting = true;
                Collections.sort(channels);
            } catch (Exception e) {
                e.printStackTrace();
            }
            TalkGroupRegistry.sorting = false;
        }
    }

    public boolean hasMember(int mx) {
        // Without an rx group no member is reported.
        if (client.getRxGroup() == null) return false;
        return client.getRxGroup().containsMember(mx);
    }

    public void setMembership(int net, boolean enabled) {
        Network2 myNet = client.getNetById(net);
        // An unknown net or a net without data only produces a status message, and no request is
        // sent.
        if (myNet == null) {
            client.sendStatusMessage("Channel Not Found.");
            return;
        }

        NetEntry ne = myNet.netData;
        if (ne == null) {
            client.sendStatusMessage("Channel Not Found(2)");
            return;
        }
        SW.Net n = ne.net;

        // A request is sent only when it would change something: enabling as a member or disabling
        // as a non-member returns silently. For asset id 0x00030007 the member is site 3, port
        // index 7.
        boolean isPart = ne.containsMember(RiosSiteClient.getAssetId());
        SW.NetMembers.Builder nmsb = SW.NetMembers.newBuilder();
        nmsb.addNetMember(0, SW.NetMember.newBuilder()
                .setNetMemberType(SW.NetMemberType.NMT_PORT)
                .setPortIndex(RiosSiteClient.getAssetId() & 0xFFFF)
                .setSiteID((RiosSiteClient.getAssetId() >> 16) & 0xFFFF)
                .build())
        ;
        if (enabled) {
            if (isPart) return;
            addMembers(net, nmsb.build());
        } else {
            if (!isPart) return;
            removeMembers(net, nmsb.build());
        }
    }

    public void addMembers(int net, SW.NetMembers members) {
        // The Net carries only the id and the members; OP_ADDMB adds them to that existing net.
        SW.Net.Builder nb = SW.Net.newBuilder();
        nb.setNetId(net);
        for (int x = 0; x < members.getNetMemberCount(); x++)
            nb.addNetMembers(x, members.getNetMember(x));
        SW.Net n = nb.build();
        SW.SwMessage m = SW.SwMessage.newBuilder()
                .setNet(n)
                .setOpType(SW.SwOperationType.OP_ADDMB)
                .build();
        client.sendPbApi(RiosSiteClient.API_SW, m.toByteArray());
    }

    /**
     * Adds a new channel (talkgroup) with the given name and members.
     */
    public void addChannel(String netName, SW.NetMembers netMembers) {
        createChannel(netName, netMembers, 0, false);
    }

    /**
     * Requests a new channel (talkgroup) owned by the local asset.
     */
    public void createChannel(String netName, SW.NetMembers netMembers, int parentNet, boolean isPrivate) {
        // The request uses net id -1, and the owner is the local asset.
        SW.Net.Builder nb = SW.Net.newBuilder();
        nb.setName(netName)
                .setNetEnabled(true)
                .setNetType(SW.NetType.NT_CHANNEL)
                .setNetId(-1);
        nb.setParentNetId(parentNet)
                .setNetOwnerId(RiosSiteClient.getAssetId());
        nb.setIsPrivate(isPrivate);

        // The local asset is always the first member.
        nb.addNetMembers(0, buildPortMember(RiosSiteClient.getAssetId()));

        for (SW.NetMember pm : netMembers.getNetMemberList()) {
            // The asset id is rebuilt from site and port index so the local asset is not added
            // twice. Site 3, port 7 gives (3 << 16) | 7 = 196615.
            int asset = (pm.getSiteID() << 16) | pm.getPortIndex();
            if (asset != RiosSiteClient.getAssetId())
                nb.addNetMembers(pm);
        }

        SW.Net n = nb.build();
        SW.SwMessage m = SW.SwMessage.newBuilder()
                .setNet(n)
                .setOpType(SW.SwOperationType.OP_ADDNET)
                .build();
        client.sendPbApi(RiosSiteClient.API_SW, m.toByteArray());
    }

    public static SW.NetMember buildPortMember(int asset) {
        // Reverses the asset packing: 196615 gives port index 7 and site 3.
        return SW.NetMember.newBuilder()
                .setNetMemberType(SW.NetMemberType.NMT_PORT)
                .setPriority(0)
                .setPortIndex(asset & 0xFFFF)
                .setSiteID((asset >> 16) & 0xFFFF)
                .setSubID("")
                .build();
    }

    /**
     * Addresses keep their order, and the result is a top-level, non-private channel.
     */
    public void createChannelFrom(List<NetAddress> netAddresses, String name) {
        SW.NetMembers.Builder nmb = SW.NetMembers.newBuilder();
        int x = 0;
        for (NetAddress na : netAddresses) {
            nmb.addNetMember(x++, na.toMessage());
        }
        addChannel(name, nmb.build());
    }


    /**
     * Creates a private channel to a specific port.
     */
    public void createPrivateChannel(Port thePort) {
        // Before logon completes nothing is sent and only an error is logged. The name joins the
        // local port's label with the target port's label.
        if (client.isLogonComplete()) {
            String pcName = String.format("P[%s <> %s ]", TalkGroupRegistry.findPort(RiosSiteClient.getAssetId()).getLabel(), thePort.getLabel());
            SW.NetMembers.Builder b = SW.NetMembers.newBuilder()
                    .addNetMember(0, buildPortMember(RiosSiteClient.getAssetId()))
                    .addNetMember(1, buildPortMember(thePort.portId))
            ;
            AppLog.warn("SW", "creating private channel : " + pcName);
            createChannel(pcName, b.build(), 0, true);
        } else
            AppLog.error("SW", "creating a private channel before login is complete");
    }

    public void removeMembers(int net, SW.NetMembers members) {
        // Same layout as addMembers, but OP_DELMB removes the members from the net.
        SW.Net.Builder nb = SW.Net.newBuilder();
        nb.setNetId(net);
        for (int x = 0; x < members.getNetMemberCount(); x++)
            nb.addNetMembers(x, members.getNetMember(x));
        SW.Net n = nb.build();
        SW.SwMessage m = SW.SwMessage.newBuilder()
                .setNet(n)
                .setOpType(SW.SwOperationType.OP_DELMB)
                .build();
        client.sendPbApi(RiosSiteClient.API_SW, m.toByteArray());
    }

    public SW.NetMembers singleMember(int port) {
        SW.NetMember m = buildPortMember(port);
        return SW.NetMembers.newBuilder().addNetMember(m).build();
    }

    public Network2 findChannel(int netID) {
        return TalkGroupRegistry.findTalkGroup(netID);
    }

    public ArrayList<Network2> getChannels() {
        return channels;
    }

    public Network2 getSelectedChannel() {
        // Re-reads the stored id first. As a side effect, when an active group exists and differs
        // from the selected net, the vox group is switched to the selected net.
        loadSelection();
        Network2 selectedNet = client.getNetById(selectedIndex);
        if(selectedNet != null) {
            if(client.getActiveGroup() != null) {
                if(selectedNet.getNetId() != client.getActiveGroup().netId) {
                    client.setVoxGroup(selectedNet.netData);
                }
            }
        }
        return selectedNet;
    }

    public int getSelectedIndex() {
        loadSelection();
        return selectedIndex;
    }

    public void selectChannel(Network2 selectedNet) {
        // A null channel clears the vox group but leaves the stored selection unchanged.
        if (selectedNet != null) {
            setSelectedIndex(selectedNet.getNetId());
        } else {
            client.setVoxGroup(null);
        }
    }

    /**
     * gets the current user defined destination for PTTs
     */
    public String getPttDestination() {
        // With VoIP the selected channel names the destination. Otherwise the client's port label
        // is used, then the talk group name, and finally a fixed placeholder.
        if (client.isVoipEnabled()) {
            if (getSelectedChannel() != null)
                return getSelectedChannel().toString();
        } else {
            if (client.getPort() != null) return client.getPort().getLabel();
            else if (client.getTalkGroup() != null) return client.getTalkGroupName();
        }
        return "No PTT-Dest";
    }

    public Port getDestination() {
        return destination;
    }

    public Network2 getChannelAt(int pos) {
        // pos is a port id passed to getPortById, not an index into channels.
        return client.getPortById(pos).getNetwork();
    }

    public void setSelectedIndex(int sel) {
        selectedIndex = sel;
        // Saving must come before getSelectedChannel, because that call reloads the value from
        // preferences and would otherwise overwrite the new id. The UI is notified even when no
        // channel is found.
        saveSelection();
        if (getSelectedChannel() != null)
            client.setVoxGroup(getSelectedChannel().netData);
        client.notifyUiHandler(68, getSelectedChannel()); // HCB_CHANNEL_CHANGED
    }

    public void setDestination(Port dest) {
        destination = dest;
    }

    public void onReset() {
    }

    /** A port taken into the list this client talks and listens to; it becomes the destination. */
    public void addPort(Port port) {
        synchronized (lock) {
            // Duplicates are skipped, but the port becomes the destination either way.
            if (!ports.contains(port)) ports.add(port);
        }
        destination = port;
    }

    public void removePort(Port port) {
        synchronized (lock) {
            ports.remove(port);
        }
        // The destination is cleared only when it is this same port object.
        if (destination == port) destination = null;
    }

    public boolean isSpeakerActive(int portId) {
        synchronized (lock) {
            for (Port p : ports) {
                // Ports are matched by port id, not by object identity.
                if (p.portId == portId) return true;
            }
        }
        return false;
    }

    /** Leaves a channel that a port was reached through. */
    public void removeNetwork(Network2 network) {
        // Leaving means dropping the local asset's membership; setMembership sends nothing if it
        // is not a member.
        setMembership(network.getNetId(), false);
    }

    /** The channel of the most recently received transmission. */
    public Network2 getLastRxNet() {
        AudioStreamReceiver.Stream last = null;
        // Iterates a copy of the stream list and keeps the stream with the latest block time; on a
        // tie the earlier stream wins. With no streams the result is null.
        for (AudioStreamReceiver.Stream s : new ArrayList<>(AudioStreamReceiver.getInstance().streams)) {
            if (last == null || s.getLastBlockTime() > last.getLastBlockTime()) last = s;
        }
        return last == null ? null : findChannel(last.sourceNet);
    }

    public void restoreSelection() {
        loadSelection();
        // Re-applying a stored id also updates the vox group and notifies the UI; 0 means nothing
        // is stored and is skipped.
        if (selectedIndex != 0)
            setSelectedIndex(selectedIndex);
    }


    /**
     * reloads the ports of every listed channel
     */
    public void updateChannels() {
        // Runs under the lock so the list cannot be refilled during the reload.
        synchronized (lock) {
            for (Network2 n : channels) {
                n.loadPorts();
            }
        }
    }

}
