package com.esri.core.internal.tasks.xmlerror;

import java.io.Serializable;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects the content of a ServiceExceptionReport and
 * throws it as a RuntimeException when the report element ends.
 * 
 */
public class ServiceExceptionHandler extends DefaultHandler implements
		Serializable {

	private static final long serialVersionUID = 1L;

	static public boolean strictMode = false;

	/**
	 * Holds the name of every open element; startElement pushes and endElement pops, so each end
	 * tag removes its own start tag.
	 */
	protected Stack<String> elementStack = new Stack<String>();
	/**
	 * Null while outside a ServiceExceptionReport element. Text and codes are collected only while
	 * it is non-null.
	 */
	private String exceptionText = null;

	/**
	 * Adds the error code from the attributes to the exception text.
	 * 
	 * @param attributes
	 *            the attributes possibly containing an error code.
	 */
	private void addErrorCode(Attributes attributes) {
		String attr = getAttributeValue(attributes, "code");
		if (attr != null) {
			// Adds a code entry for each nested element with a "code" attribute. For example, a
			// child with code "X" and text "Bad" adds "code:X;Bad;".
			exceptionText += "code:" + attr + ";";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Characters may arrive in several chunks. Each chunk is trimmed and stored with its own
		// ";", so whitespace-only chunks add a bare ";".
		String chars = (new String(ch, start, length)).trim();
		if (exceptionText != null) {
			appendText(chars);
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		String elementName = elementStack.pop();
		elementName.equals(getElementName(uri, localName, name));
		if ("ServiceExceptionReport".equals(elementName)) {
			String error = exceptionText;
			// Cleared before throwing so the handler no longer treats later text as report
			// content.
			exceptionText = null;
			throw new RuntimeException(error);
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		String elementName = getElementName(uri, localName, name);
		elementStack.push(elementName);

		// Entering the report starts with an empty message. Nested elements inside it only add
		// codes.
		if ("ServiceExceptionReport".equals(elementName)) {
			exceptionText = "";
		} else if (exceptionText != null) {
			addErrorCode(attributes);
		}
	}

	private void appendText(String txt) {
		exceptionText += txt + ";";
	}

	/**
	 * Gets an element name. If the uri is an empty string then the element
	 * doesn't use namespaces so the 'name' is returned, otherwise the
	 * 'localName' is returned.
	 */
	protected String getElementName(String uri, String localName, String name) {
		// An empty uri means the element has no namespace, so the qualified name is used.
		return "".equals(uri) ? name : localName;
	}

	protected static String getAttributeValue(Attributes attributes, String name) {
		if (attributes != null) {
			// Matched by local name; the first matching attribute wins.
			for (int i = 0; i < attributes.getLength(); i++) {
				String lname = attributes.getLocalName(i);
				if (lname.equals(name))
					return attributes.getValue(i);
			}
		}
		return null;
	}

	public static String[] getAttributeValues(Attributes attributes,
			String... names) {

		// Results line up with the order of names. A name with no matching attribute, or null
		// attributes, leaves its slot null.
		String[] values = new String[names.length];

		if (attributes != null) {
			for (int ii = 0; ii < names.length; ii++) {
				for (int jj = 0; jj < attributes.getLength(); jj++) {
					String lname = attributes.getLocalName(jj);
					if (lname.equals(names[ii])) {
						values[ii] = attributes.getValue(jj);
						break;
					}
				}
			}
		}

		return values;
	}
}
