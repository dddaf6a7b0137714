/*
 * Runs the form for adding a site (request code 20) or editing a stored one (request code 21),
 * chosen by the "req_code" extra of the launching intent. onCreate fills the form from a new
 * SiteConfig built from the stored record, or from defaults. saveSite turns the fields into a
 * SiteConfig, writes it through the site list manager and returns the id and data URI to the
 * caller. The VPN type spinner decides which VPN rows are shown and which certificate file names
 * the choice dialogs offer; a picked name is written into the matching text field.
 */
package com.cyrevia.rioslite.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.SiteListManager;
import app.log.AppLog;
import app.settings.FileUtils;
import app.settings.SiteConfig;

public class SiteEntryActivity extends SiteViewBaseActivity
{
	EditText siteIdField = null;
	EditText siteNameField = null;
	EditText siteIpField = null;
	private EditText pinField;
	private EditText portField;
	private CheckBox logonSiteCheckBox;
	EditText logonAssetField = null;    // Asset Name used to logon to site
    EditText vpnServerField = null;
    EditText vpnSubnetField = null;
    EditText caField = null;
    EditText clientCertField = null;
    EditText groupNameField = null;
    Button clientCertButton = null;
    Button caButton = null;
    Spinner vpnTypeSpinner;
    LinearLayout certAuthLayout;
    LinearLayout clientCertLayout;
    LinearLayout vpnServerLayout;
    LinearLayout vpnSubnetLayout;
    LinearLayout vpnGroupLayout;

	/**
	 * Defaults for a new site, or the copy of the stored record when editing; saveSite reads its
	 * siteId as the old id to detect a changed id.
	 */
	SiteConfig site;
	/**
	 * 20 for a new site, 21 for an edit, -1 when the launching intent carries no "req_code" extra.
	 */
	private int requestCode = 0;
	private int siteId = 0;
	private Uri dataUri;
	/**
	 * Names offered by the CA and client cert choice dialogs; onChoiceSelected indexes into these
	 * arrays, and updateVpnLayout replaces them for types 1 and 2.
	 */
	String [] caFiles;
	String [] clientCertFiles;

    /**
     * The type is the spinner position: 0 hides all five VPN rows, 1 shows only the CA and client
     * cert rows, and 2 shows all of them; any other value changes nothing.
     */
    private void updateVpnLayout (int type) {
        switch (type) {
            case 0:
                certAuthLayout.setVisibility(LinearLayout.GONE);
                clientCertLayout.setVisibility(LinearLayout.GONE);
                vpnServerLayout.setVisibility(LinearLayout.GONE);
                vpnSubnetLayout.setVisibility(LinearLayout.GONE);
                vpnGroupLayout.setVisibility(LinearLayout.GONE);
                break;
            case 1:
                certAuthLayout.setVisibility(LinearLayout.VISIBLE);
                clientCertLayout.setVisibility(LinearLayout.VISIBLE);
                vpnServerLayout.setVisibility(LinearLayout.GONE);
                vpnSubnetLayout.setVisibility(LinearLayout.GONE);
                vpnGroupLayout.setVisibility(LinearLayout.GONE);

                // Type 1 lists CA files with the suffix pem, while type 2 and onCreate use cer.
                caFiles = FileUtils.listFilesWithSuffix(FileUtils.getCertsDir().toString(), "pem");
                clientCertFiles = FileUtils.listFilesWithSuffix(FileUtils.getCertsDir().toString(), "p12");
                break;
            case 2:
                certAuthLayout.setVisibility(LinearLayout.VISIBLE);
                clientCertLayout.setVisibility(LinearLayout.VISIBLE);
                vpnServerLayout.setVisibility(LinearLayout.VISIBLE);
                vpnSubnetLayout.setVisibility(LinearLayout.VISIBLE);
                vpnGroupLayout.setVisibility(LinearLayout.VISIBLE);
                caFiles = FileUtils.listFilesWithSuffix(FileUtils.getCertsDir().toString(), "cer");
                clientCertFiles = FileUtils.listFilesWithSuffix(FileUtils.getCertsDir().toString(), "p12");
                break;
        }
    }
	/**
	 * The text is parsed without trimming, so "12" passes, but " 12", "" or "ERROR" shows the
	 * toast and returns false.
	 */
	private boolean validateSiteId() {
		boolean retVal = true;
		try
		{
			Integer.parseInt(siteIdField.getText().toString());
		}
		catch (Exception e)
		{
			Toast.makeText(this, "Invalid Input", Toast.LENGTH_LONG).show();
			retVal = false;
		}
		
		return retVal;
	}
	
	/**
	 * No result intent is set, so the caller gets no siteId back.
	 */
	private void discardChanges() {
		setResult(RESULT_CANCELED);
		finish();
	}

    /**
     * parseInt on the id and port throws NumberFormatException on bad text; saveSite catches it.
     */
    private SiteConfig buildSiteFromForm()
    {
        SiteConfig site = new SiteConfig();

        site.siteId = Integer.parseInt(siteIdField.getText().toString().trim());
        site.siteName = siteNameField.getText().toString().trim();
        site.siteIp = siteIpField.getText().toString().trim();
        site.setClientName(logonAssetField.getText().toString().trim());
        site.sitePort = Integer.parseInt(portField.getText().toString().trim());
        site.riosPin = pinField.getText().toString().trim();
        site.active = logonSiteCheckBox.isChecked();

        site.vpnCaCert = caField.getText().toString().trim();
        site.vpnServerIp = vpnServerField.getText().toString().trim();
        site.vpnSubnet = vpnSubnetField.getText().toString().trim();
        // The client cert field goes into caCertData and fillForm reads it back from there, so
        // both methods must change together.
        site.caCertData = clientCertField.getText().toString().trim();
        site.vpnGroupName = groupNameField.getText().toString().trim();

        int position = vpnTypeSpinner.getSelectedItemPosition();
        // Positions 0, 1 and 2 map to NONE, SSL and CTVPN; any other position leaves vpnType at
        // the SiteConfig default.
        switch (position) {
            case 0:
                site.vpnType = "NONE";
                break;
            case 1:
                site.vpnType = "SSL";
                break;
            case 2:
                site.vpnType = "CTVPN";
                break;
        }

        return site;
    }

	private void saveSite() {
		// A failed id check leaves the activity open with nothing stored.
		if (validateSiteId() == true) {
			try
			{
		        SiteConfig site = buildSiteFromForm();

		        // The Logon Site has to be active.
		        if (site.siteId == SiteListManager.getLogonSiteId())
		        {
		            // The logon site is kept active even if its checkbox was cleared on the form.
		            site.active = true;
		        }

		        // A request code other than 20 or 21, such as -1, stores nothing but still
		        // finishes with RESULT_OK below.
		        switch (requestCode)
		        {
		        case 20:    // new site
		            getSiteListManager().upsertSite(site);
		            getSiteListManager().saveSiteList();
		            break;
		            
		        case 21:    // edit existing site
		        	// While editing, we get a chance to change the site-id.
		        	// You changed the siteId, so the stored entry under the old id
		        	// is removed before the site is stored under the new one.
		        	if (site.siteId != this.site.siteId)
		        	{
		        		// Removes the entry under the old id: editing site 3 into site 7 deletes
		        		// 3, then the upsert below stores 7.
		        		getSiteListManager().removeSite(this.site);
		        		this.site.siteId = site.siteId;
		        	}
	        		getSiteListManager().upsertSite(site);
		            getSiteListManager().saveSiteList();
		            break;
		        }

		        // The siteId extra holds the id just saved, which may differ from the one passed
		        // in; the data URI from the launching intent is passed back unchanged.
		        Intent intent = new Intent();
		        intent.putExtra("siteId", site.siteId);
		        intent.setData(dataUri);
		        setResult(RESULT_OK, intent);
		        finish();
			}
			catch (Exception e)
			{
				// Any exception from parsing or from the site list manager is logged, and the form
				// stays open for correction.
				AppLog.error("RIOSLite", e.getMessage());
				Toast.makeText(this, "Invalid Input", Toast.LENGTH_LONG).show();
			}

		}
	}

	private void fillForm(SiteConfig site) {
	    siteIdField.setText(Integer.toString(site.siteId));
	    siteNameField.setText(site.siteName);
	    siteIpField.setText(site.siteIp);
	    logonAssetField.setText(site.getClientName());
	    portField.setText(Integer.toString(site.sitePort));
        pinField.setText(site.riosPin);
        logonSiteCheckBox.setChecked(site.active);

        vpnServerField.setText(site.vpnServerIp);
        vpnSubnetField.setText(site.vpnSubnet);
        caField.setText(site.vpnCaCert);
        clientCertField.setText(site.caCertData);
        groupNameField.setText(site.vpnGroupName);

        // A vpnType matching none of the three names leaves the spinner on its current position.
        if (site.vpnType.compareTo("NONE") == 0) {
            vpnTypeSpinner.setSelection(0);
        }
        else if (site.vpnType.compareTo("SSL") == 0) {
            vpnTypeSpinner.setSelection(1);
        }
        else if (site.vpnType.compareTo("CTVPN") == 0) {
            vpnTypeSpinner.setSelection(2);
        }
	}

	/**
	 * The save and discard buttons follow the same paths as the apply and cancel menu items.
	 */
	private void bindButtons() {

		Button btn;
		btn = (Button) findViewById(R.id.btn_savechanges);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveSite();				
			}
		});

		btn = (Button) findViewById(R.id.btn_discardchanges);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				discardChanges();				
			}
		});


	}

    @Override
    protected void onChoiceSelected (int itemIndex, int requestCode) {
        // Codes 51 and 52 match the ones passed to showChoiceDialog in onCreate; -1 means no item
        // was picked, so the field keeps its text.
        switch (requestCode) {
            case 51:    // CA Cert
                if (itemIndex != -1) {
                    caField.setText(caFiles[itemIndex]);
                }
                break;
            case 52:    // Client Cert
                if (itemIndex != -1) {
                    clientCertField.setText(clientCertFiles[itemIndex]);
                }
                break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_entry_layout);

		siteIdField = (EditText) findViewById(R.id.te_siteid);
		siteNameField = (EditText) findViewById(R.id.te_sitename);
		siteIpField = (EditText) findViewById(R.id.te_siteip);
		logonAssetField = (EditText) findViewById(R.id.te_logonasset);
		portField = (EditText) findViewById(R.id.te_siteport);
		pinField = (EditText) findViewById(R.id.te_sitepin);
		logonSiteCheckBox = (CheckBox) findViewById(R.id.cb_isLogonSite);

		vpnServerField = (EditText) findViewById(R.id.et_VPNServer1);
		vpnSubnetField = (EditText) findViewById(R.id.et_VPNSubnet);
		caField = (EditText) findViewById(R.id.et_CA);
		clientCertField = (EditText) findViewById(R.id.et_clientCert);
		groupNameField = (EditText) findViewById(R.id.et_GroupName);

        // Initial lists use the cer suffix, as for VPN type 2, until the spinner picks a type.
        caFiles = FileUtils.listFilesWithSuffix(FileUtils.getCertsDir().toString(), "cer");
        clientCertFiles = FileUtils.listFilesWithSuffix(FileUtils.getCertsDir().toString(), "p12");

		caButton = (Button) findViewById(R.id.btn_selectCAFile);
		caButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
 		        showChoiceDialog( "CA Cert", 51, caFiles, -1);
		    }
		});

        clientCertButton = (Button) findViewById(R.id.btn_selectCCFile);
		clientCertButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
 		        showChoiceDialog("Client Cert", 52, clientCertFiles, -1);
		    }
		});

        certAuthLayout = (LinearLayout) findViewById(R.id.ll_certauth);
        clientCertLayout = (LinearLayout) findViewById(R.id.ll_clientcert);
        vpnServerLayout = (LinearLayout) findViewById(R.id.ll_vpnserver);
        vpnSubnetLayout = (LinearLayout) findViewById(R.id.ll_vpnsubnet);
        vpnGroupLayout = (LinearLayout) findViewById(R.id.ll_vpngroup);
        vpnTypeSpinner = (Spinner) findViewById(R.id.spn_vpntype);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.rios_vpn_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vpnTypeSpinner.setAdapter(adapter);
        // Keeps the visible VPN rows and the file lists in step with the spinner position.
        vpnTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView <?> parent, View view, int position, long id) {
                updateVpnLayout(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
                updateVpnLayout(0);
			}

		});

		Intent myIntent = getIntent();
		this.requestCode = myIntent.getIntExtra("req_code", -1);
		// -1 when the extra is missing; only the edit path uses it, to look up the stored record.
		this.siteId = myIntent.getIntExtra("siteId", -1);
		dataUri = myIntent.getData();

		// Without this default, fillForm would have no object to read when the request code is
		// neither 20 nor 21.
		site = new SiteConfig();
		if (this.requestCode == 21)
		{
		    SiteConfig siteRec;
		    siteRec = getSiteListManager().findSiteById(siteId);
		    if (siteRec != null)
		    {
		        this.site = new SiteConfig(siteRec);
		    }
		    else
		    {
		        // This ERROR is overwritten by fillForm below, which writes the default id of 0.
		        siteIdField.setText("ERROR");
		    }
		}
		// We prefill only a few things
		// You can go ahead and change those fields if needed
		else if (this.requestCode == 20)
		{
            // New-site defaults: port 5915, a placeholder name, id 0 and inactive; the user is
            // expected to edit them.
            site.setClientName("p");
			site.siteId = 0;
			site.active = false;
			site.siteIp = "";
			site.sitePort = 5915;			
			site.siteName = "<new-site>";
		}

	    fillForm(site);
		// Repeats the lookup after fillForm so ERROR stays in the id field; validateSiteId then
		// rejects it and no site is saved.
		if (this.requestCode == 21 && getSiteListManager().findSiteById(siteId) == null)
		{
		    siteIdField.setText("ERROR");
		}
		bindButtons();
		updateChoiceList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the apply and cancel items of editrec_menu to whatever the base class put in the
		// menu.
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.editrec_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		  case R.id.mnui_editrec_apply:
			  saveSite();
			  break;
		  case R.id.mnui_editrec_cancel:
			  discardChanges();
			  break;
		  default:
			  // Items other than apply and cancel go to the base class; the two handled ones
			  // return true.
			  return super.onOptionsItemSelected(item);
		}
		return true;
	}

}
