/*
 * Turns a past timestamp into a localized relative phrase in years, months, weeks, days, hours or
 * minutes. It divides the elapsed milliseconds by each unit in turn and returns at the first unit
 * whose count is at least one.
 */
package com.ixvatia.tools;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.R;

import java.util.Calendar;
import java.util.Locale;

public class DateUtil {

	/**
	 * 2*24*60*60*1000 = 172,800,000, which fits in an int.
	 */
	public static final int TWO_DAY = 2*24*60*60*1000;
	public static String getTimeString(long date) {
		String timeString = "image";
		Calendar nowc = Calendar.getInstance(Locale.getDefault());
		Calendar oldc = Calendar.getInstance(Locale.getDefault());
		oldc.setTimeInMillis(date);
		
		// The time passed is counted in whole units, largest first (a year is 365 days, a month 30),
		// so Dec 31 23:58 against Jan 1 00:01 gives "just now".
		long passed = nowc.getTimeInMillis() - oldc.getTimeInMillis();
		// Example: after 45 days the year count is 0 and the month count is 1, so the singular
		// month string is returned.
		for (int i = 0; i < 6; i++) {
			int n;
			switch(i) {
			case 0:
				// The year and month divisors use long literals because 30 days is already
				// 2,592,000,000 ms, past the int range. The week, day, hour and minute products
				// still fit in an int.
				n = (int) (passed / (365L*24*60*60*1000));
				if (n > 0) {
					return getPluralString(n, R.string.date_year, R.string.date_years);
				}
				break;
			case 1:  // 月
				n = (int) (passed / (30L*24*60*60*1000));
				if (n > 0) {
					return getPluralString(n, R.string.date_month, R.string.date_months);
				}
				break;
			case 2:  // 周
				n = (int) (passed / (7L*24*60*60*1000));
				if (n > 0) {
					return getPluralString(n, R.string.date_week, R.string.date_weeks);
				}
				break;
			case 3:  // 日
				n = (int) (passed / (24*60*60*1000));
				if (n > 0) {
					return getPluralString(n, R.string.date_day, R.string.date_days);
				}
				break;
			case 4:  // 时
				n = (int) (passed / (60*60*1000));
				if (n > 0) {
					return getPluralString(n, R.string.date_hour, R.string.date_hours);
				}
				break;
			case 5:  // 分
				n = (int) (passed / (60*1000));
				// A negative minute difference happens for a future time; it reads as "just now".
				if ( n < 0) {
					return IxvaTiaApplication.mContext.getResources().getString(R.string.date_justnow);
				}else if (n < 5) {
					return IxvaTiaApplication.mContext.getResources().getString(R.string.date_justnow);
				}else if (n < 10) {
					return IxvaTiaApplication.mContext.getResources().getString(R.string.date_minutes, 5);
				}else{
					// Rounds down to whole tens, so 23 minutes gives 20. The branch above shows 5
					// to 9 minutes as 5.
					n = n/10*10;
					return IxvaTiaApplication.mContext.getResources().getString(R.string.date_minutes, n);
				}
			}		
		}
		
		return timeString;
	}
	
	/**
	 * An n of exactly 1 uses the singular string with no arguments. Any other n, including 0, is
	 * passed as a format argument to the plural string.
	 */
	public static String getPluralString(int n, int singleId, int pluralId) {
		if (n == 1) {
			return IxvaTiaApplication.mContext.getResources().getString(singleId);
		}else{
			return IxvaTiaApplication.mContext.getResources().getString(pluralId, n);
		}

	}
}
