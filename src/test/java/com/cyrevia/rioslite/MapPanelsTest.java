package com.cyrevia.rioslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.garteren.RiosSiteClient;
import app.garteren.TalkGroupRegistry;
import app.map.MapObject;

import com.cyrevia.rioslite.activities.RIOSMapActivity;
import com.cyrevia.rioslite.activities.SiteViewActivity;
import com.cyrevia.rioslite.ports.MapTeamExpandableAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * On a large screen held sideways the team map opens the object editor, the object list and the team filter beside the
 * map (the asset map the tracked assets); the list follows the team's objects in light text and a row fills the editor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large-land")
public class MapPanelsTest extends SiteSessionBase {
    @Test
    public void teamMapPanelsOpenBesideTheMap() {
        RIOSMapActivity map = openTeamMap();
        FragmentManager fm = map.getSupportFragmentManager();
        int[] panels = {R.id.ll_detail_view, R.id.ll_map_objects, R.id.ll_map_assets};
        String[] tags = {"MapObjectDetailFragment", "MapObjectListFragment", "TeamMemberFragment"};
        for (int i = 0; i < panels.length; i++) {
            View panel = (View) fm.findFragmentByTag(tags[i]).getView().getParent();
            assertEquals(tags[i], panels[i], panel.getId());
            assertTrue(tags[i], panel.isShown() && panel.getWidth() > 0);
        }
        assertTrue(map.findViewById(R.id.map_container).getWidth() > 0);

        // the Drawings toggle closes the object list and editor, the Team toggle the team filter
        map.findViewById(R.id.tb_show_drawings).performClick();
        map.findViewById(R.id.tb_show_video).performClick();
        ShadowLooper.idleMainLooper();
        for (String tag : tags) {
            assertNull(tag, fm.findFragmentByTag(tag));
        }
    }

    @Test
    public void assetMapOpensWithTheTrackedAssetsPanel() {
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        Shadows.shadowOf(siteView).clickMenuItem(R.id.mnui_siteview_google);
        RIOSMapActivity map = start(RIOSMapActivity.class, nextStarted(RIOSMapActivity.class));
        Fragment assets = map.getSupportFragmentManager().findFragmentByTag("TeamMemberFragment");
        ListView members = assets.getView().findViewById(R.id.lv_members);
        assertEquals(RiosSiteClient.getCurrent().getSitePortList().size(), members.getAdapter().getCount());
    }

    @Test
    public void objectListFollowsReceivedObjectsAndARowFillsTheDetail() {
        RIOSMapActivity map = openTeamMap();
        ListView list = map.getSupportFragmentManager().findFragmentByTag("MapObjectListFragment").getView()
                .findViewById(R.id.lv_map_objects);
        UUID[] ids = {UUID.randomUUID(), UUID.randomUUID()};
        sendPin(1, ids[0], "North");
        sendPin(1, ids[1], "South");
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        // light text on the dark rows
        TextView rowName = list.getAdapter().getView(0, null, list).findViewById(R.id.item_name);
        assertEquals(Color.WHITE, rowName.getCurrentTextColor());
        sendPin(2, ids[0], "Renamed");
        assertTrue(waitFor(() -> names(list).contains("Renamed")));
        int row = names(list).indexOf("Renamed");
        list.performItemClick(null, row, row);
        View detail = map.getSupportFragmentManager().findFragmentByTag("MapObjectDetailFragment").getView();
        assertEquals("Renamed", ((EditText) detail.findViewById(R.id.et_line1)).getText().toString());
        // each coordinate under its own label
        assertEquals("34.3", ((EditText) detail.findViewById(R.id.et_line3)).getText().toString());
        assertEquals("-118.3", ((EditText) detail.findViewById(R.id.et_line4)).getText().toString());
    }

    private RIOSMapActivity openTeamMap() {
        SiteViewActivity siteView = start(SiteViewActivity.class, new Intent().putExtra("siteId", 1));
        RiosSiteClient site = RiosSiteClient.getCurrent();
        int team = site.getNets().indexOf(TalkGroupRegistry.findTalkGroup(TEAM));
        new MapTeamExpandableAdapter(siteView, site).getGroupView(team, false, null, null)
                .findViewById(R.id.ivid_portitem_icon).performClick();
        return start(RIOSMapActivity.class, nextStarted(RIOSMapActivity.class));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((MapObject) list.getAdapter().getItem(i)).getName());
        return names;
    }
}
