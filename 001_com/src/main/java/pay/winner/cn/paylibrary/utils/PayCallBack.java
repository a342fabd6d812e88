/*
 * Payment result callback that PaySDK's pay methods store in payCallBack.
 */
package pay.winner.cn.paylibrary.utils;

public interface PayCallBack {
	public void PaySucceed();
	public void PayFailure();
}
