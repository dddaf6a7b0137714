package com.cyrevia.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cyrevia.gps.Gps;
import com.cyrevia.rios.config.RiosConfig;
import com.google.protobuf.ByteString;
import com.google.protobuf.ExtensionRegistryLite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fails when a generated message loses a field the app sends: a chat PDU in Api.Pdu, a map message, a site list. */
@RunWith(RobolectricTestRunner.class)
public class ProtoRoundTripTest {
    private static Gps.Location at(double lat, double lon) {
        return Gps.Location.newBuilder().setLatitude(lat).setLongitude(lon).setTimestamp(0).build();
    }

    @Test
    public void chatPduInsideApiPduSurvivesTheWire() throws Exception {
        Chat.ChatMessage message = Chat.ChatMessage.newBuilder()
                .setCrid(Chat.Crid.newBuilder().setCridNum(7))
                .setSenderCmid(Chat.Cmid.newBuilder().setCmidStr("3.12.1"))
                .setMessageId(ByteString.copyFrom(new byte[16]))
                .setMessageType(Chat.ChatMessageType.FILE_ANY)
                .setMessageData(ByteString.copyFromUtf8("part"))
                .setTimestamp(1700000000).setFileName("a.jpg").setFileSize(120000)
                .setFragmentNumber(1).setLastFragmentNumber(3).build();
        Chat.ChatPdu chat = Chat.ChatPdu.newBuilder().setPduType(Chat.PduType.SEND_MESSAGE_REQ)
                .setSendMessageReq(Chat.PduSendMessageReq.newBuilder().setMessage(message)).build();
        Api.Pdu pdu = Api.Pdu.newBuilder().setSessionID(ByteString.copyFromUtf8("session-guid")).setExtension(Chat.chatPdu, chat).build();

        ExtensionRegistryLite registry = ExtensionRegistryLite.newInstance();
        Chat.registerAllExtensions(registry);
        Api.Pdu parsed = Api.Pdu.parseFrom(pdu.toByteArray(), registry);

        assertEquals(chat, parsed.getExtension(Chat.chatPdu));
        assertEquals(pdu, parsed);
    }

    @Test
    public void mapMessageAndSiteListSurviveTheWire() throws Exception {
        Gps.MapMessage map = Gps.MapMessage.newBuilder().setOpType(Gps.MapOperationType.OP_UPDATE).setMapNetId(5)
                .setObjId(ByteString.copyFrom(new byte[16]))
                .setMapObject(Gps.MapObject.newBuilder().setObjType(6).setMapPath(Gps.MapPath.newBuilder()
                        .setSenderId(65538).setName("zone").setDescription("d").setColor(0xFF00FF00).setWidth(3)
                        .addPath(at(48.1, 11.5)).addPath(at(48.2, 11.6))))
                .addMapObjects(Gps.MapObject.newBuilder().setObjType(3).setMapCircle(Gps.MapCircle.newBuilder()
                        .setRadius(250).setLocation(at(1, 2))))
                .build();
        assertEquals(map, Gps.MapMessage.parseFrom(map.toByteArray()));
        // Rioslite.KeepAliveRequest requires a complete Location: one without its timestamp is not.
        assertFalse(Gps.Location.newBuilder().setLatitude(1).setLongitude(2).buildPartial().isInitialized());

        RiosConfig.RIOSSiteList list = RiosConfig.RIOSSiteList.newBuilder().setSiteListVersion(1).setProfileName("p")
                .setLogonSiteID(2).setNumSites(1).setSLChecksum("")
                .addSiteList(RiosConfig.RIOSLiteSite.newBuilder().setSiteName("s").setSiteID(2).setSiteIP("127.0.0.1")
                        .setSitePort(5915).setClientName("c").setIsActive(true).setVPNType("SSL").setRiosPin("1234")
                        .setCACertData(ByteString.copyFromUtf8("pem")))
                .build();
        assertEquals(list, RiosConfig.RIOSSiteList.parseFrom(list.toByteArray()));
    }
}
