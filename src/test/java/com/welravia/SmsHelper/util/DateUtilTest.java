package com.welravia.SmsHelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class DateUtilTest {

	private static long at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTimeInMillis();
	}

	@Test
	public void sameDayIsTheCalendarDayNotTwentyFourHours() {
		assertTrue(DateUtil.isTheSameDay(at(2014, 3, 1, 0, 1), at(2014, 3, 1, 23, 59)));
		assertFalse(DateUtil.isTheSameDay(at(2014, 3, 1, 23, 59), at(2014, 3, 2, 0, 1)));
		assertFalse(DateUtil.isTheSameDay(at(2013, 3, 1, 12, 0), at(2014, 3, 1, 12, 0)));
	}

	@Test
	public void dateTextByAge() {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 5);
		assertEquals("00:05", DateUtil.getDateText(now.getTimeInMillis()));
		now.add(Calendar.DAY_OF_YEAR, -1);
		assertEquals("昨天 00:05", DateUtil.getDateText(now.getTimeInMillis()));
		assertEquals("2013-03-01 08:30", DateUtil.getDateText(at(2013, 3, 1, 8, 30)));
	}

	@Test
	public void serverDatesParseAndBadOnesGiveNull() {
		assertEquals(at(2014, 5, 6, 7, 8),
				DateUtil.parseDate("2014-05-06 07:08:00", "yyyy-MM-dd HH:mm:ss").getTime());
		assertNull(DateUtil.parseDate("", "yyyy-MM-dd HH:mm:ss"));
		assertEquals("20140506070800", DateUtil.getDateStr(at(2014, 5, 6, 7, 8), "yyyyMMddHHmmss"));
	}
}
