/*
 * Acts as a list of color ramps by delegating every List operation to a private ArrayList, while
 * reporting the type "multipart" through the ColorRamp base. Writing JSON emits the inherited
 * "type" field and then a "colorRamps" array built from each part's own JSON. Reading JSON keeps
 * only the elements whose type is "algorithmic".
 */
package com.esri.core.renderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import java.io.IOException;

/**
 * A color ramp made of a list of other color ramps.
 * 
 * {@link #add(ColorRamp)} does not accept another MultipartColorRamp, and
 * only algorithmic parts are read from JSON.
 *
 */
public class MultipartColorRamp extends ColorRamp implements List<ColorRamp> {

	/**
	 * Final and never reassigned, so toJson and toString can read it without a null check.
	 */
	private final ArrayList<ColorRamp> colorRamps = new ArrayList<ColorRamp>();
		  
	public MultipartColorRamp() {
		super("multipart");
	}

	@Override
	public boolean addAll(Collection<? extends ColorRamp> colorRamp) {
		// Unlike add(ColorRamp), this applies no type check, so a MultipartColorRamp passed here
		// is accepted; the same holds for addAll(int, ...), add(int, ...) and set.
		return colorRamps.addAll(colorRamp);
	}

	@Override
	public void clear() {
		colorRamps.clear();
	}

	@Override
	public boolean contains(Object colorRamp) {
		return colorRamps.contains(colorRamp);
	}

	@Override
	public boolean containsAll(Collection<?> colorRamp) {
		return colorRamps.containsAll(colorRamp);
	}

	@Override
	public int indexOf(Object colorRamp) {
		return colorRamps.indexOf(colorRamp);
	}


	@Override
	public boolean isEmpty() {
		return colorRamps.isEmpty();
	}


	@Override
	public Iterator<ColorRamp> iterator() {
		return colorRamps.iterator();
	}


	@Override
	public int lastIndexOf(Object colorRamp) {
		return colorRamps.lastIndexOf(colorRamp);
	}

	@Override
	public ListIterator<ColorRamp> listIterator() {
		return colorRamps.listIterator();
	}

	@Override
	public boolean removeAll(Collection<?> colorRamp) {
		return colorRamps.removeAll(colorRamp);
	}

	
	@Override
	public boolean retainAll(Collection<?> colorRamp) {
		return colorRamps.retainAll(colorRamp);
	}

	@Override
	public int size() {
		return colorRamps.size();
	}

	@Override
	public List<ColorRamp> subList(int fromIndex, int toIndex) {
		return colorRamps.subList(fromIndex, toIndex);
	}

	@Override
	public Object[] toArray() {
		return colorRamps.toArray();
	}

	@Override
	protected void toJson(JsonGenerator writer) throws IOException {
		// The superclass writes "type" first, so the array always follows it.
		super.toJson(writer);
		
		writer.writeArrayFieldStart("colorRamps");

		for (ColorRamp c : colorRamps) {
			// Each part is serialized to its own string and inserted raw, so the array keeps list
			// order.
			writer.writeRawValue(c.toJson());
		}

		writer.writeEndArray();
	}
	@Override
	public String toString() {
		// Shows at most the first five parts; for example, eight parts give subList(0, 5).
		return "MultipartColorRamp [_colorRamps="
				+ (colorRamps != null ? colorRamps.subList(0,
						Math.min(colorRamps.size(), 5)) : null) + ","
				+ super.toString() + "]";
	}
	@Override
	public boolean addAll(int index, Collection<? extends ColorRamp> colorRamp) {
		return colorRamps.addAll(index, colorRamp);
	}

	@Override
	public ColorRamp get(int index) {
		return colorRamps.get(index);
	}

	@Override
	public ListIterator<ColorRamp> listIterator(int location) {
		return colorRamps.listIterator(location);
	}

	@Override
	public boolean remove(Object colorRamp) {
		return colorRamps.remove(colorRamp);
	}

	@Override
	public ColorRamp set(int index, ColorRamp colorRamp) {
		return colorRamps.set(index, colorRamp);
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return colorRamps.toArray(array);
	}

	public MultipartColorRamp(JsonNode value)
	{
		super(value);
		
		// findValue also searches nested objects, so a "colorRamps" array found deeper in the node
		// is used when the top level has none.
		JsonNode colorRampsNode  = value.findValue("colorRamps");
		
		if(colorRampsNode != null && colorRampsNode.isArray())
		{
			for(JsonNode node : colorRampsNode)
			{
				AlgorithmicColorRamp acr = null;
				// Each array element must hold a "type" somewhere; elements whose type is anything
				// other than "algorithmic" are skipped.
				if("algorithmic".equals(node.findValue(("type")).getValueAsText()))
				{
					acr = new AlgorithmicColorRamp(node);
				}
				
				if(acr != null)
				{
					colorRamps.add(acr);
				}
			}
		
		}
	}
	@Override
	public boolean add(ColorRamp object) {
		// Returns false without adding anything when the object is itself a MultipartColorRamp.
		return  object instanceof MultipartColorRamp ? false : colorRamps.add(object);
	}

	@Override
	public ColorRamp remove(int location) {
		return colorRamps.remove(location);
	}
	@Override
	public void add(int index, ColorRamp object) {
		colorRamps.add(index, object);
	}

}
