/*
 * Lists a real file-system directory for picking files, with optional checkboxes on file rows.
 * setCurrentDir reads the directory and skips hidden entries, unreadable files and folders without
 * execute permission. It puts the already-selected FileEntry instances back into the list, so
 * check marks survive navigation, and then tells the listener through onFileChosen. Tapping a
 * folder row enters it, and goUp climbs toward the root but stops at /mnt. Checkbox clicks
 * maintain selectedItems and checkedCount and report through onFileSelected, and getSelectedPaths
 * joins the selected absolute paths.
 */
package com.cyrevia.rioslite.ports;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.log.AppLog;
import app.settings.FileUtils.FileEntry;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.activities.FileResultListener;

import java.io.File;
import java.util.ArrayList;

public class FileSelectAdapter extends BaseAdapter {

    Context context;
    Drawable folderIcon;
    Drawable fileIcon;
    /**
     * Used by goUp when a path has no separator; built from a lone File.separatorChar.
     */
    private File rootDir;
    public FileResultListener activity;
    /**
     * When true, file rows get a visible checkbox; folder rows never do.
     */
    public boolean checkable;
    public String statusText = "";
    /**
     * Raised or lowered on each checkbox click, not recomputed from selectedItems.
     */
    public int checkedCount = 0;
    /**
     * Gates the FTS debug logging in the listeners and in getView.
     */
    boolean debugEnabled = false;
    /**
     * A CheckBox toggles before its click listener runs, so isChecked is already the new state.
     * The selection is kept here and not in the checked-change listener, so setChecked calls made
     * while binding rows never alter it.
     */
    View.OnClickListener checkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CheckBox cb = (CheckBox)v;
            FileEntry item = (FileEntry)cb.getTag();
            if( debugEnabled )
                AppLog.debug("FTS", String.format("setting checked %s on file item %s", Boolean.toString(cb.isChecked()), item.name));
            item.setSelected(cb.isChecked());
            if( cb.isChecked()) {
                checkedCount++;
                addSelected(item);
            }
            else {
                checkedCount--;
                // Removes the stored instance with the same path, which can be a different object
                // from the tagged entry.
                FileEntry theItem = findSelected(item);
                if( theItem != null) {
                    selectedItems.remove(theItem);
                }
            }
            // Reports the file's name with a false flag after each toggle.
            activity.onFileSelected(item.name, false);
        }
    };
    
    /**
     * Only logs; it also fires when getView calls setChecked on a recycled box that still has this
     * listener.
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            FileEntry item = (FileEntry)buttonView.getTag();
            if( debugEnabled)
                AppLog.debug("FTS", String.format("checkbox changed to %s on file item %s", Boolean.toString(isChecked), item.name));
            
        }
    };
    /**
     * Stays null only until the constructor's first setCurrentDir.
     */
    private File currentDir = null;

    public ArrayList<FileEntry> items = new ArrayList<FileEntry>(10);
    /**
     * Checked files kept across directory changes, at most one per path; setCurrentDir reuses
     * these instances so a file shows checked again when its folder is reopened.
     */
    public ArrayList<FileEntry> selectedItems = new ArrayList<FileEntry>(10);
    
    /**
     * Keeps selectedItems free of entries with the same path.
     */
    private void addSelected(FileEntry entry) {
        FileEntry item = findSelected(entry);
        if( item == null ) {
            selectedItems.add(entry);
        }
    }
    
    /**
     * Returns the stored instance with entry's path, or null if none is stored.
     */
    private FileEntry findSelected(FileEntry entry) {
        FileEntry result = null;
        
        for( int i = 0; i < selectedItems.size(); i++ ) {
            // Exact, case-sensitive path match.
            if( selectedItems.get(i).path.equals(entry.path)) {
                result = selectedItems.get(i);
                break;
            }
        }
        return result;
    }
    
    public void enterItem(FileEntry item) {

        setCurrentDir(item.getFile());
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            
            FileEntry clickedItem = (FileEntry) v.getTag();
            handleItemTap(clickedItem);

        }
    };

    View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            FileEntry clickedItem = (FileEntry) v.getTag();
            handleItemTap(clickedItem);
            return true;
        }
    };

    public FileSelectAdapter(Context context, FileResultListener activity) {

        rootDir = new File("" + File.separatorChar);
        this.context = context;
        this.activity = activity;
        checkable = false;
        
        folderIcon = context.getResources().getDrawable(R.drawable.folder);
        fileIcon = this.context.getResources().getDrawable(R.drawable.file);
        
        // Null forces setCurrentDir past its same-directory check, so the start folder is listed
        // and the listener's onFileChosen is called during construction.
        currentDir = null; 
        setCurrentDir(new File("/mnt/sdcard"));
    }

    @Override
    public int getCount() {
        return items.size();

    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View item = convertView;

        if (item == null) {
            // we don't have a view, so create one

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            item = inflater.inflate(R.layout.file_list_item, null);

        }

        FileEntry entry = (FileEntry) getItem(position);
        TextView fileName = (TextView) item.findViewById(R.id.file_name);
        ImageView fileIcon = (ImageView) item.findViewById(R.id.file_icon);
        CheckBox cbTag = (CheckBox) item.findViewById(R.id.chkbox_fileitem);

        // While checkable, every row's box gets the listeners, but only file rows show it.
        if (checkable) {

            if (!entry.directory) {
                cbTag.setVisibility(View.VISIBLE);
                if( debugEnabled)
                    AppLog.debug("FTS", String.format("getting checked %s from file item %s", Boolean.toString(entry.isSelected()), entry.name)); 
                cbTag.setChecked(entry.isSelected());
                cbTag.setTag(entry);
            } else {
                cbTag.setVisibility(View.GONE);

            }
            cbTag.setOnClickListener(checkClickListener);
            cbTag.setOnCheckedChangeListener(checkChangeListener);

        } else {
            cbTag.setVisibility(View.GONE);
        }
        fileName.setText(entry.getFile().getName());

        // The default color is set on every bind so recycled rows lose earlier warning colors.
        // setCurrentDir already skips folders without execute permission and unreadable files, so
        // the red tones below appear only if permissions change after the listing.
        fileName.setTextColor(0xffEEEEEE);
        if (entry.getFile().isDirectory() == true
                && entry.getFile().canExecute() == false) {
            fileName.setTextColor(0xffEE0000);
        }

        if (entry.getFile().isDirectory() == false
                && entry.getFile().canRead() == false) {
            fileName.setTextColor(0xffFF2200);
        }

        if (entry.getFile().isDirectory()) {
            fileIcon.setImageDrawable(folderIcon);
        } else {
            fileIcon.setImageDrawable(this.fileIcon);
        }

        item.setTag(entry);
        item.setOnClickListener(itemClickListener);
        item.setOnLongClickListener(itemLongClickListener);

        return item;

    }

    /**
     * Joins the absolute paths of selected entries, each followed by a pipe, e.g.
     * /mnt/sdcard/a.txt|/mnt/sdcard/b.txt| ; gives an empty string when none are selected.
     */
    public String getSelectedPaths() {
        StringBuilder builder = new StringBuilder();
        for( int i = 0; i < selectedItems.size(); i++ ) {
            FileEntry entry = selectedItems.get(i);
            if( entry.isSelected() ) {
                builder.append(entry.getFile().getAbsolutePath());
                builder.append("|");
            }
        }
        
        return builder.toString();
    }
    
    /**
     * Only folders react to taps; files are picked solely through their checkbox.
     */
    protected void handleItemTap(FileEntry item) {
        if (item.directory) {
            enterItem(item);


        }
    }

    public void setCurrentDir(File file) {

        File oldDir = currentDir;

        // Listing is skipped when the new path equals the current one ignoring case.
        if(oldDir == null || oldDir.getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath()) == false ) {
            currentDir = file;
            File[] items = currentDir.listFiles();
        
            // listFiles gives null when the path is not a readable directory; that shows as an
            // empty list.
            if (items == null) {
                items = new File[0];
            }
            this.items.clear();

            for (int i = 0; i < items.length; i++) {

                FileEntry item = null;
                File file2 = items[i];

                if (file2.isDirectory() == true
                        && file2.canExecute() == false) {
                    continue; // skip un-executable folders.
                }
                if (file2.isDirectory() == false
                        && file2.canRead() == false) {
                    continue; // skip un-readable files
                }
                if (file2.isHidden() == true) {
                    continue;
                }

                item = new FileEntry(file2);
                // Reusing the selected instance keeps its selected flag, so its box binds as
                // checked.
                FileEntry stored = findSelected(item);
                if (stored != null) {
                    item = stored;
                }
                this.items.add(item);

            }
            notifyDataSetChanged();
            // Called only when the directory actually changed, and given the new directory.
            this.activity.onFileChosen(file);
            
        }
        
    }

    public File getCurrentDir() {
        return currentDir;
    }

    /**
     * Climbs one level by cutting at the last separator: /mnt/sdcard goes to /mnt, and /data
     * leaves an empty string and so goes to /. At /mnt it stops, and nothing happens when
     * currentDir is not an existing directory.
     */
    public void goUp() {

        if (currentDir == null) {
            return;
        }
        if (currentDir.isDirectory() == true) {
            String path = currentDir.getAbsolutePath();

            if (path.equalsIgnoreCase("/mnt")) {
                return;
            }

            int index = path.lastIndexOf(File.separatorChar);

            if (index == -1) {
                setCurrentDir(rootDir);
            } else {
                path = path.substring(0, index);
                if (path.length() == 0) {
                    path = "/"; // revert to root directory
                }

                setCurrentDir(new File(path));
            }
        }
    }
}
