/*
 * Shows messages through one shared toast, so repeated calls replace its text rather than queue
 * new toasts. Each call cancels the pending hide and schedules another 2000 ms out, so a burst
 * keeps the toast up until 2 s after the last call.
 */
package pay.winner.cn.paylibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	private static Toast toast;
	/**
	 * Bound at class load to that thread's looper, so the class must first be used on a thread
	 * with one.
	 */
	private static Handler handler = new Handler();

	private static Runnable hideToastRunnable = new Runnable() {
		@Override
		public void run() {
			// Only posted after show has set toast, so it isn't null here.
			toast.cancel();
		}
	};

	/**
	 * 多次调用，toast时间会重置，不会连续显示
	 */
	public static void show(Context context, String msg) {

		// A null context shows nothing and leaves any pending hide in place.
		if (context == null) {
			return;
		}

		handler.removeCallbacks(hideToastRunnable);

		if (toast != null) {
			toast.setText(msg);
		} else {
			// The toast keeps the application context of the first caller for all later calls.
			toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}

		handler.postDelayed(hideToastRunnable, 2000);
		toast.show();
		
	}

}
