/*
 * Base activity for screens that pop up dialogs: a single-choice list built with the activity's
 * managed-dialog calls, plus fragment dialogs for text edits, yes/no prompts, colour picking,
 * messages and logon. For the list, showChoiceDialog stores the caption, items, type and
 * preselected row and then asks for dialog id 3. onCreateDialog builds that dialog once with an
 * empty adapter, and onPrepareDialog refills it before every showing. A row tap records
 * pendingChoice, and OK hands it with choiceType to the subclass's onChoiceSelected. Each fragment
 * dialog removes any fragment under its tag, puts the step on the back stack and shows the new one
 * in that same transaction, so at most one fragment per tag is in place.
 */
package com.cyrevia.rioslite.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.garteren.RiosSiteClient;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.SizeListener;
import com.cyrevia.rioslite.dialog.ColorPickerDialog;
import com.cyrevia.rioslite.dialog.EditResultListener;
import com.cyrevia.rioslite.dialog.LogonCallback;
import com.cyrevia.rioslite.dialog.LogonDialog;
import com.cyrevia.rioslite.dialog.MessageDialog;
import com.cyrevia.rioslite.dialog.TextEditDialog;
import com.cyrevia.rioslite.dialog.YesNoDialog;

import java.util.ArrayList;

public abstract class ChoiceDialogActivity extends AppCompatActivity
        implements EditResultListener {
    /**
     * Site client reference shared with subclasses; this class only declares it, and
     * MapBaseActivity fills it in findSelectedObject.
     */
    protected RiosSiteClient siteService;
    AlertDialog choiceDialog;
    protected String title;
    ArrayAdapter<String> choiceAdapter;
    /**
     * Caller-defined tag stored by showChoiceDialog and passed back unchanged to onChoiceSelected,
     * so one subclass can tell several lists apart.
     */
    protected int choiceType;
    protected String[] choiceItems;
    /**
     * Row tapped during the current showing; reset to selectedChoice each time the list is
     * prepared.
     */
    protected int pendingChoice;
    /**
     * Row checked when the list opens; -1 means no row is checked.
     */
    protected int selectedChoice;

    public ChoiceDialogActivity() {
        title = "select";
        choiceAdapter = null;
        choiceType = 0;
        choiceItems = null;
        pendingChoice = -1;
        selectedChoice = -1;
    }

    /**
     * Only a result of 1 triggers the notification to the site client; any other value is ignored.
     */
    public void handleDialogResult(int result) {
        if (result == 1) {
            RiosSiteClient.notifyActivity(11, null);
        }
    }

    /**
     * Shared by showNameDialog and showNameDescDialog, which use different tags, so a one-field
     * dialog and a two-field dialog each replace only their own earlier copy.
     */
    private void showNamedDialog(String tag, int action, int dataId, String caption, String edit1, String edit2, boolean includeDesc, String label1, String label2) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);
        // This activity is passed in as the EditResultListener, together with the action code and
        // data id that the caller supplied.
        DialogFragment fragment_name_dialog = TextEditDialog.newInstance(this, action, dataId, caption, edit1, edit2, includeDesc, label1, label2);
        // show(transaction, tag) adds the dialog and commits the transaction that already holds
        // the removal, so the swap happens as a single back-stack step.
        fragment_name_dialog.show(fragmentTransaction, tag);
    }

    protected Dialog createChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(this.title);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The last tapped row is reported; if no row was tapped since showing, this is
                // selectedChoice, which can be -1.
                if (id == DialogInterface.BUTTON_POSITIVE) {
                    ChoiceDialogActivity.this.onChoiceSelected(ChoiceDialogActivity.this.pendingChoice, ChoiceDialogActivity.this.choiceType);
                }
            }
        });
        // Cancel only closes the dialog; onChoiceSelected is not called.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // The adapter starts empty because the items are not known until updateChoiceList runs
        // before each showing.
        this.choiceAdapter = new ArrayAdapter(this, R.layout.simple_list_item_single_choice, new ArrayList());
        // The checked row given here applies only to the first build. Later showings set their
        // checks in updateChoiceList, whose item-click listener replaces any that the list view
        // already had.
        builder.setSingleChoiceItems(this.choiceAdapter, this.selectedChoice, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        this.choiceDialog = builder.create();
        return this.choiceDialog;
    }

    /**
     * Requires createChoiceDialog to have run, because choiceAdapter and choiceDialog are used
     * without null checks. onPrepareDialog only runs after onCreateDialog, which satisfies this.
     */
    protected void updateChoiceList() {
        // With null items the method returns before anything changes, so the previous rows,
        // checks, title and pendingChoice stay as they were.
        if (this.choiceItems == null) {
            return;
        }
        this.choiceAdapter.clear();
        for (int ix = 0; ix < this.choiceItems.length; ix++) {
            this.choiceAdapter.add(this.choiceItems[ix]);
        }
        // Example: with selectedChoice 2 and four rows, rows 0, 1 and 3 are unchecked, row 2 is
        // checked and the list scrolls to it. With -1, all checks are cleared.
        if (this.selectedChoice == -1) {
            this.choiceDialog.getListView().clearChoices();
        } else {
            for (int ix = 0; ix < this.choiceDialog.getListView().getCount(); ix++) {
                this.choiceDialog.getListView().setItemChecked(ix, this.selectedChoice == ix);
            }
            this.choiceDialog.getListView().setSelection(this.selectedChoice);
        }
        // Without this reset, a tap from an earlier showing would be reported if OK were pressed
        // without a new tap.
        this.pendingChoice = this.selectedChoice;
        // The builder set the title only once when the dialog was created, so a new caption for a
        // later showing has to be applied here.
        this.choiceDialog.setTitle(this.title);
        this.choiceDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ChoiceDialogActivity.this.pendingChoice = position;
            }
        });
    }

    /**
     * choice can be -1 when the list opened without a checked row and OK was pressed without a
     * tap.
     */
    protected abstract void onChoiceSelected(int choice, int choiceType);

    protected void showChoiceDialog(String caption, int choiceType, String[] choices, int defaultIndex) {
        this.choiceType = choiceType;
        this.title = caption;
        this.choiceItems = choices;
        this.selectedChoice = defaultIndex;
        // dialog id 3 is the single-choice list built in createChoiceDialog()
        showDialog(3);
    }

    /**
     * Same as showMapDialog with a data id of 0.
     */
    protected void showMapDialogWithType(String message, int action) {
        showMapObjectDialog(action, message, 0);
    }

    public void showMapDialog(String message, int action, int dataId) {
        showMapObjectDialog(action, message, dataId);
    }

    /**
     * The chosen colour goes to listener; MapBaseActivity passes itself and picks the colour up in
     * onSizeChanged.
     */
    public void showMapColorDialog(SizeListener listener, int assetId, int currentColor) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("map_color_dialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);
        ColorPickerDialog.newInstance(listener, assetId, currentColor).show(fragmentTransaction, "map_color_dialog");
    }

    /**
     * Single-field variant: the second field is empty and the description field is turned off.
     */
    public void showNameDialog(int action, int dataId, String caption, String name) {
        showNamedDialog("NameDialog", action, dataId, caption, name, "", false, "Name", "");
    }

    public void showNameDescDialog(int action, int dataId, String caption, String name, String desc) {
        showNamedDialog("NameDescDialog", action, dataId, caption, name, desc, true, "Name", "Desc");
    }

    public void showMapObjectDialog(int action, String message, int dataId) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(YesNoDialog.TAG);
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);
        DialogFragment fragment_name_dialog = YesNoDialog.newInstance(this, message, action, dataId);
        fragment_name_dialog.show(fragmentTransaction, YesNoDialog.TAG);
        // Runs the commit right away, so the yes/no fragment can be found by its tag as soon as
        // this method returns; the other dialog methods leave their commits pending.
        getSupportFragmentManager().executePendingTransactions();
    }

    public void showGenericDialog(String title, String message, int type) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);
        DialogFragment fragment_message_dialog = MessageDialog.newInstance(0, title, message, type);
        fragment_message_dialog.show(fragmentTransaction, "dialog");
    }

    /**
     * Returns the new fragment so the caller holds a reference to the shown logon dialog.
     */
    public DialogFragment showLogonDialog(LogonCallback logonSite, boolean mandatoryServer, String siteName) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("logon_dialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.addToBackStack(null);
        DialogFragment fragment_logon_dialog = LogonDialog.newInstance(logonSite, mandatoryServer, siteName);
        fragment_logon_dialog.show(fragmentTransaction, "logon_dialog");
        return fragment_logon_dialog;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 3 is built here; any other id goes to the superclass.
        if (id != 3) {
            return super.onCreateDialog(id);
        }
        return createChoiceDialog();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every showing of id 3, which is why the list contents and checks are rebuilt
        // here and not in createChoiceDialog.
        if (id != 3) {
            super.onPrepareDialog(id, dialog);
        } else {
            updateChoiceList();
        }
    }

    /**
     * No-op defaults; subclasses can override them.
     */
    public void onDialogOk(int id) {
    }

    public void onDialogCancel(int id) {
    }
}
