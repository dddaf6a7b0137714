/*
 * Collects outgoing messages from callers on any thread and writes them to the connection when
 * flushQueues is called. Each message is an IndexedPayload whose index picks, in dispatchMessage,
 * the payload's type, the send routine and the stats slot; the queue* methods build these
 * payloads. flushQueues drains three concurrent queues in order: data (audio, camera commands,
 * video frames, snapshots), then commands, then retries. Sent lengths add up per index in
 * messageCounts and messageBytes, and overall in the client's sentBytes. reset hands camera frames
 * that are still waiting back through forwardCamera.
 */
package app.garteren;

import app.log.AppLog;
import app.settings.AppSettings;
import app.settings.AudioFrameInfo;
import app.settings.CameraPacket;
import app.settings.ChannelPacket;
import app.settings.ControlHeader;
import app.settings.DataPacket;
import app.settings.ExtendedHeader;
import app.settings.HeaderInfo;
import app.settings.IdentityRecord;
import app.settings.ListPacket;
import app.settings.LoDataMessage;
import app.settings.MessageBundle;
import app.settings.NetAddress;
import app.settings.NetEntry;
import app.settings.PduEnvelope;
import app.settings.PositionRecord;
import app.settings.RawPayload;
import app.settings.RequestHeader;
import app.settings.ShortHeader;
import app.video.codec.FrameState;

import com.cyrevia.sound.AudioUtils;
import com.cyrevia.sound.SoundEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.io.EndianUtils;

public class PacketWriter {

	private RiosSiteClient connection = null;
	/**
	 * Concurrent queues, so producers on other threads can add messages while flushQueues drains
	 * them.
	 */
	private ConcurrentLinkedQueue<IndexedPayload> commandQueue;
	private ConcurrentLinkedQueue<IndexedPayload> dataQueue;
	private ConcurrentLinkedQueue<IndexedPayload> retryQueue;
	public  String					errorMessage;
	/**
	 * recordStats indexes these arrays by message index, so any recorded index must stay below 66;
	 * the 65 and 255 cases record nothing.
	 */
	private long[]                  messageCounts = new long[66];
	private long[]                  messageBytes  = new long[66];
	private boolean                 debug         = false;

	public PacketWriter(RiosSiteClient conn) {
		connection    = conn ;
		commandQueue  = new ConcurrentLinkedQueue<IndexedPayload>();
		dataQueue     = new ConcurrentLinkedQueue<IndexedPayload>();
        retryQueue    = new ConcurrentLinkedQueue<IndexedPayload>();
	}

	/**
	 * Sends each message found until the queue is empty at the moment it is polled, so messages
	 * added during the drain are also sent.
	 */
	private void drainQueue(ConcurrentLinkedQueue<IndexedPayload> q, boolean stopOnEmpty) {
		IndexedPayload   message;
        do {
			message = q.poll();
			if (message != null) {
				dispatchMessage(message);
				// Index 32 sends the client's default packet, so its dispatch also refreshes the
				// keep-alive timestamp.
				if (message.index == 32) {
					connection.markKeepAliveTime();
				}
			}
		} while (message != null);
	}

    /**
     * Returns the size the queue* builders computed (8 bytes per member plus 0x95), not the length
     * of the encoded bytes.
     */
    private int sendSetup(NetEntry entry) {
		byte[] bytes = entry.toBytes();
		connection.sendBytes(bytes);
        return entry.size;
	}

	/**
	 * Sends only when a client exists and is connected. Otherwise it returns 0, so only the
	 * message count grows in the stats.
	 */
	private int sendRequest(ExtendedHeader header) {
		int result = 0;
		int method = header.flags;
		RiosSiteClient client = connection;
		if (client != null) {
			if(client.isConnected()) {
				byte[] bytes    = header.toBytes();
				client.sendBytes(bytes);
                result = bytes.length;
			}
		}
        return result;
	}

	/**
	 * Header and payload are written separately. The result counts both parts, matching the code
	 * field that queueDataBlock sets.
	 */
	private int sendShortHeader(ShortHeader header) {
		byte[] hbytes = header.toBytes();
		connection.sendBytes(hbytes);
		connection.sendBytes(header.payload);
        return hbytes.length + header.payload.length;
	}

    private int sendStatus(PduEnvelope pdu) {
        byte[] bytes = pdu.toBytes();
        connection.sendBytes(bytes);
        return bytes.length;
    }

    private void recordStats(int index, int length) {
        messageCounts[index]++;
        messageBytes[index] += length;
    }

	/**
	 * Builds a fixed 20-byte little-endian record: length 20, type 11, sequence, length, and a
	 * flag that is 0 on the last piece and 1 otherwise. The socket's traffic class is switched
	 * first, to 0xC4 for the last piece and 0xA0 otherwise.
	 */
	private int sendCameraCommand(int sequence, int length, boolean isLast) {
		if(isLast) {
			connection.getSocketClient().setTrafficClass(0xC4);
		} else {
			connection.getSocketClient().setTrafficClass(0xA0);
		}
		byte[] bytes = new byte[0x14];
		EndianUtils.writeSwappedInteger(bytes, 0x00, 20);
		EndianUtils.writeSwappedInteger(bytes, 0x04, 11);
		EndianUtils.writeSwappedInteger(bytes, 0x08, sequence);
		EndianUtils.writeSwappedInteger(bytes, 0x0C, length);
		EndianUtils.writeSwappedInteger(bytes, 0x10, (isLast ? 0 : 1));
		connection.sendBytes(bytes);
		return bytes.length;
	}

	/**
	 * While the sound engine is muted nothing is written. The frame length (streamId, payload
	 * length plus 17) is still returned and counted in the stats.
	 */
	private int sendAudioBlock(AudioFrameInfo audioBlock){
        if(!SoundEngine.getInstance().isMuted()){
			byte[] hbytes = audioBlock.toBytes();
			connection.sendBytes(hbytes);
			connection.sendBytes(audioBlock.payload);
			if(debug) {
				AppLog.warn("AndroidSound", "Sent AudioBlock in Writer ");
			}
        } else {
			if(debug) {                                                   
				AppLog.error("TICTOC", "Send_AudioBlock,  MUTE-ON, WILL NOT SEND!");
			}
		}
        return audioBlock.streamId;
    }

	private int sendPing(RequestHeader header) {
		if(connection != null) {
			connection.sendBytes(header.toBytes());
		}
		// Always reports 12 bytes, the header length that queuePing sets.
		return 0x0C;
	}

	private int sendMediaCommand(LoDataMessage message) {
		int  result    = 0;
		int  sessionId = message.sessionId; 
		RiosSiteClient client    = connection ;

		if (client != null) {
			if(client.isConnected()) {
				byte[] bytes   = message.toBytes();
				client.sendBytes(bytes);
                result = bytes.length;
			}
		}
        return result;
	}

	private int sendEvent(ChannelPacket packet) {
		connection.sendBytes(packet.toBytes());
		return packet.totalLength;
	}

	private int sendSnapshot(DataPacket snap) {
		connection.sendBytes(snap.toBytes());
		connection.sendBytes(snap.payload);
		return snap.totalLength;
	}

	private int sendPayload(ListPacket packet) {
		connection.sendBytes(packet.toBytes());
        return packet.size;
	}

	/**
	 * Writes the packet header, then streams the file in 5000-byte chunks through sendBuffer until
	 * read returns -1. The stream is closed in finally even when a send throws. The result is the
	 * header's totalLength, not the number of file bytes read.
	 */
	public int sendFile(DataPacket snap, File fileToSend) throws IOException {
		connection.sendBytes(snap.toBytes());
		FileInputStream fis = new FileInputStream(fileToSend);
		try {
		byte[] buf = new byte[5000];
        boolean finished = false;
		while(!finished) {
			int bytesLen = fis.read(buf,0,buf.length);
            if(bytesLen != -1) {
				connection.sendBuffer(buf, 0, bytesLen);
			} else {
                finished = true;
            }
		}
		} finally {
        fis.close();
		}
		return  snap.totalLength;
	}

	public void queueTransmissionAck(ControlHeader header) { 
		enqueue(new IndexedPayload(65, header));
	}

    /**
     * The data queue is drained before commands on each flush.
     */
    public void enqueueData(IndexedPayload message) {
        if(AppSettings.getMediaButtonMode() == 3) {
            SoundEngine.getInstance().isHeadsetMode();
		}
        dataQueue.add(message);
        wake();
	}
	
	public void enqueue(IndexedPayload message) {
        commandQueue.add(message);
        wake();
	}

	/**
	 * Wraps raw bytes in a 12-byte short header whose code field carries the total length, so a
	 * 100-byte payload gives 112.
	 */
	public void queueDataBlock(int sequence, byte[] payload) {
	    ShortHeader header = new ShortHeader();
		header.code      = 0x0C + payload.length;
		header.id        = 64;
		header.sequence  = sequence;
		header.payload   = payload;
		enqueue(new IndexedPayload(64, header));
	}

	public void enqueueBlock(IndexedPayload message) {
        dataQueue.add(message);
        wake();
	}

	/**
	 * Empties the command queue without sending anything. Index-49 request packets that still hold
	 * a frame hand its data back through forwardCamera; every other message is dropped.
	 */
	public void flushCompleted() {
		IndexedPayload message;
        do {
			message = commandQueue.poll();
			if (message != null) {
				if(message.index == 49){
					CameraPacket packet = (CameraPacket) message.payload;
					if(packet.isRequest()) {
						CameraPacket.FrameData frm = (CameraPacket.FrameData) packet.frame;
						if(frm != null) {
							byte[] jpeg = frm.data;
							connection.forwardCamera(jpeg);
						}
					}
				}
			}
		} while (message != null);
	}

	/**
	 * The command queue is emptied by flushCompleted and waiting data frames are handed back
	 * before the queues are cleared, so clear only drops messages that arrived in between.
	 */
	public void reset() {
		flushCompleted();
		returnQueuedFrames(dataQueue);
		commandQueue.clear();
		dataQueue.clear();
		retryQueue.clear();
	}

	private void returnQueuedFrames(ConcurrentLinkedQueue<IndexedPayload> q) {
		IndexedPayload message;
		while ((message = q.poll()) != null) {
			if (message.index == 49) {
				CameraPacket packet = (CameraPacket) message.payload;
				if (packet.isRequest() && packet.frame != null) {
					connection.forwardCamera(((CameraPacket.FrameData) packet.frame).data);
				}
			} else if (message.index == 61) {
				DataPacket snap = (DataPacket) message.payload;
				// A snapshot without a payload has not been compressed yet, so its raw frame is
				// handed back here. Compressed snapshots already handed theirs back in
				// dispatchMessage.
				if (snap.payload == null && snap.kind != null) {
					connection.forwardCamera(snap.kind.data);
				}
			}
		}
	}

	/**
	 * Does nothing while disconnected, and the polled message is lost. Otherwise the index selects
	 * the cast and the send routine. length starts at 0 and is added to sentBytes after the
	 * switch, so cases that never set it (5, 32, 34, 65, 255) add nothing there.
	 */
	public void dispatchMessage(IndexedPayload message) {
		int length;
        if (!connection.isConnected()){
			return;
		}
        length = 0;
    	switch(message.index) {
		case 4:
			length = sendSetup((NetEntry)message.payload);
			recordStats(message.index,length);
		break;
		case 5:
			byte[] bytes   = ((MessageBundle)message.payload).toBytes();
			connection.sendBytes(bytes);
			recordStats(message.index, bytes.length);
		break;
		case 64:
			length = sendShortHeader((ShortHeader)message.payload);
			recordStats(message.index,length);
		break;
		case 12:  // Extended Header sent via sendRequest
		case 13:
			length = sendRequest((ExtendedHeader) message.payload);
			recordStats(message.index,length);
		break;             
		case 32:
			connection.sendDefaultPacket();
			// The default packet is counted as a fixed 8 bytes, without measuring what was
			// written.
			recordStats(message.index,8);
		break;                     
		case 10:
		case 33: {
			AudioFrameInfo audioBlock = (AudioFrameInfo) message.payload;
			AppLog.info("AUDIO", "Sending Audio");
			length = sendAudioBlock(audioBlock);
			recordStats(message.index, length);
			// sampleRate holds the vocode argument from queueAudioBlock; only the value 1 reports
			// the sent payload to AudioUtils.
			if (audioBlock.sampleRate==1 ) {
				AudioUtils.onAudioSent(audioBlock.payload);
			}
		}
		break;
		case 11: {
			HeaderInfo info = (HeaderInfo) message.payload;
			length = sendCameraCommand(info.sequence, info.length, info.isLast);
			recordStats(message.index, length);
		}
		break;
		case 34: {
			IdentityRecord record = (IdentityRecord) message.payload;
			connection.sendBytes(record.toBytes());
			// Counted as a fixed 16 bytes.
			recordStats(34, 16);
		}
		break;
		case 39:
			RequestHeader header = (RequestHeader) message.payload;
			length = sendPing(header);
			recordStats(message.index,length);
		break;                                
		case 14:
			length = sendMediaCommand((LoDataMessage) message.payload);
			recordStats(message.index, length);
		break;
		case 25: {
				length = sendEvent((ChannelPacket) message.payload);
				recordStats(message.index, length);
			}
        break;
		case 58: {
				length = sendStatus((PduEnvelope) message.payload);
				recordStats(message.index, length);
			}
        break;
		case 255: {
				RawPayload rp = (RawPayload) message.payload;
				connection.sendBytes(rp.data);
			}
		break;
		case 61: {
			DataPacket snap = (DataPacket) message.payload;
			// A null payload means queueSnapshot left compression to this point. The raw frame is
			// compressed, totalLength becomes 20 header bytes plus 4 per index plus the compressed
			// size, and the raw buffer goes back through forwardCamera whether or not compression
			// succeeded. For example, 3 indices and a 5000-byte result give 20 + 12 + 5000 = 5032.
			if (snap.payload == null) {
				CameraPacket.allocateBuffer();
				snap.payload     =  CameraPacket.compressToJpeg(snap.kind.data, snap.kind.width, snap.kind.height, snap.kind.stride);
				if (snap.payload != null) {
					snap.totalLength =  20 + 4 * snap.count +  snap.payload.length;
					snap.status = snap.payload.length;
				}
				byte[] bData = snap.kind.data;
				connection.forwardCamera(bData);
			}
			if (snap.payload != null) {
				length = sendSnapshot(snap);
				recordStats(message.index, length);
				// sendSnapshot returns totalLength itself, so this test passes after every send.
				// The payload is then saved when the setting asks for sent snapshots.
				if (length == snap.totalLength) {
					if (AppSettings.getSnapshotsSaveSent()==true) {
						connection.saveSentSnapshot(snap.payload);
					}
				} 
			} else {
				AppLog.error("CAMCTRL", "Send Snapshot Failed!");
			}
		}
		break;
		case 50:
		case 51:
			length = sendPayload((ListPacket)message.payload);
			recordStats(message.index,length);
		break;
		case 52:
			length = sendMediaBuffer((CameraPacket) message.payload);
            recordStats(message.index,length);
        break;
        case 65: {
			ControlHeader h   =(ControlHeader) message.payload;
			connection.sendBytes(h.toBytes());
			// Once the acknowledgement request is out, the client schedules a check 5000 ms later.
			connection.scheduleTxCheck(5000);
			AppLog.warn("TXACK","Sent Transmission Ack Request - Started 5 second timer.");
			break;
        }
		case 49: {
			CameraPacket packet = (CameraPacket) message.payload;
            switch(packet.getSubType()) {
                case 1:
					// Subtype 1 carries a ready payload. length is recomputed so that
					// sendMediaBuffer's size check (payload plus HEADER_SIZE) passes.
					packet.length = packet.payload.length + CameraPacket.HEADER_SIZE;
					length = sendMediaBuffer(packet);
					recordStats(message.index, length);
				break;
				case 2:
					// packet.send handles the packet with the connection first. If a payload is
					// present afterwards, it also goes through sendMediaBuffer.
					packet.send(connection);
					if (packet.payload != null) {
						length = sendMediaBuffer(packet);
						recordStats(message.index, length);
					}
				break;
                case 4:
					// the frame's data becomes the payload; it is sent only while TxInfo is available
					packet.payload = ((CameraPacket.FrameData) packet.frame).data;
					if (packet.payload != null && connection.getTxInfo() != null) {
						// Setting length here lets sendMediaBuffer's size check pass.
						packet.length = packet.payload.length + CameraPacket.HEADER_SIZE;
						length = sendMediaBuffer(packet);
						recordStats(message.index, length);
					}
				break;
                case 5:
                // Subtype 5 is the GPS report from queueGpsPosition, whose length was fixed at
                // 0x3C when it was queued.
                case 11:
					length = sendMediaBuffer(packet);
					recordStats(message.index, length);
                break;
                default:
                break;
            }
			break;
		}
        }

        RiosSiteClient c = connection;
        // Runs for every dispatch made while connected, even when length stayed 0.
        c.setSentBytes(c.sentBytes + length);

	}

	/**
	 * Drains the data, command and retry queues in that order, and only while connected. Any
	 * exception stops the flush and leaves later messages queued. The exception's message, or its
	 * toString when the message is null, is stored in errorMessage, and the result is false.
	 */
	public boolean flushQueues() {
		boolean result = false;
        try {
			if (connection.isConnected()){
				drainQueue(dataQueue, false);
				drainQueue(commandQueue, false);
				drainQueue(retryQueue, false);
				result = true;
			};
		} catch (Exception e) {
			errorMessage = e.getMessage();
			if (errorMessage == null) {
				errorMessage = e.toString();
			}
			AppLog.error("BSCIWriter", errorMessage);
			e.printStackTrace();
		}
        return result;
	}

	/**
	 * Builds an index-4 NetEntry listing the given addresses. memberCount is cast to a byte, so
	 * more than 127 members wraps (200 becomes -56), and size follows that count: 8 bytes per
	 * member plus 0x95, so 3 members give 173.
	 */
	public void queueCommand(int cmd_type, List<NetAddress> routerId, int jm) {
		int netId, memberCount;
		memberCount = 0;
		netId = cmd_type;
		memberCount = (byte) routerId.size();
		NetEntry content = new NetEntry();
		content.netId      = netId;
		content.memberCount = (byte) memberCount;
		content.members  = new NetAddress[routerId.size()];
		routerId.toArray(content.members);
		content.name = "";
		content.flags1 = (byte) 2;
		content.flags2 = (byte) jm;
		content.size = (memberCount * 8) + 0x95;
		enqueue(new IndexedPayload(4, content));
	}

	/**
	 * Same layout as queueCommand, but with flags1 3 and flags2 0.
	 */
	public void queueCommandList(int cmd_type, List<NetAddress> routerId) {
		int netId = cmd_type;
		int memberCount = (byte) routerId.size();;
		NetEntry content = new NetEntry();
		content.netId      = netId;
		content.memberCount = (byte) memberCount;
		content.members  = new NetAddress[routerId.size()];
		routerId.toArray(content.members);
		content.name   = "";
		content.flags1 = (byte) 3;
		content.flags2 = 0;
		content.size   = (memberCount * 8) + 0x95;
		enqueue(new IndexedPayload(4, content));
	}
    
	/**
	 * No members are listed, so size is the bare 0x95 (149) bytes.
	 */
	public void queueDisconnect(int cmd_type) {
		int netId, memberCount;
		memberCount = 0;
		netId = cmd_type;
		NetEntry content = new NetEntry();
		content.netId      = netId;
		content.memberCount = (byte) memberCount;
		content.name = "";
		content.flags1 = (byte)  1;
		content.flags2 = (byte) 0;
		content.size = (memberCount * 8) + 0x95;
		enqueue(new IndexedPayload(4, content));
	}

	/**
	 * size uses whatever memberCount NetEntry starts with, because no members are set here.
	 */
	public void queueNamedCommand(int cmd_type, String routerId) {
		int netId = cmd_type;
		NetEntry content = new NetEntry();
		content.netId      = netId;
		content.name       = routerId;
		content.flags1     = (byte)  4;
		content.flags2     = (byte)  0;
		content.size       = (content.memberCount * 8) + 0x95;
		enqueue(new IndexedPayload(4, content));
	}
	
	/**
	 * Unlike the other builders, netId is 0 and the command goes into type.
	 */
	public void queueNamedCommandList(int cmd_type, String routerId, List<NetAddress> members) {
		int netId = 0 ;
		int memberCount = 0;
		memberCount = (byte) members.size();
		NetEntry content = new NetEntry();
		content.netId        = netId;
		content.type         = (byte) cmd_type;
		content.memberCount  = (byte) memberCount;
		content.members      = new NetAddress[members.size()];
		members.toArray(content.members);
		content.name         = routerId;
		content.flags1       = (byte) 0;
		content.flags2       = 0;
		content.size         = (memberCount * 8) + 0x95;
		enqueue(new IndexedPayload(4, content));
	}

	/**
	 * Goes to the data queue, so it is sent ahead of commands on the next flush.
	 */
	public void queueCameraCommand(int sequence, int length, boolean isLast) {
		HeaderInfo info = new HeaderInfo();
		info.sequence = sequence;
		info.length   = length;
		info.isLast   = isLast;
	        enqueueData(new IndexedPayload(11, info));
	}
    
	/**
	 * streamId carries the frame length, payload length plus the 17-byte header, so 160 bytes give
	 * 177; PacketReceiver decodes the same field. Muted input is dropped here and again in
	 * sendAudioBlock.
	 */
	public void queueAudioBlock(int time, int mask, byte[] bytes, int length, int vocode) {
		if(!SoundEngine.getInstance().isMuted()){
			AudioFrameInfo info = new AudioFrameInfo();
			info.streamId   = length + 17;
			info.timestamp  = time;
			info.flags      = mask;
			info.payload    = bytes;
			info.sampleRate = vocode;
			AppLog.info("AUDIO", "Queuing Audio");
	        RiosSiteClient.noteAudioQueued();
            enqueueData(new IndexedPayload(33, info));
        } else {
        	AppLog.error("TICTOC","Queue_AudioBlock():  Mute On will Not Queue.");
        }
	}

	public void queuePing(int sequence) {
		RequestHeader header = new RequestHeader();
		header.length = 0x0C;
	    header.type   = 39;
		header.sequence  = sequence;
	    enqueue(new IndexedPayload(39, header));
	}

	/**
	 * Request and stop differ only in type and queue index (12 against 13), and both go through
	 * sendRequest.
	 */
	public void queueVideoRequest(int method, int jmValue) {
		ExtendedHeader header = new ExtendedHeader();
        header.sessionId =   20;
        header.type      =   12;
		header.flags     =   method;
		header.status    =   1;
        header.extra     =   jmValue;
		enqueue(new IndexedPayload(12, header));
	}

	public void queueVideoStop(int method, int jm) {
		ExtendedHeader header = new ExtendedHeader();
		header.sessionId = 20;
		header.type      = 13; 
		header.flags     = method;
		header.status    = 1;
		header.extra     = jm;
		enqueue(new IndexedPayload(13, header));
	}

	public void queueMediaCommand(int sessionId, int loidType, int extraValue, byte[] bytes) {
        queueMediaCommandExt(sessionId, loidType, extraValue, bytes, null);
    }

	public void queueMediaCommandExt(int sessionId, int loidType, int extraValue, byte[] bytes, int[] extra) {
        LoDataMessage message = new LoDataMessage();
		message.sessionId    = sessionId;
		message.type         = 14;
		message.loidType     = loidType;
		message.flags        = 1;
		message.data         = bytes;
		message.extraValue   = extraValue;
		message.values       = extra;
		enqueue(new IndexedPayload(message.type, message));
	}
    
	public void queueEvent(ChannelPacket packet) {
		enqueue(new IndexedPayload(25, packet));
	}

	/**
	 * Compression is deferred: payload stays null and totalLength 0 until dispatchMessage
	 * compresses the raw frame. The snapshot travels on the data queue, with the logon port id as
	 * its session.
	 */
	public void queueSnapshot(byte[] jpeg, int width, int height, int stride, int[] indices) {
		CameraPacket.FrameData source = new CameraPacket.FrameData();
		source.data      = jpeg;
		source.height    = height;
		source.width     = width;
		source.stride    = stride;
		DataPacket snap  = new DataPacket();
		snap.totalLength = 0; // set when the snapshot is compressed in dispatchMessage()
		snap.sequence    = 61;
		snap.count       = (short) indices.length;
		snap.sessionId   = RiosSiteClient.logonPort.portId;
		snap.status      = 0;
		snap.payload     = null; // compressed in dispatchMessage()
		snap.values      = indices;
		snap.kind        = source;
		enqueueBlock(new IndexedPayload(61, snap));
	}

	/**
	 * Skipped when no grid group is set. The group's netId goes into count, and the encoded
	 * position becomes the payload.
	 */
	public void queueGpsPosition(PositionRecord location) {
        if (connection.getGridGroup() == null) {
            return;
        }
		CameraPacket packet = new CameraPacket();
		packet.sequence  = 49;
		packet.length    = 0x3C;
		packet.count     = connection.getGridGroup().netId;
		packet.offset    = 0;
		packet.setType(132);
        packet.setSubType(5);
        packet.payload   = location.toBytes();
        if (packet.payload!=null) {
    		enqueue(new IndexedPayload(49, packet));
        } else {
			AppLog.error("BSCIWriter", "I/O Error while reporting GPS Position ");
        }
	}

	public void queueFrame(ListPacket p) {
		enqueue(new IndexedPayload(p.kind, p));
	}

	public void queueStatus(PduEnvelope status) {
		enqueue(new IndexedPayload(58, status));
	}

	/**
	 * dispatchMessage sends ListPackets only under indices 50 and 51, so the packet's kind decides
	 * whether it is sent.
	 */
	public void queueFrameRequest(int groupId, int size, boolean isResponse) {
		ListPacket packet = new ListPacket(isResponse, new int[0], 131, groupId, size);
        enqueue(new IndexedPayload(packet.kind, packet));
	}

	/**
	 * A header-only packet with sequence 52, queued under index 52, so sendMediaBuffer writes only
	 * its header.
	 */
	public void queueHeartbeat() {
		CameraPacket packet  = new CameraPacket();
		packet.sequence = 52;
		packet.length   = CameraPacket.HEADER_SIZE;
		packet.count    = 0;
		packet.offset   = 0;
		packet.setType(131);
		packet.setSubType(2);
		packet.payload  = null;
		enqueue(new IndexedPayload(packet.sequence, packet));
	}

    /**
     * Enqueue a video frame for delivery; when not connected the frame is
     * handed back to the camera instead.
     */
    public int queueVideoRtp(byte[] jpeg, int frameSize, FrameState videoState, int quality) {

        RiosSiteClient conn = connection;
        if(!conn.isConnected()) {
			connection.forwardCamera(jpeg);
			return 0;
		}

        // The FrameState fields are mapped here: sliceCount becomes width, lastIndex becomes
        // height, and the quality argument is stored as stride.
        int  width  = videoState.sliceCount;
        int  height = videoState.lastIndex;
        boolean doesFlip = videoState.sent;

        CameraPacket.FrameData source = new CameraPacket.FrameData();
        source.data      = jpeg;
        source.stride    = quality;
        source.height    = height;
        source.width     = width;

        int  groupId = conn.getPendingGroup() != null ? conn.getPendingGroup().netId : 0;

        CameraPacket p = new CameraPacket();
        p.length   = 0;  // Will be Set by  Transmit Code
        p.sequence = 49;
        p.count    = groupId;
        p.offset   = RiosSiteClient.logonPort.portId;
        p.setType(131);
        // mtu 2 selects subtype 4, where dispatchMessage sends the raw frame data as the payload.
        // Any other value selects subtype 2, which is extended unless mtu is 1.
        if (videoState.mtu == 2) {
            p.setSubType(4);
        } else {
            p.setSubType(2);
        }
		p.setExtended(p.getSubType() == 2 && videoState.mtu != 1);
		p.frame   = source;
		p.payload = null; // Will be set by transmit code 
		// status takes the current pending-ack count, which is then incremented, so queued frames
		// are numbered 0, 1, 2 and so on.
		p.status  = conn.getPendingAcks();
		conn.setPendingAcks(1 + p.status);
		AppLog.warn("VIDEO_RTP", String.format("Queing Video Block # %d ", p.status));
        enqueueBlock(new IndexedPayload(p.sequence, p));
		return 0;
    }


	/**
	 * For sequence 49 with a payload, header and payload are written only when length equals the
	 * payload size plus HEADER_SIZE. On a mismatch nothing is sent, but length is still returned.
	 * Without a payload, or for other sequences, only the header goes out.
	 */
	public int sendMediaBuffer(CameraPacket packet) {
		if (packet.sequence == 49) {
			if (packet.payload != null) {
				if (packet.payload != null) {
					if (packet.payload.length + CameraPacket.HEADER_SIZE == packet.length) {
						connection.sendBytes(packet.toBytes());
						connection.sendBytes(packet.payload);
					}
					else {
						AppLog.error("CAMBUF", "Media Buffer size error in Send_MediaBuffer");
					}
				} else {
					AppLog.error("CAMBUF", "Media Buffer is NULL in Send_MediaBuffer");
				}
			} else {
				connection.sendBytes(packet.toBytes());
			}
		} else {
			connection.sendBytes(packet.toBytes());
		}
		return packet.length;
	}

	private void wake() {
	}
	
	public int getBufferedCount() {
		return 0;
	}

	public int getDroppedCount() {
		return 0;
	}
}
