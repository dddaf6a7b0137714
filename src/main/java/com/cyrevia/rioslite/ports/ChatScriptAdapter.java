/*
 * Supplies a list view with colored chat lines: addLine appends a line with a color code and asks
 * the view to redraw, and getView inflates or reuses a row, puts the text in its chatMsgText label
 * and colors it by the line's code.
 */
package com.cyrevia.rioslite.ports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrevia.rioslite.R;

import java.util.ArrayList;

public class ChatScriptAdapter extends BaseAdapter {

    /**
     * One displayed line: its text and a color code read by getView, where 0, 1 and 2 each pick a
     * color and any other value sets none.
     */
    public static class ChatLine {
        
        public ChatLine(int type, String msg) {
            text = msg;
            colorType = type;
        }

        public int colorType;

        public String text;
    }
    
    ArrayList<ChatLine> lines = new ArrayList<ChatLine>();
    Context context;

    /**
     * This constructor creates a new, empty ChatScriptAdapter
     */
    public ChatScriptAdapter(Context ctx) {
        context = ctx;
        lines.clear();
    }

    /**
     * Notifying after the add makes an attached list redraw with the new line as its last row.
     */
    public void addLine(int colorType, String line) {
        lines.add(new ChatLine(colorType, line));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        
        return lines.size();
    }

    @Override
    public Object getItem(int arg0) {
        return lines.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public boolean hasStableIds() {
        // Item ids are positions, so an id stays tied to the same line as long as lines are only
        // appended, as addLine does.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = null;
        if (convertView == null) {
            // create a new view
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            item = inflater.inflate(R.layout.rios_chatscript_item, null);
        } else {
            item = convertView;
        }
        TextView nameLabel = null;
        nameLabel = (TextView) item.findViewById(R.id.chatMsgText);
       
        ChatLine localObject = (ChatLine)getItem(position);
        nameLabel.setText(localObject.text);
        // Codes outside 0 to 2 leave the label's color untouched, so a reused row keeps the color
        // of the line it last showed.
        switch(localObject.colorType ) {
            case 0:
                nameLabel.setTextColor(0xFFFF0000);
                break;
            case 1:
                nameLabel.setTextColor(0xFF00EE00);
                break;
            case 2:
                nameLabel.setTextColor(0xFF2255FF);
                break;
            default:
                break;
            
        }

        return item;
    }

}
