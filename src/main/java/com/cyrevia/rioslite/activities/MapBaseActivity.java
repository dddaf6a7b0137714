/*
 * Map screen base activity. It wires the map toolbar, toggles side panels and their fragments,
 * keeps per-site map settings in SharedPreferences, and sends map-object messages to the site over
 * the API_MAP channel. setupViews looks up views by id, so it expects the layout to be in place,
 * and it decides from the team flag which panels and fragments start open. groupId drives most
 * lookups: -1 means no group, so ports come from the site or a single selected port, while any
 * other value is matched against the site's nets. Object edits are sent to a dialog chosen by
 * object type, and the measure flow reports the distance between firstObject and secondObject.
 */
package com.cyrevia.rioslite.activities;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.log.AppLog;
import app.map.CircleObject;
import app.map.MapHost;
import app.map.MapObject;
import app.map.PinObject;
import app.settings.Network2;
import app.settings.Port;
import app.settings.Utils;

import com.google.android.gms.maps.model.LatLng;
import com.cyrevia.gps.Gps;
import com.cyrevia.rioslite.R;
import com.cyrevia.rioslite.SizeListener;
import com.cyrevia.rioslite.dialog.MapObjectEditDialog;
import com.cyrevia.rioslite.dialog.MapObjectListDialog;
import com.cyrevia.rioslite.dialog.TeamFilterDialog;
import com.cyrevia.rioslite.frags.MapObjectEditFragment;
import com.cyrevia.rioslite.frags.MapObjectListFragment;
import com.cyrevia.rioslite.frags.TeamFilterFragment;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("Registered")
public class MapBaseActivity extends SiteViewBaseActivity
        implements MapHost, SizeListener {
    private static String TAG = "MapBaseActivity";
    protected Button sendMyLocButton;
    protected ImageButton mapPinButton;
    protected ImageButton mapPathButton;
    protected ImageButton mapCircleButton;
    protected ImageButton mapMeasureButton;
    protected ImageButton mapFilterButton;
    private TextView captionLine1 = null;
    private TextView captionLine2 = null;
    /**
     * Persisted under MAP_INDEX; -1 is also the default used when no preference has been saved.
     */
    protected int mapIndex = -1;
    // opaque blue
    protected int drawColor = Color.BLUE;
    protected int mapType = 1;
    /**
     * Asset ids stored as a joined string under MAP_ASSETS and passed to setGpsTracked on every
     * load and save.
     */
    protected int[] mapAssets = new int[0];
    protected boolean autoZoom = true;
    protected int collabSystem = 0;
    /**
     * Set only by setupViews; isDirty returns it and ensureTeamFragment passes it on as
     * isTeamMode.
     */
    private boolean teamMode;
    /**
     * Cached copy of the fragment tagged "MapObjectDetailFragment"; the ensure and remove methods
     * look it up again by tag instead of relying on this field.
     */
    MapObjectEditFragment detailFragment = null;
    protected MapObjectListFragment listFragment = null;
    TeamFilterFragment teamFragment = null;
    /**
     * True only when the layout contains the video toggle; that toggle is also what turns on the
     * panel and toggle wiring in setupViews.
     */
    protected boolean videoPanelPresent = false;
    protected ImageView selectedColorView = null;
    /**
     * -1 means no single port is picked. Otherwise setupViews puts that port into
     * selectedObjectList, and getPorts returns that list while groupId is -1.
     */
    protected int selectedPortId = -1;
    /**
     * Read and written only through getDrawingState and setDrawingState, which log each access.
     */
    private int drawingState = 0;
    protected String lastCaption = "";
    protected boolean wantTracks = false;
    protected Gps.MapMessage lastMapMessage = null;
    protected MapObject selectedObject = null;
    protected int nameCounter = 0;
    protected int measureMode = -1;
    /**
     * Overwritten with the site client's nets on every findSelectedObject call.
     */
    protected ArrayList<Network2> mapObjects = new ArrayList();
    /**
     * -1 means no group is selected. The value is cast to int wherever it is sent or put into
     * fragment arguments.
     */
    protected long groupId = -1;
    protected Network2 currentNet = null;
    protected boolean loadingObjects = false;
    /**
     * firstObject and secondObject must both be set before showDistance, which reads them without
     * null checks.
     */
    protected MapObject firstObject = null;
    protected MapObject secondObject = null;
    private ArrayList<Port> selectedObjectList = new ArrayList(1);

    /**
     * Returns the team flag recorded by setupViews.
     */
    @Override
    public boolean isDirty() {
        return this.teamMode;
    }

    /**
     * Colour callback from the picker opened in handleMapsButton: the colour arrives in area and
     * newSize is ignored. It paints the swatch and saves all map preferences, not only the colour.
     */
    @Override
    public void onSizeChanged(int newSize, int area) {
        this.drawColor = area;
        if (this.selectedColorView != null) {
            this.selectedColorView.setBackgroundColor(area);
        }
        saveMapPrefs();
    }

    @Override
    public void addObject(MapObject object) {
    }

    @Override
    public void removeObject(MapObject object) {
    }

    @Override
    public ArrayList<MapObject> getObjects() {
        return null;
    }

    /**
     * The object builds its own message from the group id and operation type; the serialized bytes
     * are sent on the API_MAP channel.
     */
    protected void sendObjectMessage(MapObject object, int opType) {
        getSiteController().sendPbApi(RiosSiteClient.API_MAP, object.toMessage((int) this.groupId, opType).toByteArray());
    }

    // hide == true collapses the detail and object list panels to zero width
    protected void setDetailPanelVisible(boolean hide) {
        // Both panels get the same width: the object list copies the detail panel's width, so they
        // open and collapse together. The dimension is truncated to int, for example 200.6 px
        // becomes 200.
        float dimension = getResources().getDimension(R.dimen.team_mapobjects_colwidth);
        float newWidth = hide ? 0.0f : dimension;
        LinearLayout detailPanel = (LinearLayout) findViewById(R.id.ll_detail_view);
        LinearLayout objectsPanel = (LinearLayout) findViewById(R.id.ll_map_objects);
        ViewGroup.LayoutParams layoutParams = detailPanel.getLayoutParams();
        layoutParams.width = (int) newWidth;
        detailPanel.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams objectsLayoutParams = objectsPanel.getLayoutParams();
        objectsLayoutParams.width = layoutParams.width;
        objectsPanel.setLayoutParams(objectsLayoutParams);
    }

    // hide == true collapses the assets panel to zero width
    protected void setAssetsPanelVisible(boolean hide) {
        // Same width rule as setDetailPanelVisible, but it applies only to the assets panel.
        LinearLayout panel = (LinearLayout) findViewById(R.id.ll_map_assets);
        float dimension = getResources().getDimension(R.dimen.team_mapobjects_colwidth);
        float targetWidth = hide ? 0.0f : dimension;
        ViewGroup.LayoutParams layoutParams = panel.getLayoutParams();
        layoutParams.width = (int) targetWidth;
        panel.setLayoutParams(layoutParams);
    }

    protected void setupViews(boolean isTeamMode) {
        this.teamMode = isTeamMode;
        this.captionLine1 = (TextView) findViewById(R.id.topCaptionLine1);
        this.captionLine2 = (TextView) findViewById(R.id.topCaptionLine2);
        this.mapPinButton = (ImageButton) findViewById(R.id.btn_map_pin);
        this.mapPathButton = (ImageButton) findViewById(R.id.btn_map_path);
        this.mapMeasureButton = (ImageButton) findViewById(R.id.btn_map_measure);
        this.mapCircleButton = (ImageButton) findViewById(R.id.btn_map_circle);
        this.mapFilterButton = (ImageButton) findViewById(R.id.btn_map_filter);
        this.sendMyLocButton = (Button) findViewById(R.id.btn_send_myloc);
        View teamButtons = findViewById(R.id.teamButtonsPanel);
        // The panel may be a LinearLayout or a GridLayout depending on the layout; any other type
        // is left untouched.
        if (LinearLayout.class.isInstance(teamButtons)) {
            int i;
            LinearLayout li = (LinearLayout) teamButtons;
            if (this.teamMode) {
                i = View.VISIBLE;
            } else {
                i = View.GONE;
            }
            li.setVisibility(i);
        } else if (GridLayout.class.isInstance(teamButtons)) {
            int i;
            GridLayout gi = (GridLayout) teamButtons;
            if (this.teamMode) {
                i = View.VISIBLE;
            } else {
                i = View.GONE;
            }
            gi.setVisibility(i);
        }
        // The drawing toggle is only used when the video toggle exists; with no video toggle, none
        // of this panel wiring happens.
        ToggleButton tb_show_drawing = (ToggleButton) findViewById(R.id.tb_show_drawings);
        ToggleButton tb_show_video = (ToggleButton) findViewById(R.id.tb_show_video);
        this.selectedColorView = (ImageView) findViewById(R.id.selected_color);
        if (tb_show_video != null) {
            this.videoPanelPresent = true;
            if (isTeamMode) {
                // Showing widens the panels before adding the fragments. Hiding removes the
                // fragments first and then collapses the panels to zero width.
                tb_show_drawing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            MapBaseActivity.this.setDetailPanelVisible(false);
                            MapBaseActivity.this.ensureDetailFragment();
                            MapBaseActivity.this.ensureListFragment();
                            return;
                        }
                        MapBaseActivity.this.removeListFragment();
                        MapBaseActivity.this.removeDetailFragment();
                        MapBaseActivity.this.setDetailPanelVisible(true);
                    }
                });
            } else {
                // Outside team mode the drawing toggle is hidden, so the detail and list panels
                // can only be opened by the initial setup below.
                tb_show_drawing.setVisibility(View.GONE);
            }
            // The video toggle controls the assets panel and the team filter fragment, in either
            // mode.
            tb_show_video.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        MapBaseActivity.this.setAssetsPanelVisible(false);
                        MapBaseActivity.this.ensureTeamFragment();
                        return;
                    }
                    MapBaseActivity.this.removeTeamFragment();
                    MapBaseActivity.this.setAssetsPanelVisible(true);
                }
            });
            // Initial state: team mode opens all three panels and adds all three fragments, while
            // other modes collapse the detail and list panels and open only the assets panel with
            // the team fragment.
            if (isTeamMode) {
                setDetailPanelVisible(false);
                setAssetsPanelVisible(false);
                ensureListFragment();
                ensureDetailFragment();
                ensureTeamFragment();
            } else {
                setDetailPanelVisible(true);
                setAssetsPanelVisible(false);
                ensureTeamFragment();
            }
        }
        // The colour swatch is shown only in team mode, tinted with the current draw colour;
        // otherwise it is hidden if present.
        if (!isTeamMode || this.selectedColorView == null) {
            if (this.selectedColorView != null) {
                this.selectedColorView.setVisibility(View.GONE);
            }
        } else {
            this.selectedColorView.setVisibility(View.VISIBLE);
            this.selectedColorView.setBackgroundColor(this.drawColor);
        }
        // A port id that the registry cannot find leaves the list unchanged. Each call that finds
        // the port appends it again.
        if (this.selectedPortId != -1) {
            Port port = TalkGroupRegistry.findPort(this.selectedPortId);
            if (port != null) {
                this.selectedObjectList.add(port);
            }
        }
    }

    /**
     * Stores the object first so that the dialog result can be applied to it. Types 1 and 3 open
     * the position editor, types 2, 4, 5 and 6 open the name/description dialog with their own
     * action codes, and any other type is ignored.
     */
    protected void handleObjectEdit(MapObject object) {
        this.selectedObject = object;
        switch (object.getType()) {
            case 1:
                showEditorDialog(21, 0, object);
                break;
            case 2:
                showNameDescDialog(22, 0, "Edit Name/Desc", object.getName(), object.getDescription());
                break;
            case 3:
                showEditorDialog(23, 0, object);
                break;
            case 4:
                showNameDescDialog(24, 0, "Edit Name/Desc", object.getName(), object.getDescription());
                break;
            case 5:
                showNameDescDialog(26, 0, "Edit Name/Desc", object.getName(), object.getDescription());
                break;
            case 6:
                showNameDescDialog(25, 0, "Edit Name/Desc", object.getName(), object.getDescription());
                break;
            default:
                break;
        }
    }

    protected int getDrawingState() {
        // The thread id is logged in hex so that reads and writes made from different threads can
        // be matched in the log.
        AppLog.info("MAPDRAW", String.format("TID=%X : Getting MapDrawingState == %d", new Object[]{Long.valueOf(Thread.currentThread().getId()), Integer.valueOf(this.drawingState)}));
        return this.drawingState;
    }

    /**
     * Linear search of the site's current nets for the one whose netId equals groupId. It returns
     * null when no group is set, no site client exists, or nothing matches, and it refreshes
     * siteService and mapObjects along the way.
     */
    protected Network2 findSelectedObject() {
        if (this.groupId == -1) {
            return null;
        }
        this.siteService = RiosSiteClient.getInstance();
        if (this.siteService == null) {
            return null;
        }
        this.mapObjects = this.siteService.getNets();
        for (Network2 net : this.mapObjects) {
            if (net.netData.netId == this.groupId) {
                return net;
            }
        }
        return null;
    }

    /**
     * The field is cleared even when no fragment was found, so it never points at a removed
     * fragment.
     */
    protected void removeDetailFragment() {
        this.detailFragment = (MapObjectEditFragment) getSupportFragmentManager().findFragmentByTag("MapObjectDetailFragment");
        if (this.detailFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(this.detailFragment);
            fragmentTransaction.commit();
        }
        this.detailFragment = null;
    }

    protected void removeListFragment() {
        this.listFragment = (MapObjectListFragment) getSupportFragmentManager().findFragmentByTag("MapObjectListFragment");
        if (this.listFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(this.listFragment);
            fragmentTransaction.commit();
            // commit() only schedules the removal, so reloadObjects runs while the fragment is
            // still attached.
            this.listFragment.reloadObjects();
        }
        this.listFragment = null;
    }

    protected void removeTeamFragment() {
        this.teamFragment = (TeamFilterFragment) getSupportFragmentManager().findFragmentByTag("TeamMemberFragment");
        if (this.teamFragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // With setCustomAnimations(enter, exit, popEnter, popExit), a removal plays the second
            // argument, so R.anim.enter is the animation shown here.
            fragmentTransaction.setCustomAnimations(R.anim.exit, R.anim.enter, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.remove(this.teamFragment);
            fragmentTransaction.commit();
        }
        this.teamFragment = null;
    }

    /**
     * The preference file is keyed by logon site id, for example "mapview_data_7" for site 7, and
     * Locale.US keeps the digits ASCII. The defaults match the field initializers, so a site with
     * no saved file gets the same values as a fresh activity.
     */
    protected void loadMapPrefs() {
        SharedPreferences prefs = getSharedPreferences(String.format(Locale.US, "mapview_data_%d", new Object[]{Integer.valueOf(RiosSiteClient.getLogonSiteId())}), MODE_PRIVATE);
        this.mapIndex = prefs.getInt("MAP_INDEX", -1);
        this.mapAssets = Utils.parseIntArray(prefs.getString("MAP_ASSETS", ""));
        this.autoZoom = prefs.getBoolean("MAP_AUTOZOOM", true);
        this.mapType = prefs.getInt("MAP_TYPE", 1);
        this.drawColor = prefs.getInt("MAP_DRAWCOLOR", Color.BLUE);
        this.collabSystem = prefs.getInt("MAP_COLLAB_SYSTEM", 0);
        if (this.selectedColorView != null) {
            this.selectedColorView.setBackgroundColor(this.drawColor);
        }
        RiosSiteClient siteClient = RiosSiteClient.getInstance();
        if (siteClient != null) {
            siteClient.setGpsTracked(this.mapAssets);
        } else {
            AppLog.error(TAG, "Logon Site Not set in MapBaseActivity");
        }
    }

    /**
     * The distance is rounded to whole meters before converting. Example: 1500 m gives " 1.50 Km (
     * 0.93 Miles )", and 850 m gives " 850 Meters ( 0.53 Miles )". Exactly 1000 m still uses the
     * meters form. The appended parts are formatted with the default locale.
     */
    @SuppressLint({"DefaultLocale"})
    protected void showDistance() {
        LatLng position1 = this.firstObject.getPosition();
        LatLng position2 = this.secondObject.getPosition();
        float[] results = new float[1];
        Location.distanceBetween(position1.latitude, position1.longitude, position2.latitude, position2.longitude, results);
        int distanceMeters = Math.round(results[0]);
        double distanceKm = distanceMeters / 1000.0d;
        double distanceMiles = ((double) distanceMeters) * 6.21371E-4d;
        String status = String.format(Locale.US, "Distance Between [%s] and [%s] is ", new Object[]{this.firstObject.getName(), this.secondObject.getName()});
        if (distanceMeters > 1000) {
            status = status + String.format(" %2.2f Km ( %2.2f Miles )", new Object[]{Double.valueOf(distanceKm), Double.valueOf(distanceMiles)});
        } else {
            status = status + String.format(" %d Meters ( %2.2f Miles )", new Object[]{Integer.valueOf(distanceMeters), Double.valueOf(distanceMiles)});
        }
        showStatus(status);
    }

    @Override
    public ArrayList<Port> getPorts() {
        if (this.groupId == -1) {
            // This branch uses siteService as it stands without refreshing it, so some earlier
            // call must have set it.
            return this.selectedPortId == -1 ? this.siteService.getSitePortList() : this.selectedObjectList;
        } else {
            Network2 net = findSelectedObject();
            if (net != null) {
                return net.getPorts();
            }
            return null;
        }
    }

    /**
     * Writes the same six keys that loadMapPrefs reads into the same per-site file. apply() stores
     * them asynchronously, and then the tracked assets are pushed to the site client.
     */
    protected void saveMapPrefs() {
        String prefName = String.format(Locale.US, "mapview_data_%d", new Object[]{Integer.valueOf(RiosSiteClient.getLogonSiteId())});
        String assets = Utils.join(this.mapAssets);
        SharedPreferences.Editor editor = getSharedPreferences(prefName, MODE_PRIVATE).edit();
        editor.putInt("MAP_INDEX", this.mapIndex);
        editor.putInt("MAP_TYPE", this.mapType);
        editor.putString("MAP_ASSETS", assets);
        editor.putBoolean("MAP_AUTOZOOM", this.autoZoom);
        editor.putInt("MAP_DRAWCOLOR", this.drawColor);
        editor.putInt("MAP_COLLAB_SYSTEM", this.collabSystem);
        editor.apply();
        RiosSiteClient siteClient = RiosSiteClient.getInstance();
        if (siteClient != null) {
            siteClient.setGpsTracked(this.mapAssets);
        } else {
            AppLog.error(TAG, "Logon Site Not set in MapBaseActivity");
        }
    }

    /**
     * Stores the mode for the result handling and opens the object list dialog under its class
     * name as tag; handleMapsButton passes 3.
     */
    protected void showMeasureDialog(int measureMode) {
        this.measureMode = measureMode;
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(MapObjectListDialog.class.getName());
        if (fragment != null) {
            fm.remove(fragment);
        }
        fm.addToBackStack(null);
        DialogFragment newFragment = MapObjectListDialog.newInstance(this);
        newFragment.show(fm, MapObjectListDialog.class.getName());
    }

    protected void setDrawingState(int drawingState) {
        AppLog.info("MAPDRAW", String.format("TID=%X : Setting MapDrawingState == %d", new Object[]{Long.valueOf(Thread.currentThread().getId()), Integer.valueOf(drawingState)}));
        this.drawingState = drawingState;
    }

    /**
     * The null checks let layouts without caption views use this class.
     */
    protected void setCaptionLine1(String caption) {
        if (this.captionLine1 != null) {
            this.captionLine1.setText(caption);
        }
    }

    protected void setCaptionLine2(String caption) {
        if (this.captionLine2 != null) {
            this.captionLine2.setText(caption);
        }
    }

    /**
     * Does nothing when the detail fragment is not open.
     */
    protected void updateDetail(MapObject object) {
        if (this.detailFragment != null) {
            this.detailFragment.populateFields(object);
        }
    }

    /**
     * network must be non-null because its id is read directly; handleMapsButton checks this
     * before calling.
     */
    public void showFilterDialog(Network2 network) {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("mapViewFilter");
        if (fragment != null) {
            fm.remove(fragment);
        }
        fm.addToBackStack(null);
        TeamFilterDialog newFragment = TeamFilterDialog.newInstance(this, network.getNetId());
        newFragment.show(fm, "mapViewFilter");
    }

    /**
     * Reuses a fragment already registered under the tag, such as one restored with the activity,
     * and adds a new one into the detail panel only when none exists.
     */
    protected void ensureDetailFragment() {
        this.detailFragment = (MapObjectEditFragment) getSupportFragmentManager().findFragmentByTag("MapObjectDetailFragment");
        if (this.detailFragment == null) {
            this.detailFragment = new MapObjectEditFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.ll_detail_view, this.detailFragment, "MapObjectDetailFragment");
            fragmentTransaction.commit();
        }
    }

    /**
     * Only pins (type 1) and circles (type 3) get a dialog, and only circles send a radius. For
     * other types the transaction is built but never committed, so nothing is shown and no
     * existing editor is removed.
     */
    protected void showEditorDialog(int type, int area, MapObject object) {
        DialogFragment newFragment = null;
        int objectType = object.getType();
        if (objectType == 1) {
            PinObject pinObject = (PinObject) object;
            LatLng position = pinObject.getPosition();
            newFragment = MapObjectEditDialog.newInstance(this, type, area, pinObject.getName(), pinObject.getDescription(), Double.toString(position.latitude), Double.toString(position.longitude), null);
        } else if (objectType == 3) {
            CircleObject circleObject = (CircleObject) object;
            LatLng position = circleObject.getPosition();
            newFragment = MapObjectEditDialog.newInstance(this, type, area, circleObject.getName(), circleObject.getDescription(), Double.toString(position.latitude), Double.toString(position.longitude), Integer.toString(circleObject.getRadius()));
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment existing = getSupportFragmentManager().findFragmentByTag("MapObjectEditorDialog");
        if (existing != null) {
            fragmentTransaction.remove(existing);
        }
        fragmentTransaction.addToBackStack(null);
        if (newFragment != null) {
            newFragment.show(fragmentTransaction, "MapObjectEditorDialog");
        }
    }

    /**
     * Same reuse-or-add rule as ensureDetailFragment, here for the object list panel.
     */
    protected void ensureListFragment() {
        this.listFragment = (MapObjectListFragment) getSupportFragmentManager().findFragmentByTag("MapObjectListFragment");
        if (this.listFragment == null) {
            this.listFragment = new MapObjectListFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.ll_map_objects, this.listFragment, "MapObjectListFragment");
            fragmentTransaction.commit();
        }
    }

    public void handleMapsButton(View v) {
        switch (v.getId()) {
            // Opens the colour picker with asset id 0 and the current draw colour; the result
            // comes back through onSizeChanged.
            case R.id.btn_map_color:
                showMapColorDialog(this, 0, this.drawColor);
                break;
            case R.id.btn_map_filter:
                // The filter opens only when groupId matches one of the site's nets.
                Network2 net = findSelectedObject();
                if (net != null) {
                    showFilterDialog(net);
                }
                break;
            case R.id.btn_map_measure:
                showMeasureDialog(3);
                break;
            case R.id.btn_send_myloc:
                // Uses siteService without a null check, so it must already have been set.
                this.siteService.reportGps(null, true);
                break;
            default:
                break;
        }
    }

    /**
     * groupId and the team flag are copied into the arguments only when the fragment is created,
     * so later changes do not reach a fragment that already exists.
     */
    protected void ensureTeamFragment() {
        this.teamFragment = (TeamFilterFragment) getSupportFragmentManager().findFragmentByTag("TeamMemberFragment");
        if (this.teamFragment == null) {
            this.teamFragment = new TeamFilterFragment();
            Bundle args = new Bundle();
            args.putInt("groupID", (int) this.groupId);
            args.putBoolean("isTeamMode", this.teamMode);
            this.teamFragment.setArguments(args);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            fragmentTransaction.add(R.id.ll_map_assets, this.teamFragment, "TeamMemberFragment");
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void setMapListener(Network2 network) {
    }

    public void requestAllMapObjects() {
        // Requests every object of the current group through the same API_MAP channel that
        // sendObjectMessage uses.
        getSiteController().sendPbApi(RiosSiteClient.API_MAP, Gps.MapMessage.newBuilder().setMapNetId((int) this.groupId).setOpType(Gps.MapOperationType.OP_GET_ALL).build().toByteArray());
    }
}
