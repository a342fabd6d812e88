/*
 * Shows a full-screen dialog fragment after sign-in, with the gold gained and a progress bar of up
 * to three cumulative sign-in rewards. setupViews runs in onActivityCreated and wires the views,
 * builds the progress configuration from the sign result, and fills the rewards array that gift
 * clicks later index into. The root stays invisible until onStart shows it and plays a scale-in
 * animation, after which the progress bar fades in. The close tag and the back key both run a
 * slide-out animation that dismisses the fragment. A gift click posts a claim request and flips
 * the gift on success, and a present award id opens a SignBoxDialog on top.
 */
package com.dorrevik.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestQueueHolder;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.SignResult;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.BaseDialogFragment;
import com.dorrevik.fragment.DialogCallback;
import com.dorrevik.fragment.host.ContentFragment;
import com.dorrevik.fragment.host.FragmentArgs;
import com.dorrevik.fragment.host.SimpleFragment;
import com.dorrevik.util.BitmapDecoder;
import com.dorrevik.widget.ClipBgRelativeLayout;
import com.dorrevik.widget.signprogress.GiftView;
import com.dorrevik.widget.signprogress.ProgressConfig;
import com.dorrevik.widget.signprogress.SignProgress;
import com.dorrevik.data.UriHelper;

import java.util.Set;
import java.util.TreeSet;

/**
 * 签到后展示领奖进度。
 */
@SuppressLint("ValidFragment")
public class SignPrizeDialog extends BaseDialogFragment implements View.OnClickListener{

    /**
     * Supplies the gold, the times count, the award id and the reward map that drive the whole
     * dialog; the constructor sets it, and it must be non-null before setupViews runs.
     */
    private SignResult signResult;
    /**
     * Only its access token is read here, for the gift claim URL; it is also handed on to
     * SignBoxDialog.
     */
    private UserTO user;

    private SignProgress progress;
    private ImageView closeButton;
    private TextView numText;
    private TextView ruleText;
    private ClipBgRelativeLayout root;

    /**
     * Read in two places, when the box dialog is created and when the rule text is tapped, so
     * setCallback must be called before onActivityCreated if the box dialog is to receive it.
     */
    private DialogCallback callback;
    /**
     * Parallel to the slots of the progress config built in buildProgressData; a slot whose
     * threshold has no reward stays null, and clicks on it are ignored.
     */
    private SignResult.SignAggRewardTO[] rewards;

    public SignPrizeDialog(FragmentArgs args, UserTO user, SignResult signResult) {
        super(args);
        this.user = user;
        this.signResult = signResult;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are found by tag, not by id, and onClick dispatches on the same tag strings, so
        // the layout's tags must stay "close", "num", "rule", "pb" and "root".
        View v = LayoutInflater.from(mContext).inflate(R.layout.dcn_dialog_sign_prize, container);
        closeButton = (ImageView) v.findViewWithTag("close");
        numText = (TextView) v.findViewWithTag("num");
        ruleText = (TextView) v.findViewWithTag("rule");
        progress = (SignProgress) v.findViewWithTag("pb");
        root = (ClipBgRelativeLayout) v.findViewWithTag("root");

        // Sets a translucent black backdrop behind the panel; playExitAnimation makes it
        // transparent before the panel slides out.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    private void setupViews(){
        // Posting defers decoding until the root has been laid out, so that its measured width and
        // height are known and the background bitmap can be sampled to that size.
        root.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(mContext.getResources(), R.drawable.dcn_single_bg, root.getMeasuredWidth(), root.getMeasuredHeight());
                root.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
            }
        });

        closeButton.setOnClickListener(this);
        ruleText.setOnClickListener(this);
        numText.setText(" +" + String.valueOf(signResult.getGold()));
        // A null config, returned when the sign result has no reward map, leaves the progress bar
        // unconfigured.
        ProgressConfig data = buildProgressData();
        if(data != null){
            progress.setConfig(data);
        }
        // Hidden here and shown again in onStart just before the entrance animation, so the panel
        // does not appear at full size before it scales in.
        root.setVisibility(View.INVISIBLE);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming back-key events replaces the immediate dismissal with the slide-out
                // animation, which dismisses the fragment when it ends; other keys fall through to
                // default handling.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    playExitAnimation();
                    return true;
                }else{
                    return false;
                }
            }
        });

        if(signResult.getAwardId() != null){
            showBoxGiftDialog();
        }

        progress.setOnGiftClickListener(new SignProgress.OnGiftClickListener() {
            @Override
            public void onGiftClick(final GiftView giftView, int giftIndex) {
                // giftIndex is a slot in the 0 to 2 range of the config that buildProgressData
                // built, so it selects the matching reward from that method's array.
                SignResult.SignAggRewardTO signAggRewardTO = rewards[giftIndex];
                if(signAggRewardTO != null){
                    String url = UriHelper.getUsersignAggMessageUri(mContext, user.getAccessToken(), signAggRewardTO.rewardId);
                    JsonRequest request = new JsonRequest<>(JsonRequest.Method.POST, url, new Response.Listener<BaseTO>() {
                        @Override
                        public void onResponse(BaseTO result) {
                            // A message code of 2000 counts as a successful claim; any other code
                            // and any network error show the same failure toast.
                            if(result.getMsgCode() == 2000L){
                                giftView.startFlipAnim();
                                Toast.makeText(mContext, mContext.getString(R.string.dcn_sign_get_gift_success), Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(mContext, mContext.getString(R.string.dcn_sign_get_gift_fail), Toast.LENGTH_LONG).show();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(mContext, mContext.getString(R.string.dcn_sign_get_gift_fail), Toast.LENGTH_LONG).show();
                        }
                    }, null,BaseTO.class);

                    RequestQueueHolder.addRequest(mContext, request);
                }
            }
        });
    }

    private ProgressConfig buildProgressData(){
        ProgressConfig data = new ProgressConfig();
        if(signResult.getSignAggConfigTOMap() == null){
            return null;
        }

        // The TreeSet sorts the thresholds in ascending order, so slot 0 always holds the
        // smallest.
        Set<Integer> keys = signResult.getSignAggConfigTOMap().keySet();
        TreeSet<Integer> treeSet = new TreeSet<Integer>();
        treeSet.addAll(keys);

        data.thresholds = new int[3];
        data.clickable = new boolean[3];
        data.opened = new boolean[3];
        data.closedTexts = new String[3];
        data.openedTexts = new String[3];
        data.imageUrls = new String[3];
        rewards = new SignResult.SignAggRewardTO[3];
        int count = 0;
        for(Integer k : treeSet){
            // Only the three smallest thresholds are used; keys {30, 3, 15, 7} give thresholds [3,
            // 7, 15], and 30 is dropped.
            if(count >= 3) break;

            SignResult.SignAggRewardTO signAggRewardTO = signResult.getSignAggConfigTOMap().get(k);
            data.thresholds[count] = k;

            if(signAggRewardTO != null){
                rewards[count] = signAggRewardTO;
                // Status 0 means the reward has not been claimed, so the gift is clickable and
                // closed; any other status shows it as opened and not clickable.
                if(signAggRewardTO.rewardStatus == 0){
                    data.clickable[count] = true;
                    data.opened[count] = false;
                }else{
                    data.clickable[count] = false;
                    data.opened[count] = true;
                }

                data.closedTexts[count] = String.format(mContext.getString(R.string.dcn_sign_cumulative), k);
                data.openedTexts[count] = signAggRewardTO.aggConfigTO.rewardName;
                data.imageUrls[count] = signAggRewardTO.aggConfigTO.rewardImg;
            }else{
                data.clickable[count] = false;
                data.closedTexts[count] = String.format(mContext.getString(R.string.dcn_sign_cumulative), k);
            }
            count ++;
        }

        // The bar's length is the third threshold; with fewer than three keys, the unfilled slots
        // remain 0, so keys {3, 7} give thresholds [3, 7, 0] and a nodeCount of 0.
        data.nodeCount = data.thresholds[2];
        data.progress = signResult.getTimes();
        return data;
    }

    /**
     * Runs after onActivityCreated, so the views and the progress config are already in place when
     * the entrance animation starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        root.setVisibility(View.VISIBLE);
        playEntranceAnimation();
    }

    /**
     * Uses the same kind of host fragment and fragment manager as this dialog, and passes on the
     * callback held at that moment; both paths use the tag "box_gift_1".
     */
    private void showBoxGiftDialog(){
        if(useContentFragment()){
            ContentFragment prizeFragment = new ContentFragment();
            SignBoxDialog dialog = new SignBoxDialog(prizeFragment, user, signResult);
            dialog.setCallback(callback);
            dialog.show(getContentFragmentManager(), "box_gift_1");
        }else{
            SimpleFragment prizeFragment = new SimpleFragment();
            SignBoxDialog dialog = new SignBoxDialog(prizeFragment, user, signResult);
            dialog.setCallback(callback);
            dialog.show(getSimpleFragmentManager(), "box_gift_1");
        }
    }

    /**
     * The root scales from 0 to full size in both axes over 300 ms; only when that ends does the
     * progress bar draw its gifts and fade from alpha 0 to 1 over 800 ms.
     */
    private void playEntranceAnimation(){
        progress.setVisibility(View.INVISIBLE);
        final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(root, "scaleX", new float[]{0, 1});
        final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(root, "scaleY", new float[]{0, 1});
        AnimatorSet set = new AnimatorSet();
        set.play(scaleXAnimator).with(scaleYAnimator);
        set.setDuration(300);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                progress.drawGift();
                progress.setVisibility(View.VISIBLE);
                progress.setAlpha(0.0f);
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(progress, "alpha", new float[]{0, 1});
                alphaAnimator.setDuration(800);
                alphaAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Slides the root horizontally from its current window x to the display width over 200 ms,
     * then dismisses the fragment; without a WindowManager nothing happens and the dialog stays
     * open.
     */
    private void playExitAnimation(){
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager != null){
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            Point outSize = new Point();
            windowManager.getDefaultDisplay().getSize(outSize);
            int[] location = new int[2];
            root.getLocationInWindow(location);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(root, "translationX", new float[]{location[0], outSize.x});
            objectAnimator.setDuration(200);
            objectAnimator.start();
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

        }
    }

    @Override
    public void setCallback(DialogCallback callback){
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // String.valueOf turns a null tag into "null", which matches neither branch, so views
        // without a tag are ignored.
        String label = String.valueOf(v.getTag());
        if(label.equals("close")){
            playExitAnimation();
        }else if(label.equals("rule")){
            // Passes the sign-detail URI to the callback as the second argument with empty strings
            // around it, so the callback must be set before the rule text is tapped.
            String url = UriHelper.getNewSignDetailUri();
            callback.onResult("", url, "");
        }
    }
}
