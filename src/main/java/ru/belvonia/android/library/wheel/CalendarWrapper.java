/*
 * Keeps a selected date and a today snapshot in either a Gregorian java.util.Calendar or an ICU
 * HebrewCalendar, and every read and write branches on calendarLocale. Both date fields are typed
 * Object and cast in each method, so calendarLocale must match the type they hold; only init and
 * setLocale replace them, always together. Separate year bounds are kept per calendar, and
 * getMinYear anchors the year offsets used by getActualMaximum.
 */
package ru.belvonia.android.library.wheel;

import com.ibm.icu.util.HebrewCalendar;

import java.util.Calendar;
import java.util.Date;

public class CalendarWrapper {

	/**
	 * Hard Gregorian year limits: init and setYearRange reject years beyond them, and they seed
	 * the adjustable range below.
	 */
	private static final int MAX_YEAR_ENG = 2200;
	private static final int MIN_YEAR_ENG = 1900;
	private static final int MAX_YEAR_HEB = 6000;
	private static final int MIN_YEAR_HEB = 5200;
	/**
	 * Selected date: a java.util.Calendar when calendarLocale is ENG, otherwise a HebrewCalendar.
	 */
	private Object mCalendar;
	/**
	 * Today's date, fixed when init or setLocale runs and not refreshed afterwards.
	 */
	private Object mCalendarToday;
	
	private final String months_eng[] = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
	/**
	 * Thirteen names, one per Hebrew month index 0 to 12; being public static, it is shared by
	 * every instance.
	 */
	public static final String months_heb[] = {"Tishrei", "Cheshvan", "Kislev", "Tevet", "Shevat", "Adar I", "Adar II", "Nissan", "Iyar", "Sivan", "Tammuz", "Av", "Elul"};
	
	/**
	 * Adjustable year range: setYearRange changes it, and getMinYear and getMaxYear pick the pair
	 * for the current locale.
	 */
	private int mMaxYearEng = MAX_YEAR_ENG;
	private int mMinYearEng = MIN_YEAR_ENG;
	private int mMaxYearHeb = MAX_YEAR_HEB;
	private int mMinYearHeb = MIN_YEAR_HEB;
	
	private CalendarLocale calendarLocale = CalendarLocale.ENG;
	
	public enum CalendarLocale {
		ENG,
		HEB
	}
	
	public CalendarWrapper(CalendarLocale calendarLocale) {
		this.calendarLocale = calendarLocale;
		init();
	}
	
	/**
	 * Replaces both calendars with the current time and throws if today's year lies outside the
	 * hard limits; the check uses the constants, not the range set by setYearRange.
	 */
	public void init() {
		if (calendarLocale == CalendarLocale.ENG) {
			mCalendarToday = Calendar.getInstance();
			mCalendar = Calendar.getInstance();
			
			int year = ((java.util.Calendar) mCalendar).get(java.util.Calendar.YEAR);
			if (year > MAX_YEAR_ENG) {
				throw new IllegalArgumentException("year (ENG) end must < " + MAX_YEAR_ENG);
			}
			if (year < MIN_YEAR_ENG) {
				throw new IllegalArgumentException("year (ENG) end must > " + MIN_YEAR_ENG);
			}
		}
		else {
			mCalendarToday = new HebrewCalendar();
			mCalendar = new HebrewCalendar();
			
			int year = ((HebrewCalendar) mCalendar).get(java.util.Calendar.YEAR);
			if (year > MAX_YEAR_HEB) {
				throw new IllegalArgumentException("year (HEB) end must < " + MAX_YEAR_HEB);
			}
			if (year < MIN_YEAR_HEB) {
				throw new IllegalArgumentException("year (HEB) end must > " + MIN_YEAR_HEB);
			}
		}
	}
	
	/**
	 * Month is 0-based as in java.util.Calendar, and out-of-range values roll over under the
	 * default lenient mode: Gregorian month 1 with day 30 resolves to early March.
	 */
	public void set(int year, int month, int day) {
		if (calendarLocale == CalendarLocale.ENG) {
			java.util.Calendar cal = ((java.util.Calendar)mCalendar);
			cal.set(java.util.Calendar.YEAR, year);
			cal.set(java.util.Calendar.MONTH, month);
			cal.set(java.util.Calendar.DAY_OF_MONTH, day);
		}
		else {
			HebrewCalendar cal = ((HebrewCalendar)mCalendar);
			cal.set(java.util.Calendar.YEAR, year);
			cal.set(java.util.Calendar.MONTH, month);
			cal.set(java.util.Calendar.DAY_OF_MONTH, day);
		}		
	}
	
	public boolean isEnglish() {
		return calendarLocale == CalendarLocale.ENG;
	}
	
	/**
	 * Carries the selected instant across to the other calendar and resets today. The casts assume
	 * mCalendar holds the opposite type, so calling this for the locale already active throws
	 * ClassCastException.
	 */
	public void setLocale(boolean isEnglish) {
		if (isEnglish) {
			Calendar calendar = java.util.Calendar.getInstance();
			calendar.setTime(((HebrewCalendar)mCalendar).getTime());
			mCalendar = calendar;
			mCalendarToday = Calendar.getInstance();
			calendarLocale = CalendarLocale.ENG;
		}
		else {
			HebrewCalendar calendar = new HebrewCalendar();
			calendar.setTime(((Calendar)mCalendar).getTime());
			mCalendar = calendar;
			mCalendarToday = new HebrewCalendar();
			calendarLocale = CalendarLocale.HEB;
		}
	}
	
	/**
	 * All four checks run before any field is written, so a rejected call leaves the old range in
	 * place. Equal ends pass, so (2000, 2030, 5760, 5790) is accepted, while a Gregorian min of
	 * 1899 is rejected.
	 */
	public void setYearRange(int minYearEng, int maxYearEng, int minYearHeb, int maxYearHeb) {
		if (maxYearEng < minYearEng) {
			throw new IllegalArgumentException("Year (ENG) end must be larger than year start");
		}
		if (maxYearHeb < minYearHeb) {
			throw new IllegalArgumentException("Year (HEB) end must be larger than year start");
		}
		if (maxYearEng > MAX_YEAR_ENG) {
			throw new IllegalArgumentException("max year (ENG) end must < " + MAX_YEAR_ENG);
		}
		if (minYearEng < MIN_YEAR_ENG) {
			throw new IllegalArgumentException("min year (ENG) end must > " + MIN_YEAR_ENG);
		}
		if (maxYearHeb > MAX_YEAR_HEB) {
			throw new IllegalArgumentException("max year (HEB) end must < " + MAX_YEAR_HEB);
		}
		if (minYearHeb < MIN_YEAR_HEB) {
			throw new IllegalArgumentException("min year (HEB) end must > " + MIN_YEAR_HEB);
		}
		
		this.mMinYearEng = minYearEng;
		this.mMaxYearEng = maxYearEng;
		this.mMinYearHeb = minYearHeb;
		this.mMaxYearHeb = maxYearHeb;
	}
	
	public int getMaxYear() {
		if (calendarLocale == CalendarLocale.ENG) {
			return mMaxYearEng;
		}
		return mMaxYearHeb;
	}
	
	public int getMinYear() {
		if (calendarLocale == CalendarLocale.ENG) {
			return mMinYearEng;
		}
		return mMinYearHeb;
	}

	/**
	 * Reads the selected date, whereas the getToday methods read the snapshot.
	 */
	public int getCurrentYear() {
		if (calendarLocale == CalendarLocale.ENG) {
			return ((Calendar)mCalendar).get(Calendar.YEAR);
		}
		else {
			return ((HebrewCalendar)mCalendar).get(HebrewCalendar.YEAR);
		}
	}
	
	public int getCurrentMonth() {
		if (calendarLocale == CalendarLocale.ENG) { 
			return ((Calendar)mCalendar).get(Calendar.MONTH);
		}
		else {
			return ((HebrewCalendar)mCalendar).get(HebrewCalendar.MONTH);
		}
	}
	
	public int getCurrentDay() {
		if (calendarLocale == CalendarLocale.ENG) {  
			return ((Calendar)mCalendar).get(Calendar.DAY_OF_MONTH);
		}
		else {
			return ((HebrewCalendar)mCalendar).get(HebrewCalendar.DAY_OF_MONTH);
		}
	}
	
	public int getTodayYear() {
		if (calendarLocale == CalendarLocale.ENG) {
			return ((Calendar)mCalendarToday).get(Calendar.YEAR);
		}
		else {
			return ((HebrewCalendar)mCalendarToday).get(HebrewCalendar.YEAR);
		}
	}
	
	public int getTodayMonth() {
		if (calendarLocale == CalendarLocale.ENG) { 
			return ((Calendar)mCalendarToday).get(Calendar.MONTH);
		}
		else {
			return ((HebrewCalendar)mCalendarToday).get(HebrewCalendar.MONTH);
		}
	}
	
	public int getTodayDay() {
		if (calendarLocale == CalendarLocale.ENG) {  
			return ((Calendar)mCalendarToday).get(Calendar.DAY_OF_MONTH);
		}
		else {
			return ((HebrewCalendar)mCalendarToday).get(HebrewCalendar.DAY_OF_MONTH);
		}
	}
	
	/**
	 * Returns the number of days in month shiftMonth of year getMinYear() + shiftYear. Day 1 is
	 * set first so that a late current day cannot push the month forward. With min year 1900,
	 * shiftYear 100 and shiftMonth 1 this gives 29, for February 2000.
	 */
	public int getActualMaximum(int shiftYear, int shiftMonth) {
		if (calendarLocale == CalendarLocale.ENG) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.set(Calendar.DAY_OF_MONTH, 1);
	        calendar.set(Calendar.YEAR, getMinYear() + shiftYear);
	        calendar.set(Calendar.MONTH, shiftMonth);
	        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		else {
			HebrewCalendar calendar = new HebrewCalendar();
			calendar.setTime(new Date());
			calendar.set(HebrewCalendar.DAY_OF_MONTH, 1);
	        calendar.set(HebrewCalendar.YEAR, getMinYear() + shiftYear);
	        calendar.set(HebrewCalendar.MONTH, shiftMonth);
	        return calendar.getActualMaximum(HebrewCalendar.DAY_OF_MONTH);
		}
	}
	
	 /**
	  * Returns the field itself, so a caller's changes to the array are seen by later calls.
	  */
	 public String[] getMonth() {
		 if (calendarLocale == CalendarLocale.ENG) { 
			 return months_eng;
		 }
		 else {
			 return months_heb;
		 }
	 }
	 
	 /**
	  * The returned Date is the same instant whichever calendar holds it.
	  */
	 public Date getCalendarDate() {
		if (calendarLocale == CalendarLocale.ENG) {  
			return ((Calendar)mCalendar).getTime();
		}
		else {
			return ((HebrewCalendar)mCalendar).getTime();
		}
	 }
	 
	 /**
	  * Keeps the current locale; only the instant changes.
	  */
	 public void setCalendarDate(Date date) {
		if (calendarLocale == CalendarLocale.ENG) {  
			((Calendar)mCalendar).setTime(date);
		}
		else {
			((HebrewCalendar)mCalendar).setTime(date);
		} 
	 }
	 
	 /**
	  * Adds days with carry into month and year, so -1 on a year's first day gives the previous
	  * year's last day.
	  */
	 public void shiftDate(int shiftValue) {
		 if (calendarLocale == CalendarLocale.ENG) {
			 ((Calendar)mCalendar).add(Calendar.DAY_OF_MONTH, shiftValue);	
		 }
		 else {
			 ((HebrewCalendar)mCalendar).add(HebrewCalendar.DAY_OF_MONTH, shiftValue);
		 }
	 }
}
