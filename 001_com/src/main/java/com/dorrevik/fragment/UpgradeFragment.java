/*
 * Shows an upgrade prompt built in code from the UpgradeTO passed in the "_data" argument: a white
 * rounded box with a title, a message that may include the package size, and one or two buttons.
 * The view is built once and cached in mContentView. onActivityCreated closes the page when no
 * UpgradeTO was passed. The update button opens the download URL with an ACTION_VIEW intent.
 * Whether the page can be left through the later button or the back key depends on isForce, and
 * each of those exits calls the init manager's onImageDownloadFinish.
 */
package com.dorrevik.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.data.to.UpgradeTO;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.Util;

/**
 * 版本升级提示（InnerSdkActivity PAGE_UPGRADE）：参数 "_data" 为服务端下发的 UpgradeTO。
 * 立即更新交给系统下载新安装包；非强制升级时可以跳过，强制升级时不能关闭。
 */
public class UpgradeFragment extends BaseFragment {

    /**
     * Built on the first onCreateView and returned again on later calls, so the arguments are read
     * only once per fragment instance.
     */
    private View mContentView;
    private UpgradeTO mUpgrade;

    public UpgradeFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            Bundle args = getArguments();
            // Missing arguments or a missing "_data" leave mUpgrade null. The view still builds
            // with the generic text and both buttons, and onActivityCreated then finishes the
            // page.
            mUpgrade = args == null ? null : (UpgradeTO) args.getParcelable("_data");
            mContentView = buildView();
        }
        // The cached view may still be attached to the container of an earlier onCreateView. It is
        // detached first, because adding a view that already has a parent throws.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mUpgrade == null) {
            finish();
        }
    }

    /**
     * Null-safe: with no upgrade data the prompt counts as optional.
     */
    private boolean isForce() {
        return mUpgrade != null && mUpgrade.isForceUpgrade();
    }

    private View buildView() {
        FrameLayout root = new FrameLayout(mContext);
        LinearLayout box = new LinearLayout(mContext);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(Util.dip2px(mContext, 8));
        box.setBackgroundDrawable(bg);
        int padding = Util.dip2px(mContext, 16);
        box.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(mContext);
        titleView.setText("发现新版本");
        titleView.setTextSize(17);
        titleView.setTextColor(0xff202020);
        titleView.setGravity(Gravity.CENTER);
        box.addView(titleView);

        TextView contentView = new TextView(mContext);
        StringBuilder content = new StringBuilder("游戏有新版本");
        // The size is in bytes and is shown in whole megabytes, rounded down but never below 1.
        // For example, 5,500,000 bytes / 1024 / 1024 = 5 gives "（5MB）", and 300,000 bytes gives 0,
        // which is shown as 1MB. A size of zero or less adds no size at all.
        if (mUpgrade != null && mUpgrade.getSize() > 0) {
            content.append("（").append(Math.max(1, mUpgrade.getSize() / 1024 / 1024)).append("MB）");
        }
        content.append(isForce() ? "，需要更新后才能继续游戏。" : "，是否立即更新？");
        contentView.setText(content);
        contentView.setTextSize(15);
        contentView.setTextColor(0xff666666);
        contentView.setPadding(0, padding, 0, padding);
        box.addView(contentView);

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // A forced upgrade gets no skip button. The update button is then the only child and,
        // through its weight of 1, takes the whole row.
        if (!isForce()) {
            TextView later = createButton("以后再说", 0xff666666);
            later.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the page first and then signals the init manager, the same order
                    // startUpgrade uses.
                    finish();
                    Dorrevik.getInitManager().onImageDownloadFinish();
                }
            });
            buttons.addView(later, new LinearLayout.LayoutParams(0, Util.dip2px(mContext, 40), 1f));
        }
        TextView upgrade = createButton("立即更新", 0xffff7900);
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpgrade();
            }
        });
        buttons.addView(upgrade, new LinearLayout.LayoutParams(0, Util.dip2px(mContext, 40), 1f));
        box.addView(buttons);

        root.addView(box, new FrameLayout.LayoutParams(Util.dip2px(mContext, 300),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    private TextView createButton(String text, int color) {
        TextView button = new TextView(mContext);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    private void startUpgrade() {
        if (mUpgrade == null) {
            return;
        }
        // The URL goes to whatever activity handles ACTION_VIEW for it. NEW_TASK lets that
        // activity start in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUpgrade.getDownloadUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null result means no installed app can open the URL. The page then stays open and only
        // shows a toast asking for a browser.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(intent);
            // For a forced upgrade the prompt stays open after the download starts, so the player
            // cannot get back to the game without updating.
            if (!isForce()) {
                finish();
                Dorrevik.getInitManager().onImageDownloadFinish();
            }
        } else {
            Toast.makeText(mContext, "请先下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onBackPressed() {
        // 强制升级时屏蔽返回键；非强制升级时返回即跳过，初始化继续
        if (!isForce()) {
            Dorrevik.getInitManager().onImageDownloadFinish();
        }
        // Returns true, and so consumes the back key, only for a forced upgrade. An optional
        // upgrade returns false after signalling the init manager.
        return isForce();
    }
}
