/*
 * Parses a protobuf transmission log event from raw bytes, logs it, and renders a one-line summary
 * of source port, patch and destination port.
 */
package app.settings;

import com.google.protobuf.ExtensionRegistryLite;
import com.cyrevia.rios.events.RiosEvents;

import app.log.AppLog;

import java.util.Locale;

/**
 * A class for handling and parsing of Transmission-Log event messages.
 */

public class TransmissionLog
{
	public RiosEvents.transmission_log_event event;
	public int status;

	public boolean parseEvent(byte[] payload, ExtensionRegistryLite registry)
	{
		try
		{
			event = RiosEvents.transmission_log_event.parseFrom(payload, registry);
			AppLog.warn("TXLOG", event.toString());
			return true;
		}
		catch( Exception e)
		{
			// Any parse error returns false and leaves event as it was before the call.
			AppLog.error("TXLOG", "Error parsing transmission log event");
			return false;
		}
	}

	@Override
	public String toString()
	{
		if(event != null) {
			// The other port is masked to its low 16 bits, so -1 prints as 65535.
			return String.format(Locale.US, "Source: %s ==(%s)==> Dest: Port# %d ",
					event.getThisPortName(),
					event.getPatchName(),
					event.getOtherPort() & 0x0000FFFF);
		}
		return " <Non-Initialized Transmission-Log>";
	}

}
