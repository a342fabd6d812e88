/*
 * Shows a full-screen sign-in reward dialog built from the SignResult passed to the constructor:
 * it displays the gold gained and turns up to three cumulative-day reward entries into a
 * SignPointEntity bound to the progress widget. The panel is hidden during init, made visible in
 * onStart and scaled in, after which the progress widget draws its gifts and fades in. Tapping a
 * gift posts a claim request for that slot's reward, and the back key or close view slides the
 * panel off to the right before dismissing. When the result carries an award id, a SignBoxDialog
 * sharing the same user, result and FloatFragment is opened as a child dialog.
 */
package com.dorrevik.fragment;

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
import com.dorrevik.dialog.SignBoxDialog;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.SignResult;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.base.AndroidAppDialogFragment;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.base.SupportV4DialogFragment;
import com.dorrevik.util.BitmapDecoder;
import com.dorrevik.widget.ClipBgRelativeLayout;
import com.dorrevik.widget.signprogress.GiftView;
import com.dorrevik.widget.signprogress.SignPointEntity;
import com.dorrevik.widget.signprogress.SignProgress;

import java.util.Set;
import java.util.TreeSet;

/**
 * The lint check is suppressed because the fragment is built through a constructor that takes the
 * container, user and sign result.
 */
@SuppressLint("ValidFragment")
public class SignDialog extends BaseFragment implements View.OnClickListener{

	private ImageView mClose;
	private TextView mNum,mRule;
	private SignProgress mProgress;
	private ClipBgRelativeLayout mRoot;
	private UserTO mUser;
	private SignResult mSignResult;
	/**
	 * Reward entries by progress slot 0 to 2, filled by convertSignPointEntity and indexed by the
	 * gift click; a slot stays null when the config map has no entry for that day.
	 */
	private SignResult.SignAggRewardTO[] mSignAggReward;
	/**
	 * Passed on to the box dialog and used to open the rule page, so setFloatFragment must run
	 * before onActivityCreated and before the rule view is tapped.
	 */
	private FloatFragment mFloatFragment;

	public SignDialog(IDialogFragmentContainer iContainer,UserTO loginTO,SignResult signResult) {
		super(iContainer);
		this.mUser = loginTO;
		this.mSignResult = signResult;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						 Bundle savedInstanceState) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.dcn_dialog_sign_prize, container);

		// Views are found by tag rather than id; onClick compares the same "close" and "rule" tag
		// strings.
		mClose = (ImageView) view.findViewWithTag("close");
		mNum = (TextView) view.findViewWithTag("num");
		mRule = (TextView) view.findViewWithTag("rule");
		mProgress = (SignProgress)view.findViewWithTag("pb");
		mRoot = (ClipBgRelativeLayout) view.findViewWithTag("root");

		// Dims the screen behind the panel; outAnim swaps this for a fully transparent drawable
		// before sliding out.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setStyle(0, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init runs here because it needs both the views from onCreateView and the dialog window.
		init();
	}
	
	private void init(){

		// Posted so it runs after layout, when mRoot's measured width and height are known and can
		// be passed to the decoder.
		mRoot.post(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(mContext.getResources(), R.drawable.dcn_single_bg, mRoot.getMeasuredWidth(),mRoot.getMeasuredHeight());
				mRoot.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(),bitmap));
			}
		});

		mClose.setOnClickListener(this);
		mRule.setOnClickListener(this);
		// A gold value of 50 shows as " +50".
		mNum.setText(" +".concat(String.valueOf(this.mSignResult.getGold())));
		SignPointEntity signPointEntity = convertSignPointEntity();
		// A null entity means the result had no config map, and the progress widget is left
		// unbound.
		if (signPointEntity != null) {
			mProgress.bindEntity(signPointEntity);
		}
		// Kept invisible until onStart reveals it and starts the scale-in.
		mRoot.setVisibility(View.INVISIBLE);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
				// Back is consumed so the dialog is not closed at once; outAnim dismisses only
				// after the slide ends.
				if(keyCode == KeyEvent.KEYCODE_BACK){
					outAnim();
					return true;
				}
				return false;
			}
		});
		if(this.mSignResult.getAwardId() != null){
			startBoxDialog();
		}

		mProgress.setOnGiftClickListener(new SignProgress.OnGiftClickListener() {
			@Override
			public void onGiftClick(final GiftView view,int nodegravity) {
				// The widget's node index is used directly as the slot into mSignAggReward; an
				// empty slot sends no request.
				final SignResult.SignAggRewardTO signAwardRewardTO = mSignAggReward[nodegravity];
				if (signAwardRewardTO != null) {
					String uri = UriHelper.getUsersignAggMessageUri(mContext, mUser.getAccessToken(), signAwardRewardTO.rewardId);
					GsonRequest<BaseTO> gsonRequest = new GsonRequest<>(GsonRequest.Method.POST, uri, new Response.Listener<BaseTO>() {
						@Override
						public void onResponse(BaseTO response) {
							// Only message code 2000 flips the gift open; any other code, like a
							// network error, just shows the failure toast.
							if (response.getMsgCode() == 2000) {
								view.startFlipAnim();
								Toast.makeText(mContext, mContext.getString(R.string.dcn_sign_get_gift_success), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(mContext, mContext.getString(R.string.dcn_sign_get_gift_fail), Toast.LENGTH_LONG).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(mContext, mContext.getString(R.string.dcn_sign_get_gift_fail),Toast.LENGTH_LONG).show();
						}
					}
							, null, BaseTO.class);
					RequestManager.startRequest(mContext, gsonRequest);
				}
			}
		});
	}

	/**
	 * Sorts the config map's day keys ascending through a TreeSet and fills the first three slots,
	 * returning null when the map is null. For keys {30, 3, 15, 7} the nodes become [3, 7, 15],
	 * day 30 is dropped, max is 15 and progress is getTimes().
	 */
	private SignPointEntity convertSignPointEntity(){
		SignPointEntity signPointEntity = new SignPointEntity();

		if (this.mSignResult.getSignAggConfigTOMap() == null){
			return null;
		}

		TreeSet<Integer> treeSet = new TreeSet<Integer>();

		Set<Integer> days = this.mSignResult.getSignAggConfigTOMap().keySet();
		treeSet.addAll(days);
		// All six arrays are parallel and indexed by the same slot number.
		signPointEntity.nodes = new int[3];
		signPointEntity.isClicked = new boolean[3];
		signPointEntity.isOpen = new boolean[3];
		signPointEntity.hintNames = new String[3];
		signPointEntity.giftNames = new String[3];
		signPointEntity.imgs = new String[3];

		// Rebuilt on each call so the slots line up with the nodes just computed.
		mSignAggReward = new SignResult.SignAggRewardTO[3];

		int i = 0;

		for(Integer d : treeSet){

			if (i >= 3){
				break;
			}

			SignResult.SignAggRewardTO signAwardRewardTO = this.mSignResult.getSignAggConfigTOMap().get(d);
			signPointEntity.nodes[i] = d;
			if (signAwardRewardTO != null) {

				mSignAggReward[i] = signAwardRewardTO;

				// Any nonzero status counts as already opened.
				if (signAwardRewardTO.rewardStatus == 0) {
					//可点击
					signPointEntity.isClicked[i] = true;
					//未开启
					signPointEntity.isOpen[i] = false;
				} else {
					//不可点击
					signPointEntity.isClicked[i] = false;
					//已开启
					signPointEntity.isOpen[i] = true;
				}

				// The day count is formatted into the cumulative-days string resource.
				signPointEntity.hintNames[i] = String.format(mContext.getString(R.string.dcn_sign_cumulative), d);

				signPointEntity.giftNames[i] = signAwardRewardTO.aggConfigTO.rewardName;

				signPointEntity.imgs[i] = signAwardRewardTO.aggConfigTO.rewardImg;


			}else{

				//不可点击
				signPointEntity.isClicked[i] = false;

				// For a day with no reward entry, isOpen stays false and the gift name and image
				// stay null.
				signPointEntity.hintNames[i] = String.format(mContext.getString(R.string.dcn_sign_cumulative), d);

			}

			i++;

		}

		// The scale ends at the third slot's day; with fewer than three configured days the
		// unfilled slots keep 0, so max is 0.
		signPointEntity.max = signPointEntity.nodes[2];
		signPointEntity.progress = this.mSignResult.getTimes();
		return signPointEntity;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Made visible only now, right before the scale starts from zero.
		mRoot.setVisibility(View.VISIBLE);
		inAnim();
	}

	private void startBoxDialog(){
		// Both branches show the same SignBoxDialog under tag "box_gift_1"; only the container
		// type and the child fragment manager differ.
		if(this.isSupportV4()){
			SupportV4DialogFragment iContainer = new SupportV4DialogFragment();
			SignBoxDialog signBoxDialog = new SignBoxDialog(iContainer,this.mUser,this.mSignResult);
			signBoxDialog.setFloatFragment(this.mFloatFragment);
			signBoxDialog.show(getSupportChildFragmentManager(),"box_gift_1");
		}else{
			AndroidAppDialogFragment iContainer = new AndroidAppDialogFragment();
			SignBoxDialog signBoxDialog = new SignBoxDialog(iContainer,this.mUser,this.mSignResult);
			signBoxDialog.setFloatFragment(this.mFloatFragment);
			signBoxDialog.show(getAppChildFragmentManager(),"box_gift_1");
		}
	}

	
	/**
	 * The progress widget stays hidden while the root scales from 0 to 1 on both axes over 300 ms,
	 * then draws its gifts and fades in over 800 ms.
	 */
	private void inAnim(){
		mProgress.setVisibility(View.INVISIBLE);
		ObjectAnimator aniX =ObjectAnimator.ofFloat(mRoot, "scaleX", 0,1);
		ObjectAnimator aniY =ObjectAnimator.ofFloat(mRoot, "scaleY", 0,1);
		
		AnimatorSet set = new AnimatorSet();
		set.play(aniX).with(aniY);

		set.setDuration(300);
		set.start();
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				mProgress.drawGift();
				mProgress.setVisibility(View.VISIBLE);
				mProgress.setAlpha(0);
				ObjectAnimator progressAlpha = ObjectAnimator.ofFloat(mProgress, "alpha", 0,1);
				progressAlpha.setDuration(800);
				progressAlpha.start();
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
	}
	
	/**
	 * Slides the root from its current window x to the screen width over 200 ms and dismisses when
	 * it ends; for x 40 on a 1080-pixel screen translationX runs 40 to 1080. Without a window
	 * manager nothing happens and the dialog stays open.
	 */
	private void outAnim(){
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            Point output = new Point();
            wm.getDefaultDisplay().getSize(output);
            int[] local = new int[2];
            mRoot.getLocationInWindow(local);
            ObjectAnimator translateX = ObjectAnimator.ofFloat(mRoot, "translationX", local[0], output.x);
            translateX.setDuration(200);
            translateX.start();

            translateX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}
                @Override
                public void onAnimationRepeat(Animator animation) {}
                @Override
                public void onAnimationEnd(Animator animation) {
                    dismiss();
                }
                @Override
                public void onAnimationCancel(Animator animation) {}
            });
        }
	}


	@Override
	public void setFloatFragment(FloatFragment floatFragment){
		this.mFloatFragment = floatFragment;
	}
	
	@Override
	public void onClick(View v) {
		// valueOf turns a null tag into "null", so untagged views match neither branch.
		String tag = String.valueOf(v.getTag());
		if (tag.equals("close")){
			outAnim();
		}else if(tag.equals("rule")){
			String uri= UriHelper.getNewSignDetailUri();
			// Opens the sign rules page through the FloatFragment, with empty strings for the
			// other two arguments.
			this.mFloatFragment.openWebView("", uri, "");
		}
	}
	
}
