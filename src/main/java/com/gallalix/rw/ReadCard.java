/*
 * Plain mutable record of public fields, with no methods or checks: string values, int flags and
 * counters, and one value held three ways.
 */
package com.gallalix.rw;

public class ReadCard {
	public String workNum;
	public String cardDate;
	public int intCardType;
	public String cardType;
	public String remainAmount;
	public String LjGasCount;
	public String LjGasAmount;
	public String cardNum;
	
	public String priceParm;
	public String newPriParm;
	public String meterPriParm;
	public String JTLJParm;
	public String dateParm;
	public String checkParm;
	public String meterParm;
	public String stateParm;
	public String hisGasParm;
	public String strVer;
	
	/**
	 * Unset int fields read as 0 and unset String fields as null, so a missing value looks the
	 * same as a real zero.
	 */
	public int IsRfOrCpu;
	public int isND;
	public int IsCardChackBad;
	public String cardCheckYear;
	public String cardCheckDay;
	public String cardBadYear;
	public String cardBadDay;
	public String cardWarnQL1;
	public String cardWarnQL2;
	public int IsMeterChackBad;
	public String meterCheckYear;
	public String meterBadYear;
	public String meterWarnQL1;
	public String meterWarnQL2;
	public String meterLastTZDate;
	public String meterLastTZQL;
	public String meterTZQL;
	public int buyCount;
	
	/**
	 * These three are separate fields; nothing here keeps them in step.
	 */
	public int intRecv;
	public byte[] byRecv;
	public String strRecv;
}
