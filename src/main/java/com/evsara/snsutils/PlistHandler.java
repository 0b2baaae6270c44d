/*
 * Builds nested Java collections as the SAX parser streams plist events: containers go on a stack
 * when they open, each value goes into the innermost open container, and the first dict that opens
 * with nothing around it becomes the result.
 */
package com.evsara.snsutils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for Apple plist XML: dict -> HashMap, array -> ArrayList, other values
 * (string, integer, real, date, data, true, false) -> String.
 */
public class PlistHandler extends DefaultHandler {
	/**
	 * The open dicts and arrays, innermost last.
	 */
	private final List<Object> stack = new ArrayList<Object>();
	private final StringBuilder text = new StringBuilder();
	private HashMap<String, Object> result;
	/**
	 * The last key read; the next value inside a dict is stored under it.
	 */
	private String key;

	// the top-level dict (null before parsing or when there is none)
	public HashMap<String, Object> getMapResult() {
		return result;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));	// the plist DTD is not fetched
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Clears the text so whitespace between elements is not carried into the next value.
		text.setLength(0);
		if (qName.equals("dict")) {
			push(new HashMap<String, Object>());
		} else if (qName.equals("array")) {
			push(new ArrayList<Object>());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("key")) {
			key = text.toString();
		} else if (qName.equals("dict") || qName.equals("array")) {
			stack.remove(stack.size() - 1);
		} else if (!qName.equals("plist")) {
			// true and false are empty elements, so the tag name is the value; the plist root
			// element adds nothing.
			add(qName.equals("true") || qName.equals("false") ? qName : text.toString());
		}
		text.setLength(0);
	}

	@SuppressWarnings("unchecked")
	private void add(Object value) {
		if (stack.isEmpty()) {
			// Only the first dict is kept; a top-level array or plain value leaves result null.
			if (result == null && value instanceof HashMap) {
				result = (HashMap<String, Object>) value;
			}
			return;
		}
		Object top = stack.get(stack.size() - 1);
		if (top instanceof Map) {
			((Map<String, Object>) top).put(key, value);
		} else {
			((List<Object>) top).add(value);
		}
	}

	private void push(Object container) {
		// The container is added to its parent before it is pushed, so it is already in place when
		// its contents arrive.
		add(container);
		stack.add(container);
	}
}
