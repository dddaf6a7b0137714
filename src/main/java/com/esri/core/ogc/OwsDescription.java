/*
 * Parsing handler that keeps the text of Title and Abstract elements, but only while that element
 * is the sole tag on the stack and its text is non-empty; otherwise the empty-string defaults
 * remain.
 */
package com.esri.core.ogc;

public class OwsDescription extends OwsItem {
	private String title = "";
	private String abstractText = "";

	private void setTitle(String title) {
		if (getStackSize() == 1) {
			if (title != null && title.length() > 0) {
				this.title = title;
			}
		}
	}

	private void setAbstract(String _abstract) {
		if (getStackSize() == 1) {
			if (_abstract != null && _abstract.length() > 0) {
				this.abstractText = _abstract;
			}
		}
	}

	/**
	 * Takes the text of top-level 'Title' and 'Abstract' elements.
	 */
	@Override
	public void endElement(String qName) {
		String currentTagName = getCurrentTagName();

		if (currentTagName.equals("Title")) {
			setTitle(mData.toString());
		} else if (currentTagName.equals("Abstract")) {
			setAbstract(mData.toString());
		}

		// Runs last because the base method pops the tag and discards the collected text.
		super.endElement(qName);
	}

	public String getAbstract() {
		return abstractText;
	}

	public String getTitle() {
		return title;
	}
}
