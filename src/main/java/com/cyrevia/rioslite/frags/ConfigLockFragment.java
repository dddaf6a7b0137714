/*
 * Gates the site list behind a password: the user types one of at least five characters, and
 * unlock hands it to the application's SiteListManager, which opens the profile or returns an
 * error code. Preferences in the "rioslock" store are read when the fragment attaches, before its
 * views exist, and onCreateView then uses them to prefill the password field and the save-password
 * box. A successful unlock writes the preferences back and passes the password to the hosting
 * MainActivity. The labels use new-install or unlock wording depending on whether the manager
 * already has a database file.
 */
package com.cyrevia.rioslite.frags;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.RIOSLiteApp;
import com.cyrevia.rioslite.SiteListManager;
import com.cyrevia.rioslite.activities.MainActivity;

public class ConfigLockFragment extends BaseFragment {

    private EditText passwordField;
    private CheckBox showPasswordCheck;
    private CheckBox savePasswordCheck;
    /**
     * Copy of the stored SAVEPWD flag, read in loadPreferences and applied to the checkbox in
     * onCreateView.
     */
    private boolean savePassword;
    private String password;

    private TextView profileNameView;
    /**
     * Replaced in loadPreferences by the stored USP value, whose own default there is
     * "default.rsp".
     */
    private String profileName = "default";

    private View rootView;
    private TextView newInstallLabel;

    /**
     * Taken from the application in onCreateView, so unlock and updateLabels both need the view to
     * have been created first.
     */
    SiteListManager lockManager;

    @Override
    public void refresh()
    {
        // Pushes the stored name into the label, which matters when the name was set before the
        // view existed.
        setProfileName(profileName);
    }

    public void unlock()
    {

        password = passwordField.getText().toString();

        // Five characters is the minimum checked before the manager is called: "abcd" stops here
        // with an error on the field, while "abcde" goes on to openProfile.
        if (password.length() < 5)
        {
            passwordField.setError("Password is too short. (5 letter minimum)");
            passwordField.requestFocus();
            passwordField.setOnKeyListener(keyListener);
            return;
        }

        lockManager.setActivity(getActivity());
        // openProfile returns 0 on success; any other value is an error code that getErrorMessage
        // turns into the text shown on the field.
        int ok = lockManager.openProfile(password);

        if ((ok == 0)) {

            // Preferences are saved before the activity is told, so the checkbox choice and
            // profile name are stored even when getActivity turns out to be null.
            savePreferences();

            MainActivity actx = (MainActivity) getActivity();

            // getActivity is null once the fragment is detached; the result callback and keyboard
            // hiding are then skipped.
            if (actx != null) {
                actx.onUnlockResult(password);

                InputMethodManager imm =  (InputMethodManager)actx.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);

            }

        }
        else
        {
            String errorMsg = SiteListManager.getErrorMessage(ok);
            passwordField.setError(errorMsg);
            passwordField.requestFocus();
        }


    }

    protected void loadPreferences()
    {

        // Runs from onAttach, before onCreateView, so on first attach the views are still null:
        // setProfileName only stores the name, and the password and flag wait in fields until
        // onCreateView applies them.
        SharedPreferences lockInfo = getActivity().getSharedPreferences("rioslock", Context.MODE_PRIVATE);

        savePassword = lockInfo.getBoolean("SAVEPWD", false);
        password = lockInfo.getString("PWD", "");

        String lastProfile = lockInfo.getString("USP", "default.rsp");
        profileName = lastProfile;
        setProfileName(lastProfile);

    }

    protected void savePreferences()
    {
        SharedPreferences lockInfo = getActivity().getSharedPreferences("rioslock", Context.MODE_PRIVATE);

        SharedPreferences.Editor ed = lockInfo.edit();

        // The profile name is stored either way; only the password depends on the checkbox, and
        // unchecking it overwrites any stored password with an empty string.
        if (savePasswordCheck.isChecked()) {
            ed.putBoolean("SAVEPWD", true);
            ed.putString("PWD", passwordField.getText().toString());
            ed.putString("USP", profileName);
        }
        else
        {
            ed.putBoolean("SAVEPWD", false);
            ed.putString("PWD", "");
            ed.putString("USP", profileName);
        }

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        ed.apply();
    }

    /**
     * Each view is set only if it exists, but savePreferences reads the checkbox and field
     * directly, so this needs onCreateView to have run.
     */
    public void restoreState(String pwd, boolean checked)
    {
        if (savePasswordCheck != null) {
            savePasswordCheck.setChecked(checked);
        }

        if (passwordField != null)
            passwordField.setText(pwd);

        if (password != null) {
            password = pwd;
        }

        savePreferences();
    }


    public void setProfileName(String name)
    {
        profileName = name;

        if (profileNameView != null)
            profileNameView.setText(profileName);
    }

    public void updateLabels()
    {
        // Looks the views up again from rootView, so it needs onCreateView to have run first.
        Button btnUnlock = (Button) rootView.findViewById(R.id.btn_unlock);
        profileNameView = (TextView) rootView.findViewById(R.id.tv_profile_name);

        if (profileNameView != null)
            profileNameView.setText(profileName);

        // No database file means a first run, so the button offers to create a site list instead
        // of unlocking one.
        if (lockManager.hasDatabaseFile() == false) {
            newInstallLabel.setText("NEW INSTALL: Pick a Config Protection Password");
            btnUnlock.setText("Create New Site List");

        } else {

            newInstallLabel.setText("UNLOCK: Enter Config Protection Password");
            btnUnlock.setText("Unlock Site List File");
        }

    }


    public ConfigLockFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        loadPreferences();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View fragView = inflater.inflate(R.layout.frag_main_configlock, container, false);
        rootView = fragView;

        profileNameView = (TextView)fragView.findViewById(R.id.tv_profile_name);

        passwordField = (EditText)fragView.findViewById(R.id.password);
        // Masked text input by default; the show-password box switches between this and plain
        // text.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Puts the cursor after any existing text.
        passwordField.setSelection(passwordField.getText().length());


        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

                // The action id comes from an integer resource; IME_NULL is also accepted, which
                // is what an Enter key from a hardware keyboard reports.
                int eid = RIOSLiteApp.getInstance().getApplicationContext().getResources().getInteger(R.integer.login_action_id);

                if ((actionId == eid)
                        || (actionId == EditorInfo.IME_NULL)) {

                    unlock();
                    return true;
                }

                return false;
            }
        });

        Button btnUnlock = (Button)fragView.findViewById(R.id.btn_unlock);
        btnUnlock.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                unlock();
            }
        }
        );

        newInstallLabel = (TextView) fragView.findViewById(R.id.tv_new_install);

        showPasswordCheck = (CheckBox) fragView.findViewById(R.id.chk_showpass);
        showPasswordCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Changing the input type can move the cursor, so each branch puts it back at the
                // end of the text.
                if (showPasswordCheck.isChecked())
                {

                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordField.setSelection(passwordField.getText().length());

                }
                else
                {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordField.setSelection(passwordField.getText().length());
                }

            }

        });

        savePasswordCheck = (CheckBox) fragView.findViewById(R.id.chk_savepass);
        // Applies the values read in loadPreferences; the stored password fills the field only
        // when saving was enabled.
        savePasswordCheck.setChecked(savePassword);

        if (savePassword)
            passwordField.setText(password);

        // Must be set before updateLabels below, which calls hasDatabaseFile on it.
        lockManager = ((RIOSLiteApp)getActivity().getApplication()).getSiteListManager();

        updateLabels();
        return fragView;
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            return false;
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();

    }


}
