package com.esri.android.map.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.esri.android.map.MapView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * PopupContainer used for containing and displaying the list of Popup that are currently added to the
 * PopupContainer, one page per Popup.
 */
public class PopupContainer {

    /**
     * Add, remove and clear callbacks run on the UI thread. They fire after the adapter list
     * changes and before the pager is told about it.
     */
    public interface PopupContainerListener {
        void onAllPopupsRemoved();
        void onCurrentPopupChanged(int oldIndex, int newIndex);
        void onPopupAdded(Popup pop);
        void onPopupRemoved(Popup pop);
    }
    
    /**
     * The Android context where this popup is associated.
     */
    private Context context;

    ViewPager.OnPageChangeListener pageListener;
	// index of current popup being displayed
    int currentIndex = 0;
    private PopupPagerAdapter adapter;
	
	PopupContainerView containerView;

	private ArrayList<PopupContainerListener> listeners = new ArrayList<PopupContainerListener>();

    /**
     * Constructs a new PopupContainer that displays its Popups in a PopupContainerView.
     *
     */
    public PopupContainer(MapView mapView) {

        // Every later change goes through runOnUiThread, so nothing happens unless this context is
        // an Activity.
        this.context = mapView.getContext();

        // initialize container view
	    containerView = new PopupContainerView(context, new PopupContainerView.PopupPageListener(){
		    @Override
		    public void onPageSelected(int position) {

			    // Keeps currentIndex in step with the pager, notifies container listeners, then calls
			    // super to forward the event to any listener set through PopupContainerView.
			    int oldIndex = currentIndex;
			    currentIndex = position;
			    for (PopupContainerListener listener : listeners) {
				    listener.onCurrentPopupChanged(oldIndex, position);
			    }
			    super.onPageSelected(position);

		    }
	    });
	    
	    adapter = new PopupPagerAdapter();
        containerView.viewPager.setAdapter(adapter);
    }

	/**
	 * Add a Popup to PopupContainer. Swiping between popups is disabled while the added Popup is in edit
	 * mode.
	 * 
	 * @param popup
	 *            The popup to be added
	 * @see Popup#Popup(com.esri.android.map.MapView, com.esri.core.map.popup.PopupInfo,
	 *      com.esri.core.map.Feature, PopupLayout)
	 */
	public void addPopup(final Popup popup) {
		// Null is ignored. The same Popup may be added more than once.
		if (popup == null)
			return;

        // The work is posted to the UI thread, so the popup may not be counted yet when this
        // method returns.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addPopup(popup);

                    if(!listeners.isEmpty()){
                        for(PopupContainerListener listener : listeners){
                            listener.onPopupAdded(popup);
                        }
                    }

                    adapter.notifyDataSetChanged();
                    // Swiping is turned off while this Popup edits. A Popup keeps only one such
                    // listener, so the container that added it last controls swiping.
                    popup.setInternalPopupListener(new Popup.InternalPopupListener() {
                        @Override
                        public void onChangedEditMode(boolean isEditing) {
                            containerView.viewPager.setSwipeEnabled(!isEditing);
                        }
                    });
                }
            });
        }
	}

    /**
     * Adds a listener that is notified when popups are added or removed.
     *
     */

    public void addPopupContainerListeners(PopupContainerListener listener){
        // Null is ignored. The same listener may be added twice and is then notified twice.
        if(listener != null){
            this.listeners.add(listener);
        }
    }

    /**
     * Clear all Popups in the PopupContainer.
     */
    public void clearPopups() {

        if(context instanceof Activity){

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // currentIndex is not reset here, so getCurrentPopup returns null until the
                    // pager selects a valid page.
                    adapter.clearPopups();

                    if(!listeners.isEmpty()){
                        for(PopupContainerListener listener : listeners){
                            listener.onAllPopupsRemoved();
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Return the current Popup being displayed.
     * 
     * @return The current popup being displayed
     */
    public Popup getCurrentPopup() {
        // Returns null when the index is past the end, for example index 0 with no popups.
        return adapter.getPopup(currentIndex);
    }

    
    /**
     * Return the current Popup index being displayed.
     * 
     * @return The index of the current popup being displayed
     */
    public int getCurrentPopupIndex() {
    	return currentIndex;
    }

    

    public PopupContainerView getPopupContainerView() {
		return containerView;
	}

	/**
     * Return the number of popups in the PopupContainer.
     * 
     * @return The total number of popups in the PopupContainer.
     */

    public int getPopupCount() {
        return adapter.getCount();
    }

    public void removeAllPopContainerListeners(){
        listeners.clear();
    }

	/**
	 * Remove a Popup from the PopupContainer.
	 * 
	 * @param popup
	 *            The Popup to be removed
	 */
    public void removePopup(final Popup popup) {

		if (popup == null)
			return;

        if(context instanceof Activity){

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // ArrayList.remove drops only the first equal entry, so a Popup added twice
                    // remains once.
                    adapter.removePopup(popup);

                    if(!listeners.isEmpty()){
                        for(PopupContainerListener listener : listeners){
                            listener.onPopupRemoved(popup);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

    public void removePopupContainerListeners(PopupContainerListener listener){
        // Removes one occurrence only.
        this.listeners.remove(listener);
    }

	/**
	 * Set the current index being displayed on the PopupContainer.
	 * 
	 * @param index
	 *            The current index to be displayed on the PopupContainer.
	 * @param smoothScroll
	 *            if true, perform smooth scroll
	 */
    public void setCurrentPopup(int index, boolean smoothScroll) {

	    // Copied into finals for the Runnable. This local shadows the field; the field changes
	    // only when the pager reports the selected page.
	    final int currentIndex = index;
	    final boolean currSmoothScroll = smoothScroll;

        if(context instanceof Activity){
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    containerView.setCurrentPopup(currentIndex, currSmoothScroll);
                }
            });
        }
    }

    /**
     * Pages are built from Popups on demand. Each Popup reuses its own scroll view until its page
     * is destroyed.
     */
    private class PopupPagerAdapter extends PagerAdapter {

        private ArrayList<Popup> popups = new ArrayList<Popup>();
        private HashMap<Object, Popup> pagePopups = new HashMap<Object, Popup>();

    	public PopupPagerAdapter(){}

    	public void addPopup(Popup popup){
    		popups.add(popup);
    	}

    	public void removePopup(Popup popup){
    		popups.remove(popup);
    	}

    	@Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The Popup is looked up by its page view, because the position may be stale if
            // Popups changed before notifyDataSetChanged.
            container.removeView((View) object);

            Popup pop = pagePopups.remove(object);
            if (pop == null)
                return;

            pop.releaseScrollView();
        }

        @Override
        public int getItemPosition(Object object) {
            int index = popups.indexOf(pagePopups.get(object));
            return index >= 0 ? index : POSITION_NONE;
        }

        @Override
        public int getCount() {
            return popups.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns null for a stale position; isViewFromObject then matches no view.
            if (position >= popups.size())
                return null;

            PopupScrollView item = popups.get(position).getOrCreateScrollView();
            // A Popup added twice has one scroll view, and a view fits on one page only: while
            // another page shows it, this page stays empty, as for a stale position.
            if (item.getParent() != null)
                return null;
            pagePopups.put(item, popups.get(position));
            container.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return item;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((PopupScrollView) object) == view;
        }

        public Popup getPopup(int position){

        	if(position >= this.popups.size()){
        		return null;
        	}

            else
                return this.popups.get(position);
        }

        public void clearPopups(){
        	popups.clear();
        }

    }



}
