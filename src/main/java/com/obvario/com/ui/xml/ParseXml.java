/*
 * Reads small XML replies whose root holds flat child elements such as Status, Value, String and
 * Cmd, parsing them with dom4j through parseText. The instance readers return a reply's value text
 * or status. The static parse maps each command number to the status that follows it. All but
 * readStringXmlOutForException print and swallow parse errors and return a default; that one lets
 * them reach the caller.
 */
package com.obvario.com.ui.xml;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ParseXml {

	public String readStringXmlOutString(String xml) {

		String name = "", result = "";
		int state = -1;
		Document doc = null;
		try {
			Element rootElt;
			doc = parseText(xml);
			rootElt = doc.getRootElement();

			for (Iterator iter = rootElt.elementIterator(); iter.hasNext();) {
				Element recordEle = (Element) iter.next();
				name = recordEle.getName();

				// Status must come before String, since String is only taken while the last Status
				// parsed to 0; a non-numeric Status throws, and the result taken so far is
				// returned.
				if (name.equals("Status"))
					state = Integer.parseInt(recordEle.getTextTrim());

				if (name.equals("String") && state == 0) {
					result = recordEle.getTextTrim();
				}

			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the Status text, the Value text when a Status of "0" came before it, or "-1" without
	 * a Status; e.g. Status 0 then Value 5 gives "5", and Status 3 then Value 5 gives "3".
	 */
	public String readStringXmlOut(String xml) {

		String name = "", state = "-1";
		Document doc = null;
		try {
			Element rootElt;
			doc = parseText(xml);
			rootElt = doc.getRootElement();

			for (Iterator iter = rootElt.elementIterator(); iter.hasNext();) {
				Element recordEle = (Element) iter.next();
				name = recordEle.getName();

				if (name.equals("Status")) {
					state = recordEle.getTextTrim();
				}

				// state is reused for the value, so a later Value is only taken if this one is
				// also "0".
				if (name.equals("Value") && state.equals("0")) {
					state = recordEle.getTextTrim();
				}

			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Same result as readStringXmlOut, but parse and document errors reach the caller instead of
	 * being printed.
	 */
	public String readStringXmlOutForException(String xml) throws Exception {

		String name = "", state = "-1";
		Document doc = null;

		Element rootElt;
		doc = parseText(xml);
		rootElt = doc.getRootElement();

		for (Iterator iter = rootElt.elementIterator(); iter.hasNext();) {
			Element recordEle = (Element) iter.next();
			name = recordEle.getName();

			if (name.equals("Status")) {
				state = recordEle.getTextTrim();
			}

			if (name.equals("Value") && state.equals("0")) {
				state = recordEle.getTextTrim();
			}

		}
		return state;
	}

	/**
	 * Pairs each Status with the latest Cmd before it, so a Status before any Cmd is stored under
	 * -1 and a repeated Cmd keeps its last status; e.g. Cmd 1, Status 0, Cmd 2, Status 4 gives
	 * {1=0, 2=4}.
	 */
	public static Map<Integer, Integer> parse(String xmlStr) {
		Map<Integer, Integer> statusMap = new HashMap<Integer, Integer>();
		Document doc;
		int cmd = -1;
		try {
			doc = parseText(xmlStr);
			Element rootElt = doc.getRootElement();
			for (Iterator iter = rootElt.elementIterator(); iter.hasNext();) {
				Element recordEle = (Element) iter.next();
				String name = recordEle.getName();
				if (name.equals("Cmd")) {
					cmd = Integer.parseInt(recordEle.getTextTrim());
				}
				if (name.equals("Status")) {
					int status = Integer.parseInt(recordEle.getTextTrim());
					statusMap.put(cmd, status);
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusMap;
	}

	private static Document parseText(String text) throws DocumentException {
		SAXReader reader = new SAXReader();
		// Any DTD or external entity is resolved to empty text, so parsing never loads it.
		reader.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		return reader.read(new StringReader(text));
	}
}
