package pay.winner.cn.paylibrary.utils;

/**
 * Told by a user-centre tab that data shown elsewhere (menu dot, ball icon) changed.
 */
public interface RefreshListener {
	void onDataChanged();
}
