/*
 * Holds the two string lists passed to the constructor and returns them from getFirst and
 * getSecond; the lists are stored by reference, not copied.
 */
package com.esri.core.internal.tasks.ags;

import java.util.List;

public class StringListPair {
	private List<String> first;
	private List<String> second;
	
	public StringListPair(List<String> first , List<String> second) {
		this.first = first;
		this.second = second;
	}
	
	public List<String> getFirst() {
	    return this.first;
	}
	public List<String> getSecond() {
	    return this.second;
	}
}
