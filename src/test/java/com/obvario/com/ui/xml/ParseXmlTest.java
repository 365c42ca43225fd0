/*
 * Tests ParseXml's reading of a single command reply and of Cmd/Status pairs, and ParseFileListXml
 * on a file list, all on literal XML strings. No Android runtime is needed, so there is no
 * Robolectric runner.
 */
package com.obvario.com.ui.xml;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.obvario.com.bean.FileInfo;

public class ParseXmlTest {

	@Test
	public void readsValueAfterSuccessElseStatusElseMinusOne() {
		ParseXml p = new ParseXml();
		// Status 0 yields the Value, "2"; a non-zero Status yields the status itself, "3";
		// unparsable or null input yields "-1".
		assertEquals("2", p.readStringXmlOut("<Function><Cmd>2001</Cmd><Status>0</Status><Value>2</Value></Function>"));
		assertEquals("3", p.readStringXmlOut("<Function><Cmd>2001</Cmd><Status>3</Status><Value>2</Value></Function>"));
		assertEquals("-1", p.readStringXmlOut("not xml"));
		assertEquals("-1", p.readStringXmlOut(null));
	}

	@Test
	public void parsesCurrentStatusPairs() {
		// Each Cmd is paired with the Status that follows it: 2002 maps to 1, 3033 to 0.
		Map<Integer, Integer> m = ParseXml.parse("<Function><Cmd>2002</Cmd><Status>1</Status><Cmd>3033</Cmd><Status>0</Status></Function>");
		assertEquals(Integer.valueOf(1), m.get(2002));
		assertEquals(Integer.valueOf(0), m.get(3033));
	}

	@Test
	public void keepsFileListTextThatArrivesInSeveralChunks() throws Exception {
		// "&amp;" makes the parser hand each name and path over in three pieces.
		List<FileInfo> l = new ParseFileListXml().parseFile("<LIST><ALLFile><File><NAME>R&amp;D_0001.JPG</NAME>"
				+ "<FPATH>A:\\PHOTO\\R&amp;D_0001.JPG</FPATH><SIZE>65536</SIZE><TIME>2024/05/01 08:30:00</TIME>"
				+ "<ATTR>32</ATTR></File></ALLFile></LIST>", false);
		assertEquals(1, l.size());
		// The entity is decoded back to "&", and the name and path pieces are joined whole; size
		// and time come back as strings.
		assertEquals("R&D_0001.JPG", l.get(0).getFileName());
		assertEquals("A:\\PHOTO\\R&D_0001.JPG", l.get(0).getFilePath());
		assertEquals("65536", l.get(0).getFileSize());
		assertEquals("2024/05/01 08:30:00", l.get(0).getTime());
	}
}
