/*
 * Single-method completion callback with no arguments or result.
 */
package pay.winner.cn.paylibrary.utils;

public interface SimpleCallBack {
	void onComplete();
}
