/*
 * Draws a progress-node dot as three concentric circles centred at (radius + padding, radius +
 * padding): an orange ring, a pale inner ring and a filled orange core. Stroke and padding sizes
 * are converted from dp once, in the constructor.
 */
package com.dorrevik.widget.signprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.dorrevik.util.DensityUtils;

/**
 * 签到进度，进度上的圆点
 *
 */
final class ProgressNodeView extends View {
  private Paint paint = new Paint();
  private int radius;
  private int strokeWidth;
  private int padding;
  public ProgressNodeView(Context context, int radius) {
    super(context);
    paint.setAntiAlias(true);
    this.radius = radius;
    strokeWidth = DensityUtils.dpToPx(2);
    padding = DensityUtils.dpToPx(1);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    paint.setColor(Color.parseColor("#FEA600"));
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(strokeWidth);
    canvas.drawCircle(radius + padding, radius + padding, radius, paint);

    paint.setColor(Color.parseColor("#FFEFAC"));
    canvas.drawCircle(radius + padding, radius + padding, radius - strokeWidth, paint);

    paint.setColor(Color.parseColor("#FEA600"));
    paint.setStyle(Paint.Style.FILL);
    // For example, at density 1 with radius 10 (stroke 2, padding 1), the core radius is 10 - 4 +
    // 1 = 7.
    canvas.drawCircle(radius + padding, radius + padding, radius - strokeWidth*2 + padding, paint);
  }

}
