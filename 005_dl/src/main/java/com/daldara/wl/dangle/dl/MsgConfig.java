/*
 * Integer codes that MainActivity's public methods put in Message.what and its handler switches
 * on, so each value must stay unique.
 */
package com.daldara.wl.dangle.dl;

public class MsgConfig {
	public final static int InitMsg = 0;
	public final static int LoginMsg = 1;
	public final static int LogOutMsg = 2;
	public final static int SwitchAccoutMsg = 3;
	public final static int CheckRealNameMsg = 4;
	public final static int RegisterRealNameMsg = 5;
	public final static int FloatSphereMsg = 6;
	public final static int PayMsg = 7;
	public final static int SetExtDataMsg = 8;
	public final static int ShowActiveMsg = 9;
	public final static int LogOutFailMsg = 10;
	public final static int SetGuildDataMsg = 11;
	public final static int QuitMsg = 12;
}
