/*
 * Drives the schedule protocol on the client side. It builds StppduMessage requests, each marked
 * by a pduCode, and sends them through the logged-on site. handleResponse applies the replies to
 * the shared StranState mirror and then passes each reply to the UI handler. Two static staging
 * lists sit beside that mirror: activeItems holds items handed to editor activities and is
 * searched by getId, and activeSchedules holds schedules that a successful 132 reply moves into
 * the mirror and is searched by internalId. All fields are static, so every instance shares the
 * same state and lists.
 */
package app.stp.pdu;

import android.app.Activity;
import android.content.Intent;

import app.garteren.RiosSiteClient;
import app.log.AppLog;
import com.cyrevia.stran.activities.STPlayListEditorActivity;
import com.cyrevia.stran.activities.TransmissionItemActivity;

import java.util.ArrayList;
import java.util.UUID;

public class TransmissionController 
{

	public static StranState state = new StranState();
	public  static ArrayList <TransmissionItem> activeItems = new ArrayList <TransmissionItem> (5);
	public  static ArrayList <ScheduledTransmission> activeSchedules  = new ArrayList <ScheduledTransmission > (5);
	
	public static void sendTransmissionItem (TransmissionItem ti)
	{
		StppduMessage msg = new StppduMessage ();
		msg.pduCode = 7;
		msg.transportInfo = ti;
		dispatchMessage (msg);
	}
	/**
	 * The item is registered in activeItems first so the editor can find it from the OID extra.
	 * The schedule opens read-only when repeatCount is 1, the value a successful 129 reply sets.
	 */
	public static void openScheduleEditor (Activity c, ScheduledTransmission st)
	{
		TransmissionItem ti = findItemById (st.item.getId());
		if (ti == null)
			activeItems.add(st.item);
		Intent intent = new Intent (c, STPlayListEditorActivity.class);
		intent.putExtra("ACTION", 30);
		intent.putExtra("OID", st.item.getId().toString());
		intent.putExtra("STID", st.id.toString());
		intent.putExtra ("readOnly",st.repeatCount == 1);
		c.startActivityForResult(intent,  30);
	}
	public static void openItemEditor (Activity c, TransmissionItem ti, int action, boolean ro)
	{
		TransmissionItem existing = findItemById (ti.getId());
		if (existing == null)
			activeItems.add(ti);
		
		// Types 10 and 11 open the item editor and type 1 the playlist editor. Any other type,
		// such as tone (9), opens nothing, though the item was still added above.
		switch (ti.type)
		{
			// silence and audio file items
			case 10:
			case 11:
				{
					Intent intent = new Intent (c, TransmissionItemActivity.class);
					intent.putExtra("ACTION", action);
					intent.putExtra("OID", ti.getId().toString());
					intent.putExtra("readOnly", ro);
					c.startActivityForResult(intent, action);
				}
				break;
			// playlist
			case 1:
				{
					Intent intent = new Intent (c, STPlayListEditorActivity.class);
					intent.putExtra("OID", ti.getId().toString());
					intent.putExtra("ACTION", action);
					intent.putExtra ("readOnly", ro);
					c.startActivityForResult (intent, action);
				}
				break;
		}
	}
	public static ScheduledTransmission findScheduleById (UUID id)
	{
		for (int ix = 0; ix < activeSchedules.size(); ix++)
		{
			if (activeSchedules.get(ix).getInternalId().compareTo(id) == 0)
				return  activeSchedules.get(ix);
		}
		return null;
	}
	/**
	 * Matches getId, the local id that is never encoded, and returns the first hit.
	 */
	public static TransmissionItem findItemById (UUID id)
	{
		for (int ix = 0; ix < activeItems.size(); ix++)
		{
			if (activeItems.get(ix).getId().compareTo(id) == 0)
				return  activeItems.get(ix);
		}
		return null;
	}
	/**
	 * Unlike findItemById, this matches scheduleId against the mirrored items.
	 */
	public static TransmissionItem findItemInState (UUID id)
	{
		return state.findItemIn (id, state.items);
	}
	public static boolean removeScheduleById (UUID id)
	{
		ScheduledTransmission at = findScheduleById (id);
		if (at != null)
		{
			activeSchedules.remove (at);
			return true;
		}
		return false;
	}
	public static boolean removeItemById (UUID id)
	{
		TransmissionItem ti = findItemById (id);
		if (ti != null)
		{
			activeItems.remove (ti);
			return true;
		}
		return false;
	}
	/**
	 * With no logged-on site the message is dropped without notice.
	 */
	protected static void dispatchMessage (StppduMessage msg)
	{
		RiosSiteClient site = RiosSiteClient.getLogonSite();
		if (site != null)
			site.sendStan (msg);
	}
	public static void sendItemRemove (TransmissionItem item)
	{
		StppduMessage msg = new StppduMessage ();
		msg.pduCode = 8;
		// Sets the passed item's own typeId to 6 before sending.
		item.typeId = 6;
		msg.transportInfo = item;
		dispatchMessage (msg);
	}
	/**
	 * Empties the mirror of the far end's state; the next status response (128) fills it again.
	 */
	public void reset ()
	{
		state.schedules.clear();
		state.items.clear();
		state.lists.clear();
	}
	public void handleResponse (StppduMessage m) throws IeException
	{
		AppLog.debug ("STRAN", String.format ("STPPDU Response Code %d", m.pduCode));
		if (m.stpResult == 0) 
			AppLog.info ("STRAN", String.format ("STPPDU Result Code: %d | Message: %s",m.stpResult, m.errorText));
		else
			AppLog.error ("STRAN", String.format ("STPPDU Result Code: %d | Message: %s",m.stpResult, m.errorText));
		
		// After the switch, every code, including 255 and 133, is passed on to the UI handler with
		// code 43.
		switch (m.pduCode )
		{
			case 255:
				AppLog.error ("STRAN", "Invalid STPPDUCode in STP Event Handler");
				break;
			
			case 132:
				// Matched by internalId against messageId, and only on a zero result: the same
				// object moves from activeSchedules into the mirror.
				ScheduledTransmission sch = this.findScheduleIn (m.messageId, activeSchedules);
				if (sch != null && m.stpResult == 0)
				{
					// move it to state list after its ack
					this.state.addSchedule ( sch);
					this.removeScheduleById (sch.getInternalId());
				}
				break;
			// 129 and 130 set repeatCount to 1 or 0 on the mirrored schedule found by internalId;
			// openScheduleEditor reads 1 as read-only.
			case 129:
				sch = this.findScheduleInState (m.messageId);
				if (sch != null && m.stpResult == 0)
					sch.repeatCount = 1;
				break;
			case 130:
				sch = this.findScheduleInState (m.messageId);
				if (sch != null && m.stpResult == 0)
					sch.repeatCount = 0;
				break;
			case 134:
				// Removes by the wire id in setId, and only on a zero result.
				if (m.stpResult == 0)
					state.removeScheduleFrom (state.schedules, m.setId);
				break;
			case 133:
				break;
			// From here down, the switch applies the change whatever stpResult says.
			case 64:
				state.updateSchedule (m.stInfo);
				break;
			case 65:
				state.removeScheduleById (m.setId);
				break;
			
			case 66:
			{ 
				state.addItem(m.transportInfo);
			}
			break;
			case 67:
			{
				state.deleteItem (m.setId);
			}
			break;
			case 68:
			{
				state.updateExecState (m.setId, m.executionState);
			}
			break;
			case 138:
			{
				state.setDestinations (m.files);
			}
			break;
			case 128:	
			{
	            // update local schedules and items
				state.applyState (m);
			}
			break;
		}
		// send back to UI
		RiosSiteClient.getLogonSite().notifyUiHandler (43, m);
	}
	
	// schedules
	public ScheduledTransmission findScheduleInState (UUID id)
	{
		return findScheduleIn (id, state.schedules);
	}
	/**
	 * Compares internalId, whereas StranState.findScheduleIn of the same name compares the wire
	 * id.
	 */
	public ScheduledTransmission findScheduleIn (UUID id, ArrayList <ScheduledTransmission> list)
	{
		for (int ix = 0; ix < list.size(); ix++)
		{
			if (list.get(ix).getInternalId().compareTo(id) == 0)
				return list.get(ix);
		}
		return null;
	}
	public void sendPlayRequest (UUID scheduleId, UUID uuid) 
	{
		StppduMessage msg = new StppduMessage (uuid);
		msg.pduCode 	  = 1;
		msg.setId 	  	  = scheduleId;
		dispatchMessage (msg);
	}
	public void createSchedule (ScheduledTransmission st)
	{
		sendScheduleCreate (st);
	}
	public void sendScheduleCreate (ScheduledTransmission ti)
	{
		// typeId 0 is set on the schedule itself before sending, as applyState does for incoming
		// schedules. The message is built with internalId, the key that the 132, 129 and 130
		// replies are looked up by.
		ti.typeId = 0;
		StppduMessage msg = new StppduMessage (ti.getInternalId());
		msg.pduCode = 4;
		msg.stInfo = ti;
		dispatchMessage (msg);
	}
	public void sendScheduleStart (UUID scheduleId, UUID messageId)
	{
		StppduMessage msg = new StppduMessage(messageId);
		msg.pduCode 	  = 2;
		msg.setId 		  = scheduleId;
		dispatchMessage (msg);
	}
	public void deleteSchedule (ScheduledTransmission st)
	{
		// The wire id goes in setId and internalId into the message constructor.
		sendScheduleDelete (st.id, st.getInternalId());
	}
	public void sendScheduleDelete (UUID scheduleId, UUID uuid) {

		StppduMessage m = new StppduMessage (uuid);
		m.pduCode 	  	= 6;
		m.setId 	   	= scheduleId;
		dispatchMessage (m);
	}
	public void deleteItem (TransmissionItem ti)
	{
		// scheduleId goes in setId and the local getId into the constructor.
		sendItemDelete (ti.scheduleId, ti.getId());
	}

	public void sendItemDelete(UUID scheduleId, UUID itemId) {
		StppduMessage m = new StppduMessage (itemId);
		m.pduCode 	  = 9;
		m.setId 	    = scheduleId;
		dispatchMessage (m);
	}
	public void sendSyncRequest ()
	{
		StppduMessage m = new StppduMessage ();
		m.pduCode = 10;
		dispatchMessage (m);
	}
	public void sendStatusRequest () {
		StppduMessage m = new StppduMessage ();
		m.pduCode = 0;
		dispatchMessage (m);
	}
	public void sendScheduleUpdate (ScheduledTransmission ti)
	{
		ti.typeId = 0;
		StppduMessage msg = new StppduMessage (ti.getInternalId());
		msg.pduCode = 5;
		msg.stInfo = ti;
		dispatchMessage (msg);
	}
	public void updateSchedule (ScheduledTransmission st) {
		sendScheduleUpdate (st);
	}
}
