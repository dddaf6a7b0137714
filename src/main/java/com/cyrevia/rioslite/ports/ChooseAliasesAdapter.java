/*
 * Lists chat aliases for an alias-picking screen, coloring each row by the alias's state. setItems
 * replaces the whole content in list order, and getView recolors the default text view of each
 * row. Colors run red for a missing alias, green for one in use and blue otherwise, with magenta
 * for remote radios winning over both.
 */
package com.cyrevia.rioslite.ports;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.garteren.RiosSiteClient;

import com.cyrevia.chat.RIOSChatAlias;
import com.cyrevia.rioslite.activities.ChooseAliasesActivity;

import java.util.List;

public class ChooseAliasesAdapter extends ArrayAdapter<RIOSChatAlias> {

	ChooseAliasesActivity activity;
	public RiosSiteClient siteClient;

	public ChooseAliasesAdapter(ChooseAliasesActivity activity, RiosSiteClient site, int resource_id, int textViewResourceId) {
		// The text view resource id is not passed on, so rows are built from resource_id alone.
		super( activity, resource_id );
		this.activity = activity;
		this.siteClient = site;
	}

	public void setItems( List<RIOSChatAlias> aliases ) {
		// Clearing first means the adapter holds exactly the given list; inserting at index i
		// rebuilds it in the same order.
		super.clear();	
		for ( int i = 0; i < aliases.size(); i ++ ) {
			super.insert( aliases.get(i), i );
		}
	}

	/**
	 * Reports that not every item is enabled, so the list asks isEnabled per position.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled( int position ) {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = super.getView(position, convertView, parent);
		RIOSChatAlias alias;

		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		if (tv != null) {
			alias = getItem(position);

			// isEnabled is always true here, so only a null alias gives red.
			if ( ! isEnabled(position) || alias == null) {
				tv.setTextColor(Color.RED);
			} else {
				if (alias.isAssetInUse()) {
					tv.setTextColor(Color.GREEN );
				} else {
					tv.setTextColor(Color.BLUE );
				}	
				// Checked after the in-use color so remote radios always show magenta.
				if ( alias.isRemoteRadio() ) {
					tv.setTextColor(Color.MAGENTA );
				}
			}

		}


		return  v;
	}

}
