/*
 * Parses a file list XML string into FileInfo objects by running a fresh SaxDocument handler on
 * each call.
 */
package com.obvario.com.ui.xml;

import com.obvario.com.bean.FileInfo;

import java.util.List;

import org.apache.http.ParseException;

public class ParseFileListXml {
	public List<FileInfo> parseFile(String res, boolean isMovie)
			throws Exception, ParseException {
		SaxDocument sax = new SaxDocument();
		return sax.getFiles(res, sax, isMovie);

	}
}
