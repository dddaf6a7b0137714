/*
 * Mirrors the far end's schedules, transmission items and file lists.
 * TransmissionController.handleResponse changes these one response at a time, or replaces them
 * wholesale through applyState. Schedules are matched by their wire id and items by scheduleId.
 * Each lookup is a linear scan that returns the first match.
 */
package app.stp.pdu;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class StranState {
	public ArrayList <ScheduledTransmission> schedules  = new ArrayList <ScheduledTransmission> ();
	public ArrayList <TransmissionItem> items = new ArrayList <TransmissionItem> ();
	public ArrayList <FilesIe> lists = new ArrayList <FilesIe> (5);
	
	public void addSchedule (ScheduledTransmission st)
	{
		schedules.add (st);
	}
	/**
	 * An unknown id is logged and ignored; no schedule is created.
	 */
	public void updateExecState (UUID orderId, int state)
	{
		ScheduledTransmission st = findSchedule (orderId);
		if (st == null)
		{
			AppLog.error ("STRAN", "Execution State notification on a non-existing ST");
			return;
		}
		st.executionState = state;
	}
	/**
	 * Copies into the existing object so references held elsewhere see the change; a schedule with
	 * an unknown id is dropped, not added.
	 */
	public void updateSchedule (ScheduledTransmission st)
	{
		ScheduledTransmission nst = findScheduleIn (st.id, schedules);
		if (nst != null)
		{
			nst.copyFrom (st);
		}
		
	}
	public void removeScheduleById (UUID id)
	{
		removeScheduleFrom (schedules, id);
	}
	public void addItem (TransmissionItem ti)
	{
		upsertItem (ti);
	}
	public void deleteItem (UUID itemId)
	{
		removeItem (itemId);
	}
	public ScheduledTransmission findSchedule (UUID orderId)
	{
		ScheduledTransmission at = findScheduleIn (orderId, schedules);
		if (at != null)
			return at;
		return null;
	}
	/**
	 * Matches on id, not internalId, unlike the controller's method of the same name; returns null
	 * when nothing matches.
	 */
	public ScheduledTransmission findScheduleIn (UUID orderId, ArrayList <ScheduledTransmission> sts) 
	{
		for (int ix = 0; ix < sts.size(); ix++)
		{
			if (sts.get(ix).id.compareTo (orderId) == 0)
				return  sts.get(ix);
		}
		return null;
	}
	public boolean removeScheduleFrom (ArrayList<ScheduledTransmission> lst, UUID id)
	{
		ScheduledTransmission at = findScheduleIn (id, lst);
		if (at != null)
		{
			lst.remove (at);
			return true;
		}
		return false;
	}

	public  boolean removeItem (UUID id) 
	{
		TransmissionItem ti = findItemIn (id, items);
		if (ti != null)
		{
			items.remove (ti);
			return true;
		}
		return false;
	}

	public static TransmissionItem findItemIn (UUID id, ArrayList <TransmissionItem> list) 
	{
		for (int ix = 0; ix < list.size(); ix++)
		{
			if (list.get(ix).scheduleId.compareTo (id) == 0)
				return  list.get(ix);
		}
		return null;
	}
	/**
	 * An item whose scheduleId is already present replaces the old one: the newcomer takes over
	 * the old id, so getId lookups still work, and it moves to the end of the list.
	 */
	public void upsertItem (TransmissionItem ti) 
	{
		TransmissionItem oti = findItemIn (ti.scheduleId, items);
		if (oti != null)
		{
			items.remove(oti);
			ti.scheduleId = oti.scheduleId;
			ti.id =  oti.id;
			items.add(ti);
		}
		else
			items.add(ti);
	}
	public void setDestinations (
			ArrayList <FilesIe> fileLists) {
		// The list keeps its own object and the entries of fileLists are added to it, so later
		// changes to that list's membership do not show here.
		lists.clear();
		lists.addAll(fileLists);
	}
	public void applyState(
			StppduMessage m) 
	{
		// items takes the message's list object itself (a new empty one when the site has none),
		// while schedules keeps its own list and is refilled.
		items = m.transportInfos != null ? m.transportInfos : new ArrayList <TransmissionItem> ();
		
		schedules.clear();
		// A message without schedules leaves the list empty.
		if ( m.stInfos != null)
		{
			Iterator <ScheduledTransmission> iter = m.stInfos.iterator();
			while (iter.hasNext())
			{
				ScheduledTransmission st = iter.next();
				// schedule IE type
				st.typeId = 0;
				schedules.add (st);
			}
		}
	}

}
