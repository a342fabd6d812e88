/*
 * Lays a 48 dp icon over the activity's content view and moves it with the finger once a drag
 * passes 10 pixels. On release it snaps the icon to the left or right edge. A touch that never
 * passes that threshold goes on to the ImageView's own handling, which fires the click listener
 * and so the menu listener.
 */
package pay.winner.cn.paylibrary.utils.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.MenuListener;
import pay.winner.cn.paylibrary.utils.ScreenUtil;

/**
 * The float ball: an icon laid over the activity's content that can be dragged and, when tapped,
 * calls the menu listener. It snaps to the nearer side when let go.
 */
@SuppressLint("AppCompatCustomView")
public class FloatWinImage extends ImageView {
	private final Activity activity;
	private MenuListener menuListener;
	private float downX, downY, startX, startY;
	private boolean dragged;

	public FloatWinImage(Activity activity) {
		super(activity);
		this.activity = activity;
		int size = ScreenUtil.dp2px(activity, 48);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
		// Starts at the left edge, a third of the way down: y 800 on a screen 2400 pixels high.
		lp.topMargin = ScreenUtil.getScreenHeight(activity) / 3;
		// android.R.id.content is the frame holding the activity's layout, so the ball sits above
		// the game's views without a window of its own.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(this, lp);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuListener != null) {
					menuListener.onMenuClick();
				}
			}
		});
	}

	public void showNormalIcon() {
		setImageResource(MResource.getIdByName(activity, "drawable", "pay_ball_normal"));
	}

	public void showMessageIcon() {
		setImageResource(MResource.getIdByName(activity, "drawable", "pay_ball_message"));
	}

	public void setOnMenuClick(MenuListener listener) {
		this.menuListener = listener;
	}

	public void remove() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.removeView(this);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				startX = getX();
				startY = getY();
				dragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - downX;
				float dy = event.getRawY() - downY;
				// Once either axis passes 10 px, dragged stays true for the rest of the gesture,
				// even if the finger comes back.
				if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
					dragged = true;
				}
				if (dragged) {
					setX(startX + dx);
					setY(startY + dy);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragged) {
					View parent = (View) getParent();
					int width = parent != null ? parent.getWidth() : ScreenUtil.getScreenWidth(activity);
					// Snaps by the icon's centre. With a parent 1080 wide and a ball 132 wide at x
					// 400, the centre is 466, below 540, so x becomes 0. At x 500 the centre is
					// 566, so x becomes 948.
					setX(getX() + getWidth() / 2f < width / 2f ? 0 : width - getWidth());
					// Consuming the release skips super, so a drag never also counts as a click.
					return true;
				}
				break;
		}
		return super.onTouchEvent(event);
	}
}
