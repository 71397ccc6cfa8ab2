/*
 * Checks that a goto URL whose uuid part carries no value makes the bean report an empty uuid.
 */
package com.oblalio.mmv.hweb.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The uuid a web item's goto URL carries. */
public class WebInfoBeanTest {

	@Test
	public void uuidWithoutAValueIsEmpty() {
		WebInfoBean bean = new WebInfoBean();
		bean.setGotoUrl("uuid:^key:v");
		assertEquals("", bean.getUUID());
	}
}
