/*
 * Confirms an account switch: showSwitchAccountDialog stores an origin code in the arguments,
 * shows the dialog through the base show helper and attaches the listener to the returned
 * instance. initView reads that code back, and the confirm button finishes the dialog and hands
 * the code to the listener, while close and cancel only finish.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrevik.R;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.Util;

public class SwitchAccountDialog extends BaseFragment implements View.OnClickListener{
    /**
     * Origin codes are handed back unchanged to doSwitchAccount.
     */
    public static final int FromPhone = 1;
    public static final int FromWeChat = 2;
    public static final int FromQQ = 3;

    /**
     * Bundle key under which the origin code travels to initView.
     */
    private static final String From = "from";
    private Button cancelBtn;
    private Button switchOkBtn;

    private ImageView closeBtn;
    /**
     * Cached so a recreated view reuses the same hierarchy.
     */
    private View mContentView;

    private int from;

    public SwitchAccountDialog(IDialogFragmentContainer container) {
        super(container);
    }

    public static void showSwitchAccountDialog(Activity context, int from, @NonNull SwitchAccountDialogCloseListener switchAccountDialogCloseListener){
       Bundle bundle = new Bundle();
        bundle.putInt(From, from);
        // show can return null, in which case no listener is attached.
        SwitchAccountDialog switchAccountDialog = (SwitchAccountDialog) show(context, SwitchAccountDialog.class, bundle, null);
        if (switchAccountDialog != null){
            switchAccountDialog.switchAccountDialogCloseListener = switchAccountDialogCloseListener;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dcn_dialog_switch_account, container, false);
        }
        // A view can have only one parent, so the cached hierarchy is detached before being
        // returned again.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        initView();
        return mContentView;
    }

    private void initView(){
        // Uses the smaller of 340 dp in pixels and the screen width, so a narrow screen gets the
        // full width.
        final int width = Math.min(Util.dip2px(mContext, 340), Util.getScreenWidth(mContext));
        LinearLayout container = (LinearLayout) mContentView.findViewById(R.id.dcn_container);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.width = width;
        container.setLayoutParams(layoutParams);

        closeBtn = (ImageView) mContentView.findViewById(R.id.dcn_close_btn);
        cancelBtn = (Button) mContentView.findViewById(R.id.dcn_switch_account_cancel);
        switchOkBtn = (Button) mContentView.findViewById(R.id.dcn_switch_account_ok);

        closeBtn.setOnClickListener(this);
        switchOkBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments from stays 0, which matches none of the origin constants.
            from = arguments.getInt(From);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dcn_close_btn){
            finish();
        } else if (id == R.id.dcn_switch_account_cancel){
            finish();
        } else if (id == R.id.dcn_switch_account_ok){
            // The listener is called after finish and must be non-null, as the factory's
            // annotation requires.
            finish();
            switchAccountDialogCloseListener.doSwitchAccount(from);
        }
    }

    public interface SwitchAccountDialogCloseListener{
        void doSwitchAccount(int from);
    }

    /**
     * Assigned only by showSwitchAccountDialog.
     */
    private SwitchAccountDialogCloseListener switchAccountDialogCloseListener;
}
