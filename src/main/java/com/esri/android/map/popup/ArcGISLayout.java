package com.esri.android.map.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * LinearLayout which holds all of the separate views for the title,
 * attributes, media, and attachments view
 */
@Deprecated
public class ArcGISLayout extends LinearLayout implements PopupLayout {


	private ArcGISTitleView titleView;
	private ArcGISAttributeView attributesView;
	private ArcGISMediaView mediaView;
	private ArcGISAttachmentsView attachmentsView;

	private FrameLayout titleContainer;
	private FrameLayout attributesContainer;
	private FrameLayout mediaContainer;
	private FrameLayout attachmentsContainer;
	private ArcGISPopupStyle style;

	/**
	 * Constructs an instance of this class based on the given context
	 * 
	 * @param context
	 */
	public ArcGISLayout(Context context) {
		super(context);
		// Each layout owns its own style instance.
		this.style = new ArcGISPopupStyle();
		// The four containers are added in a fixed order: title, attributes, media, attachments.
		// Views set later land in their slot without reordering. Padding is 10 raw pixels on each
		// side.
		setOrientation(LinearLayout.VERTICAL);
		setPadding(10, 10, 10, 10);
		
		titleContainer = new FrameLayout(context);
		addView(titleContainer);
		
		attributesContainer = new FrameLayout(context);
		addView(attributesContainer);
		
 		mediaContainer = new FrameLayout(context);
		addView(mediaContainer);
		
		attachmentsContainer = new FrameLayout(context);
		addView(attachmentsContainer);
		

	}

	/**
	 * Must run after construction, once the popup is available. Each view is built with that
	 * popup.
	 */
	void initViews(Popup popup) {

		this.setTitleView(new ArcGISTitleView(getContext(),popup,null));

		this.setAttributesView(new ArcGISAttributeView(getContext(), popup));

		setMediaView(new ArcGISMediaView(getContext(),popup));

		this.setAttachmentsView(new ArcGISAttachmentsView(getContext(), popup));

	}

	/* (non-Javadoc)
	 * @see com.esri.android.map.popup.PopupLayout#setAttachmentsView(android.view.View)
	 */
	@Override
	public void setAttachmentsView(View view) {
		// Each setter casts to its concrete view class, and a different class throws. Calling it
		// again adds a second child to the container without removing the first.
		attachmentsView = (ArcGISAttachmentsView) view;
		attachmentsContainer.addView(attachmentsView);
	}

	/* (non-Javadoc)
	 * @see com.esri.android.map.popup.PopupLayout#setAttributesView(android.view.View)
	 */
	@Override
	public void setAttributesView(View view) {
		attributesView = (ArcGISAttributeView) view;
		attributesContainer.addView(attributesView);
	}

	/* (non-Javadoc)
	 * @see com.esri.android.map.popup.PopupLayout#setMediaView(android.view.View)
	 */
	@Override
	public void setMediaView(View view) {
		mediaView = (ArcGISMediaView) view;
		mediaContainer.addView(mediaView);
	}

	/* (non-Javadoc)
	 * @see com.esri.android.map.popup.PopupLayout#setTitleView(android.view.View)
	 */
	@Override
	public void setTitleView(View view) {
		titleView = (ArcGISTitleView) view;
		titleContainer.addView(titleView);
	}

	/**
	 * Gets the view that holds the attachments content
	 * 
	 * @return
	 */
	@Override
	public ArcGISAttachmentsView getAttachmentsView() {
		return this.attachmentsView;
	}

	/**
	 * Gets the view that holds the fields and description content
	 * 
	 * @return
	 */
	@Override
	public ArcGISAttributeView getAttributesView() {
		return this.attributesView;
	}

	/**
	 * Gets the view that holds the media content
	 * 
	 * @return
	 */
	@Override
	public ArcGISMediaView getMediaView() {
		return this.mediaView;
	}

	/**
	 * Gets the object defining the style for this layout
	 * 
	 * @return
	 */
	@Override
	public ArcGISPopupStyle getStyle() {
		return this.style;
	}

	/**
	 * Gets the view that holds the title content
	 * 
	 * @return
	 */
	@Override
	public ArcGISTitleView getTitleView() {
		return this.titleView;
	}

	/**
	 * Gets this view layout
	 * 
	 * @return
	 */
	@Override
	public ViewGroup getLayout() {
		return null;
	}
}
