/*
 * Shows a dialog page telling the user that the login state is no longer valid, with one button
 * that closes the page and logs out. open cancels the "CheckTokenTask" polling task, then either
 * updates the tip text on the instance already held in sCurrent or shows a new page. The tip
 * travels in the arguments Bundle under KEY_TIPS and is read in onActivityCreated, or written back
 * there by updateTips when the views do not exist yet.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.PollingUtils;

/**
 * Token报错
 */
public class TokenErrorFragment extends BaseFragment {

    private static final String KEY_TIPS = "key_tips";
    /**
     * The instance currently shown, if any: set by open and cleared in onDestroy, so repeated open
     * calls reuse one page instead of stacking several.
     */
    private static TokenErrorFragment sCurrent;
    private View mContentView;
    private TextView txtTips;
    private Button btnLogout;
    private String tips;

    public static void open(Activity activity,String tips) {
        if (activity == null) {
            return;
        }

        //停止检查token的轮询任务
        PollingUtils.cancel("CheckTokenTask");

        // When a page is already up, only its tip changes; the position and cancelable settings
        // below apply only when a new page is created.
        if (sCurrent != null) {
            LogUtil.e("tokenErrorFragment is already shown");
            sCurrent.updateTips(tips);
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TIPS, tips);
        Bundle global = new Bundle();
        global.putInt("KEY_POSITION", 7);
        // Together with onBackPressed returning true, this leaves the logout button as the only
        // way off the page.
        global.putBoolean("KEY_CANCELABLE", false);
        sCurrent = (TokenErrorFragment) show(activity, TokenErrorFragment.class, bundle, global);
    }

    public TokenErrorFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.dcn_token_error_layout, container, false);
            setupViews();
        }
        // The view is inflated once and kept, so on a repeated onCreateView it may still be
        // attached to its old parent; a View can have only one parent, and adding it elsewhere
        // without detaching would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void setupViews() {
        txtTips = (TextView) mContentView.findViewById(R.id.dcn_token_error_tips);
        btnLogout = (Button) mContentView.findViewById(R.id.dcn_token_error_logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is closed before logout is requested.
                finish();
                Dorrevik.getInstance().logout(mContext);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            tips = bundle.getString(KEY_TIPS);
        }
        // A null or empty tip, from the arguments or from open, falls back to the default message.
        if (TextUtils.isEmpty(tips)) {
            tips = "当前登录状态已失效，请重新登录";
        }
        txtTips.setText(tips);

    }

    private void updateTips(final String tips) {
        // Empty tips are ignored, so the text already shown stays.
        if(!TextUtils.isEmpty(tips)){
            if (txtTips == null) {
                // The view is not created yet; onActivityCreated reads the tip from the arguments.
                Bundle args = getArguments();
                if (args != null) {
                    args.putString(KEY_TIPS, tips);
                }
                return;
            }
            try{
                // Posting runs setText through the view's message queue on the UI thread.
                txtTips.post(new Runnable() {
                    @Override
                    public void run() {
                        txtTips.setText(tips);
                    }
                });
            }catch (Throwable t){
                t.printStackTrace();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        sCurrent = null;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back key.
        return true;
    }
}
