package com.garvoto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvoto.sjtujj.util.CheckUtil;

import org.junit.Test;

public class FormatTest {

	@Test
	public void formatsPricesLabelsAndLists() {
		assertEquals("3.00", Myutil.add_dot("3"));
		assertEquals("12.50", Myutil.add_dot("12.5"));
		assertEquals("高数", Myutil.screen_map("高等数学"));
		assertEquals("a,b", String_unite.unite(new String[] { "a", "b" }, ','));
		assertEquals("语文、数学", String_unite.unite(new String[] { "语文", "数学" }, "、"));
		assertEquals("", CheckUtil.getString(null));
	}

	@Test
	public void edgeCasesKeepTheirMeaning() {
		// Below one the leading zero that "#.00" drops is put back.
		assertEquals("0.50", Myutil.add_dot("0.5"));
		assertEquals("小一", Myutil.screen_map("一年级"));
		assertEquals("钢琴", Myutil.screen_map("钢琴"));
		assertEquals("", String_unite.unite(new String[0], ','));
		assertEquals("", String_unite.unite(new String[0], ", "));
		assertEquals("a, b", String_unite.unite(new String[] { "a", "b" }, ", "));
		assertTrue(CheckUtil.isEmpty(null) && CheckUtil.isEmpty(""));
		assertFalse(CheckUtil.isEmpty(" "));
		assertEquals(" ", CheckUtil.getString(" "));
	}
}
