/*
 * Shows the scheduled transmissions in TransmissionController.state.schedules as an expandable
 * list. Each schedule is a group: its children are the entries of its item when that item has type
 * 1 (a playlist), otherwise the item itself as a single child. Group rows show the schedule name
 * with a state line drawn from repeatCount and executionState. Child rows show the item label and
 * ItemTypes' name for its type. A null schedule list yields no groups.
 */
package com.cyrevia.rioslite.ports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.log.AppLog;
import app.stp.pdu.ItemTypes;
import app.stp.pdu.ScheduledTransmission;
import app.stp.pdu.TransmissionController;
import app.stp.pdu.TransmissionItem;
import com.cyrevia.rioslite.R;

import java.util.ArrayList;

public class StranExpandableAdapter extends BaseExpandableListAdapter {
    
    Context context;

    public StranExpandableAdapter(Context context) {
        this.context = context;
    }
    

    /**
     * A playlist schedule, with item type 1, yields its entry at childPosition; any other schedule
     * yields its own item as the only child. Returns null when there is no schedule list.
     */
    @Override
    public TransmissionItem getChild(int groupPosition, int childPosition) {
        TransmissionItem result = null;
        if( getGroups() == null ) {
            return null;
        }
        result = getGroups().get(groupPosition).item;
        // playlists expose their entries as children
        if( result.type == 1 ) {
            result = result.playlistItems.get(childPosition);
        }
        
        return result;
    }

    @Override
    public ScheduledTransmission getGroup(int groupPosition) {
        
        AppLog.debug("STRAN", String.format("requesting group object: %d ", groupPosition));
        return getGroups().get(groupPosition);
    }

    /**
     * Reads the shared static schedule list on every call, so counts and rows follow that list as
     * it changes.
     */
    protected ArrayList<ScheduledTransmission> getGroups() {
        return TransmissionController.state.schedules;
    }

    /**
     * Group 2, child 5 gives 2 << 16 plus 5 = 131077; ids stay distinct while child positions are
     * below 65536. The sum is computed in int, then widened.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // combine the group and child positions
        return (groupPosition << 16) + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        View item = convertView;

        // With no schedule list, no row is built and null is returned.
        if(getGroups() == null ) {
            return null;
        }
        
        
        
        if (item == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // create a new item to display in the list
            item = inflater.inflate(R.layout.stran_ti_item_layout, null);
        }
        ScheduledTransmission sg = getGroups().get(groupPosition);
        TransmissionItem stranItem = sg.item;
        
        if( stranItem.type == 1 ) {
            stranItem = stranItem.playlistItems.get(childPosition);
            
        }
        
        TextView tv_name = (TextView) item.findViewById(R.id.tv_ti_name);
        tv_name.setText(stranItem.label);
        
        TextView tvType = (TextView) item.findViewById(R.id.tv_ti_type);
        tvType.setText(ItemTypes.typeName(stranItem.type));
        return item;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
       // Playlists count their entries; every other schedule has one child.
       int result =0;
       
       if( getGroups() != null ) {
           ScheduledTransmission sg = getGroups().get(groupPosition);
           
           TransmissionItem stranItem = sg.item;
           
           if( stranItem.type == 1 ) {
               result = stranItem.playlistItems.size();
           }
           else {
               result = 1;
           }
       }
       
        return result;
    }

    @Override
    public int getGroupCount() {
        if( getGroups() == null ) {
            return 0;
        }
        return getGroups().size();
    }

    /**
     * 0x80000000 is a negative int, so the result widens with sign extension: group 3 gives
     * -2147483645. Group ids are thus negative, and child ids stay non-negative while group
     * positions are below 32768.
     */
    @Override
    public long getGroupId(int groupPosition) {
        // set the high bit so group ids differ from child ids
        return 0x80000000 | groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View item = convertView;

        if (item == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // create a new item to display in the list
            item = inflater.inflate(R.layout.stran_st_item_layout, null);
            GroupHolder aHolder = new GroupHolder();
            
            aHolder.nameView = (TextView) item.findViewById(R.id.row_st_name);

            aHolder.stateView = (TextView) item
                    .findViewById(R.id.tv_st_execState);
            aHolder.stepView = (TextView) item
                    .findViewById(R.id.tv_st_execStep);
           
            // The holder is stored only when the row is inflated; recycled rows bring theirs back
            // through the tag.
            item.setTag(aHolder);
        }

        GroupHolder holder = (GroupHolder) item.getTag();

        // Every group row fetches through getGroup, which logs the position each time.
        ScheduledTransmission sg = getGroup(groupPosition);
        holder.group = sg;

        if (sg != null) {
            holder.nameView.setText(sg.name);
            // repeatCount 0 shows as disabled and 1 as enabled, with executionState 1 meaning
            // running. Other counts clear the state and step text.
            switch (holder.group.repeatCount) {
            case 0:
                holder.stateView.setTextColor(0xfff03fcc);
                holder.stateView.setText("Disabled");
                holder.stepView.setText("");
                break;
            case 1:
                holder.stateView.setTextColor(0xff00ee00);
    
                if (holder.group.executionState == 1) {
                    holder.stateView.setText("Executing...");
                    holder.stepView.setText(holder.group.comment);
                } else {
                    holder.stateView.setText("Idle.");
                    holder.stepView.setText(holder.group.comment);
                }
                break;
            default:
                holder.stateView.setText("");
                holder.stepView.setText("");
                break;
    
            }
        }

        return item;
    }

    /**
     * Ids come from positions, so they stay tied to a schedule only while the shared list keeps
     * its order.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    // <editor-fold defaultstate="collapsed" desc="Inner Classes">
    protected class GroupHolder {

        public TextView stateView;
        public TextView stepView;
        /**
         * The schedule last bound to this row.
         */
        public ScheduledTransmission group;
        public TextView nameView;

    }
    // </editor-fold>

}
