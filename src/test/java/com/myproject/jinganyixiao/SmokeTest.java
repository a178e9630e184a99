package com.myproject.jinganyixiao;

import static org.junit.Assert.*;
import org.junit.Test;

public class SmokeTest extends AppTest {
	@Test
	public void parentLogsIn() {
		Activity_Main main = login("310101201501010011", "123456");
		assertEquals("李明", text(main, R.id.tv_name1));
	}
}
