package com.obvario.com.ui.xml;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class ParseXmlTest {

	@Test
	public void readsValueAfterSuccessElseStatusElseMinusOne() {
		ParseXml p = new ParseXml();
		assertEquals("2", p.readStringXmlOut("<Function><Cmd>2001</Cmd><Status>0</Status><Value>2</Value></Function>"));
		assertEquals("3", p.readStringXmlOut("<Function><Cmd>2001</Cmd><Status>3</Status><Value>2</Value></Function>"));
		assertEquals("-1", p.readStringXmlOut("not xml"));
		assertEquals("-1", p.readStringXmlOut(null));
	}

	@Test
	public void parsesCurrentStatusPairs() {
		Map<Integer, Integer> m = ParseXml.parse("<Function><Cmd>2002</Cmd><Status>1</Status><Cmd>3033</Cmd><Status>0</Status></Function>");
		assertEquals(Integer.valueOf(1), m.get(2002));
		assertEquals(Integer.valueOf(0), m.get(3033));
	}
}
