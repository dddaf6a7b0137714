/*
 * Builds one folder level at a time from a flat list of names. setPaths copies the names and goes
 * to the root. navigateTo moves currentPath down one folder or up with "..", and reports the
 * folder it reached to the listener with a true flag, using a lone backslash for the root. It then
 * rebuilds items from allPaths as the direct children of currentPath: each file becomes a plain
 * entry, and the first segment of each deeper name becomes one folder entry. Taps on folder rows
 * descend, and taps on file rows report the entry's path with a false flag.
 */
package com.cyrevia.rioslite.ports;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.log.AppLog;
import app.stp.pdu.FilesIe;
import app.settings.FileUtils.FileEntry;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.FileResultListener;

import java.util.ArrayList;

/**
 * This adapter presents a flat list of backslash separated paths as a
 * browsable folder tree
 */
public class FileBrowserAdapter extends BaseAdapter {
    
    ArrayList<String> allPaths = new ArrayList<String>();
    /**
     * Folder being shown, built by navigateTo from entry names joined with backslashes, e.g.
     * music\rock; empty means the root.
     */
    public String currentPath = "";
    
    Context mContext;
    /**
     * Only decides whether rows show their checkbox; taps behave the same either way.
     */
    public boolean selectionMode = false;
    public FileResultListener activity;
    
    public FileBrowserAdapter(Context context, FileResultListener act) {
        mContext = context;
        activity = act;
    }
    
    /**
     * Direct children of currentPath, cleared and rebuilt by every navigateTo.
     */
    public ArrayList<FileEntry> items = new ArrayList<FileEntry>(10);
    
    public void openItem(FileEntry entry) {
        navigateTo(entry.path);
    }
    
    /**
     * The entry argument is not used; at the root nothing happens, otherwise this is
     * navigateTo("..").
     */
    public void navigateUp(FileEntry entry) {
        if(currentPath.length() > 0) {
            navigateTo("..");
        }
    }
    
    // <editor-fold defaultstate="collapsed" desc="Class Methods">
    protected boolean containsItem(String value) {
        boolean found = false;
        // Linear scan with an exact path comparison, so building a level of n entries can take
        // about n squared comparisons.
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i).path.compareTo(value) == 0) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    protected ArrayList<FileEntry> getItems() {
        return items;
    }
    
    protected void handleItemTap(FileEntry item) {
        if(item.directory) {
            openItem(item);
        }
        else {
            activity.onFileSelected(item.path, false);
        }

    }
    
    /**
     * Takes ".." to go up one level, or a single child name to go down; an empty name returns to
     * the root.
     */
    public void navigateTo(String path) {
        
        if(path.compareTo("..") == 0) {
            // Going up from music\rock\live cuts at the last backslash to music\rock and reports
            // rock; going up from music finds no backslash, so the root is reached and a lone
            // backslash is reported.
            int index = currentPath.lastIndexOf("\\");
            if(index == -1) {
                // we reached the root folder.
                currentPath = "";
                activity.onFileSelected("\\", true);
            }
            else {
                String theDir;
                currentPath = currentPath.substring(0, index);
                // currentPath now has the parent path
                // now, split off its last node
                int spIndex = currentPath.lastIndexOf("\\");
                if(spIndex == -1) {
                    theDir = currentPath;
                }
                else {
                    theDir = currentPath.substring(spIndex + 1, currentPath.length());
                }
                activity.onFileSelected(theDir, true);
            }
            
        }
        else {
            if(currentPath.length() > 0) {
                // Going down from music with rock gives music\rock; from the root the name becomes
                // the whole path.
                currentPath = String.format("%s\\%s", currentPath, path);
            }
            else {
                currentPath = path;
            }
            // An empty name has just added a trailing backslash above; clearing here resets to the
            // root no matter where the browser was.
            if(path.length() == 0) {
                activity.onFileSelected("\\", true);
                currentPath = "";
            }
            else {
                activity.onFileSelected(path, true);
            }
            
        }
        
        items.clear();
        for(int i = 0; i < allPaths.size(); i++) {
            
            String item = allPaths.get(i);
            String theDir;
            String itemPath;
            // Adding the separator to the prefix keeps music from matching a sibling such as
            // musicals\x; at the root every name passes.
            if(currentPath.length() == 0 || item.startsWith(currentPath + "\\")) {
                itemPath = item.substring(currentPath.length(), item.length());
                // Drops the separator that follows the prefix, and at the root a leading backslash
                // on a stored name.
                if(itemPath.charAt(0) == '\\') {
                    itemPath = itemPath.substring(1, itemPath.length());
                }
                // With currentPath music, music\rock\a.mp3 leaves rock\a.mp3, so rock is listed
                // once as a folder, while music\b.mp3 leaves b.mp3 and is listed as a file.
                int index = itemPath.indexOf("\\");
                if(index != -1) {
                    theDir = itemPath.substring(0, index);
                    if(containsItem(theDir) == false) {
                        FileEntry theEntry = new FileEntry(theDir);
                        theEntry.directory = true;
                        items.add(theEntry);
                        AppLog.debug("STRAN", String.format("Directory= %s ", theEntry));
                    }
                }
                else {
                    FileEntry theEntry = new FileEntry(itemPath);
                    items.add(theEntry);
                    AppLog.debug("STRAN", String.format("File= %s ", theEntry));
                }
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Only the name of each FilesIe is kept; navigateTo with an empty name then lands on the root
     * from any folder and reports a lone backslash.
     */
    public void setPaths(ArrayList<FilesIe> paths) {
        
        allPaths.clear();
        for(int i = 0; i < paths.size(); i++) {
            allPaths.add(paths.get(i).name);
        }
        navigateTo("");
    }
    
    // </editor-fold>

    @Override
    public int getCount() {
        // Goes through getItems, so a subclass overriding it changes what the list shows.
        return getItems().size();

    }

    @Override
    public Object getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View newView = convertView;

        if( newView == null) {
            // we don't have a view, so create one

            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            newView = inflater.inflate(R.layout.file_list_item, null);
        }

        TextView theTitle = (TextView) newView.findViewById(R.id.file_name);
        ImageView theIcon = (ImageView) newView.findViewById(R.id.file_icon);
        CheckBox cbTag = (CheckBox)newView.findViewById(R.id.chkbox_fileitem);
        if( selectionMode == true ) {
            cbTag.setVisibility(View.VISIBLE);
            
        }
        else {
            cbTag.setVisibility(View.GONE);
        }
        FileEntry item = (FileEntry) getItem(position);

        theTitle.setText(item.toString());
        if (item.directory) {
            theIcon.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.generic_folder));
        } else {
            theIcon.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.playcircle16));
        }
        
        // setup the click event
        newView.setTag(item);
        // The row carries its entry in its tag, so these listeners act on the item bound most
        // recently, even after the row is recycled.
        newView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FileEntry clickedItem = (FileEntry) v.getTag();
                
                handleItemTap(clickedItem);
            }
        });
        // A long press acts exactly like a tap and consumes the event.
        newView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                FileEntry clickedItem = (FileEntry) v.getTag();
                    
                handleItemTap(clickedItem);
                return true;
            }
        });

        return newView;

    }

}
