/*
 * SAX handler that turns a file list XML into FileInfo objects. getFiles(String, SaxDocument,
 * boolean) parses the string into the handler it is given and returns that handler's list, which
 * startDocument creates fresh. startElement pushes each tag and clears sb, and characters copies
 * the text of NAME, FPATH, SIZE, ATTR and TIME into fields. endElement adds one FileInfo per
 * closing File tag from the fields last set. Fields persist between File elements, so a File
 * missing a child reuses the previous file's value.
 */
package com.obvario.com.ui.xml;

import com.obvario.com.bean.FileInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class SaxDocument extends DefaultHandler {

	/**
	 * Tags currently open; the top tells characters which element the text belongs to.
	 */
	private Stack<String> stack = new Stack<String>();
	private List<FileInfo> files = null;
	private FileInfo file = null;
	private String preTag = null;
	private String name, path, size, attr, time;
	private boolean isMovie;

	public List<FileInfo> getFiles(String xmlStream, SaxDocument sax,
			boolean isMovie) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		this.isMovie = isMovie;
		SAXParser parser = factory.newSAXParser();
		StringReader read = new StringReader(xmlStream);
		InputSource source = new InputSource(read);
		parser.parse(source, sax);
		return sax.getFiles();
	}

	public List<FileInfo> getFiles() {
		return files;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws IOException, SAXException {
		// Every external entity resolves to empty input, so the parser never loads a DTD.
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() throws SAXException {
		files = new ArrayList<FileInfo>();
	}

	StringBuffer sb = new StringBuffer();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		stack.push(qName);
		sb.setLength(0);

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Whitespace between elements arrives under the parent tag, such as File, and matches no
		// branch here. Text split into several chunks (by an entity or the parser's buffer) is
		// joined in sb, which startElement empties.
		String tag = stack.peek();
		if ("NAME".equals(tag))
			name = sb.append(ch, start, length).toString();
		else if ("FPATH".equals(tag))
			path = sb.append(ch, start, length).toString();
		else if ("SIZE".equals(tag))
			size = sb.append(ch, start, length).toString();
		else if ("ATTR".equals(tag))
			attr = sb.append(ch, start, length).toString();

		else if ("TIME".equals(tag)) {
			// Line breaks are stripped so they never end up in time.
			time = sb.append(ch, start, length).toString().replace("\r", "")
					.replace("\n", "");
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		stack.pop();

		// ATTR must be a decimal integer: a missing or non-numeric attr makes Integer.valueOf
		// throw NumberFormatException, which ends the parse.
		if ("File".equals(qName))
			files.add(new FileInfo(name, path, size, time, Integer
					.valueOf(attr)));

	}
}
