package pay.winner.cn.paylibrary.utils;

/**
 * Tap on the float ball.
 */
public interface MenuListener {
	void onMenuClick();
}
