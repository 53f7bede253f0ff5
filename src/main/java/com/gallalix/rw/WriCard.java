/*
 * Public-field container with no logic; amount is a long, so it can exceed int range.
 */
package com.gallalix.rw;

public class WriCard {
	public long amount;
	public String cardNum;
	public String workNum;
	public int cardType;
	public String parmSetParm;
	public String changeMeterParm;
	public String checkBadParm;
	public String wriParm;
	public int buyCount;
	public String dateTime;
	public String serverIP;
}
