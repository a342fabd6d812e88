/*
 * Login outcomes PaySDK reports to the host: success with stored data, account switch, or failure.
 */
package pay.winner.cn.paylibrary.utils;

public interface LoginCallBack {
	public void LoginSucceed(String data);
	public void LoginSwitch();//用户中心账户切换
	public void LoginFailure();
}
