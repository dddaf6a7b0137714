package com.esri.core.ogc;

import java.util.Stack;

import org.xml.sax.Attributes;

/** XML handler for specific XML nodes, keeps a stack of the open tags and
 * collects the character data of the current element.
 */
public abstract class OwsItem {
	protected Stack<String> mStack;

	protected StringBuilder mData;

	public OwsItem() {
		mStack = new Stack<String>();
		mData = null;
	}

	/**
	 * Text arriving after an element has ended (mData null) or outside any element is dropped. A
	 * parent therefore loses text that follows a child.
	 */
	public void characters(char[] ch, int start, int length) {
		String s = new String(ch, start, length);
		if (!mStack.isEmpty()) {
			if (mData != null) {
				mData.append(s);
			}
		}
	}

	/** The default method pops this node off the tag stack and drops the
	 * collected character data.
	 * 
	 * Override if need to handle this node specially.
	 */
	public void endElement(String qName) {
		if (!mStack.isEmpty()) {
			mStack.pop();
		}

		// Resetting the buffer means each element's text has to be taken before this call.
		mData = null;
	}

	protected String getCurrentTagName() {
		return !mStack.empty() ? mStack.peek() : "";
	}

	protected int getStackSize() {
		return mStack.size();
	}

	/** The default method will just put the nodes on the stack.
	 * 
	 * Override if need to handle this node specially.
	 */
	public void startElement(String qName, Attributes attrs) {
		mStack.push(qName);
		// Each start clears the buffer, so mData only ever holds the innermost open element's
		// text.
		mData = new StringBuilder();
	}
}
