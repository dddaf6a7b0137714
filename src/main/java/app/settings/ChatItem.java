/*
 * Represents one chat line in one of two forms: a legacy message addressed by a packed site/port
 * number, or a newer message tied to a sender Cmid from the chat controller. The constructors pick
 * the form, and setAddress and setCmid fill the display name. getSenderName, isMine and toString
 * then read whichever identity that form supplied. The body length reported to the transmission
 * base is the text length plus 20.
 */
package app.settings;

import android.annotation.SuppressLint;

import com.cyrevia.chat.Chat;
import com.cyrevia.chat.ChatController;

import java.util.Calendar;

import app.garteren.TalkGroupRegistry;
import app.stp.pdu.IeCodec;
import app.stp.pdu.TransmissionBase;

public class ChatItem extends TransmissionBase {
    public ChatSession.ChatMode type = ChatSession.ChatMode.Legacy;
    public String text = "";

    public ChatSession source = null;

    private int address;
    private String displayName;
    private Chat.Cmid cmid;
    private Chat.ChatMessage chatMessage;

    /**
     * Clears the numeric address so that getSenderName and isMine fall back to the Cmid identity,
     * and caches the controller's display name for that Cmid.
     */
    public void setCmid(Chat.Cmid senderCmid) {
        address = 0;
        cmid = senderCmid;
        displayName = ChatController.getInstance().getCmidDisplayName(senderCmid);
    }


    @Override
    public int bodyLength() {
        return text.length() + 16 +  4;
    }

    /**
     * A non-zero address prefers the registered port's label. With no registered port it shows
     * "Port. " plus the low 16 bits, so 0x00030007 gives "Port. 7".
     */
    public String getSenderName() {
        if (address != 0) {
            Port port = TalkGroupRegistry.findPort(address);
            String result = "Port. " + Integer.toString(address & 0xffff);
            if (port != null) {
                result = port.getLabel();
            }
            return result;
        } else {
            return displayName;
        }
    }

    /**
     * New-mode items compare the sender's Cmid text with this user's Cmid; all other items compare
     * the address with the currently selected port id.
     */
    public boolean isMine() {
        if (type == ChatSession.ChatMode.New && cmid != null) {
            return cmid.toString().compareTo(ChatController.getInstance().getMyCmid().toString()) == 0;
        } else {
            return address == Port.selectedPortId;
        }
    }

    @SuppressLint("DefaultLocale")
    public void setAddress(int value) {
        address = value;
        this.displayName = String.format("%d.%d", (address >> 16) & 0xffff, value & 0xffff);
    }

    public ChatItem(int id) {
        super(14);

    }

    public ChatItem(int address, String message) {
        super(14);
        setAddress(address);
        text = message;
        IeCodec.currentSecondsSince1950();
    }
    public ChatItem(ChannelPacket packet) {
        super(14);
        source = packet.source;
        text = packet.text;
        setAddress( packet.sessionId);
    }

    /**
     * The text is decoded as UTF-8, and the message is kept so that toString can show its
     * timestamp.
     */
    public ChatItem(Chat.ChatMessage message) {
        super(14);
        message.getMessageType();
        this.type = ChatSession.ChatMode.New;
        setCmid(message.getSenderCmid());
        address = 0;
        text = message.getMessageData().toStringUtf8();
        this.chatMessage = message;
        IeCodec.currentSecondsSince1950();
    }
    @Override
    public String toString() {
        String name = getSenderName();
        // Only New-mode items print a date, which is converted from the stored message's timestamp
        // counted from 1970.
        if (type == ChatSession.ChatMode.New) {
            Calendar date = IeCodec.dateFrom1970(chatMessage.getTimestamp());
            String dateString = IeCodec.formatDate(date);
            return String.format("%s %s: %s", dateString, name, text);
        } else {
            return String.format("%s: %s", name, text);
        }
    }

}
