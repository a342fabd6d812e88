package pay.winner.cn.paylibrary.utils;

/**
 * isPaying is true while the pay activity is open; PaySDK drops new pay calls meanwhile.
 */
public class GlobalFlags {
	public static volatile boolean isPaying = false;
}
