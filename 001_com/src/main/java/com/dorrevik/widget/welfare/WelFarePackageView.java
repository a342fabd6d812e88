/*
 * Shows a welfare gift-package card with at most the first two packages of a WelFareGiftModelTO
 * and lets the user grab, reserve, copy or 去淘 each one. loadData sets visibility from the list and
 * the to_kf flag, fills each row from its item type in bindViewContent, and attaches one
 * PackageClickListener per row. A click copies a code, opens the game center gift detail, or calls
 * grabPackage. A success response from that POST updates the item type through changeType, shows a
 * result dialog and rewrites the row through refreshContent. The activity, fragment and current
 * dialog are kept in fields so the asynchronous callbacks and dialog buttons can reach them, so
 * loadData must run before any row can be clicked.
 */
package com.dorrevik.widget.welfare;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.PackageTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.WelFareGiftModelTO;
import com.dorrevik.data.to.WelFareGiftTO;
import com.dorrevik.dialog.WelfareCommonDialog;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.impl.PluginContextWrapper;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.GiftProgressBar;

import java.math.BigDecimal;

public class WelFarePackageView extends LinearLayout {

    /**
     * Index 1 fields belong to the top row (position 0) and index 2 fields to the bottom row
     * (position 1); every per-row method picks between these two sets.
     */
    private TextView mPackageTitle,mPackageMore,mPackageTitle1,mPackageTitle2,mPackageSubtitle1,mPackageSubtitle2,mPackageLeftTitle1,mPackageLeftTitle2
            ,mPackageContent1,mPackageContent2,mPackageUse1,mPackageUse2,mPackageFun1,mPackageFun2,mPackageCustomer;
    private LinearLayout mPackageLinearLayout1,mPackageLinearLayout2,mPackageLinearLeftView1,mPackageLinearLeftView2,mGiftContainer;
    private GiftProgressBar mPackageProgressBar1,mPackageProgressBar2;
    /**
     * Plugin-wrapped context used for inflation, string resources, toasts and network requests,
     * instead of the context passed in.
     */
    private Context mContext;
    private FloatFragment mFloatFragment;
    /**
     * Image shown instead of the rows when to_kf is 1 and the package list is empty.
     */
    private  ImageView mNoGift;
    /**
     * Read once in the constructor; supplies the access token for package requests and the mid for
     * the game center jump.
     */
    private UserTO userTO;
    /**
     * Set in loadData only when the list has entries; showPackageDialog reads it to check
     * isFinishing and to host the dialog.
     */
    private Activity mActivity;
    /**
     * Most recently shown result dialog, shared by CopyListener and the bind button so a click can
     * dismiss it.
     */
    private Dialog dialog;

    public WelFarePackageView(Context context) {
        // Passes a null AttributeSet and continues the chain into the three-argument constructor.
        this(context,null);
    }

    public WelFarePackageView(Context context, AttributeSet attrs) {
        // A defStyleAttr of -1 is handed to the LinearLayout superclass unchanged.
        this(context, attrs, -1);
    }

    public WelFarePackageView(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view's own context is wrapped before inflating, so the layout and resources are
        // resolved through the PluginContextWrapper.
        mContext = new PluginContextWrapper(context);
        // Inflates with this view as the root, so the layout's children become children of this
        // LinearLayout; init has to run afterwards because findViewById only finds them once they
        // are attached.
        LayoutInflater.from(mContext).inflate(R.layout.dcn_welfare_package,this);
        userTO = Util.getUserTO(mContext);
        init();
    }

    /**
     * Caches every child view once so later binding and refresh calls do not repeat the lookups;
     * each cast assumes the layout declares that id with the matching widget type.
     */
    private void init(){
        mPackageTitle = (TextView)findViewById(R.id.dcn_welfare_package_title);
        mPackageMore = (TextView)findViewById(R.id.dcn_welfare_package_more);

        mPackageTitle1 = (TextView)findViewById(R.id.dcn_welfare_package_title1);
        mPackageTitle2 = (TextView)findViewById(R.id.dcn_welfare_package_title2);
        mPackageSubtitle1 = (TextView)findViewById(R.id.dcn_welfare_package_subtitle1);
        mPackageSubtitle2 = (TextView)findViewById(R.id.dcn_welfare_package_subtitle2);
        mPackageLinearLayout1 = (LinearLayout)findViewById(R.id.dcn_welfare_package_view1);
        mPackageLinearLayout2 = (LinearLayout)findViewById(R.id.dcn_welfare_package_view2);

        mPackageLinearLeftView1 = (LinearLayout)findViewById(R.id.dcn_welfare_package_left_view1);
        mPackageLinearLeftView2 = (LinearLayout)findViewById(R.id.dcn_welfare_package_left_view2);
        mPackageLeftTitle1 = (TextView)findViewById(R.id.dcn_welfare_package_left_title1);
        mPackageLeftTitle2 = (TextView)findViewById(R.id.dcn_welfare_package_left_title2);
        mPackageProgressBar1 = (GiftProgressBar)findViewById(R.id.dcn_welfare_package_left_progress1);
        mPackageProgressBar2 = (GiftProgressBar)findViewById(R.id.dcn_welfare_package_left_progress2);

        mPackageContent1 = (TextView)findViewById(R.id.dcn_welfare_package_content1);
        mPackageContent2 = (TextView)findViewById(R.id.dcn_welfare_package_content2);
        mPackageUse1 = (TextView)findViewById(R.id.dcn_welfare_package_use1);
        mPackageUse2 = (TextView)findViewById(R.id.dcn_welfare_package_use2);
        mPackageFun1 = (TextView)findViewById(R.id.dcn_welfare_package_fun1);
        mPackageFun2 = (TextView)findViewById(R.id.dcn_welfare_package_fun2);

        mPackageCustomer = (TextView)findViewById(R.id.dcn_welfare_package_customer);
        mNoGift = (ImageView)findViewById(R.id.dcn_welfare_package_no_gift);
        mGiftContainer = (LinearLayout)findViewById(R.id.dcn_welfare_package_container);
    }

    /**
     * Expects a non-null model. With to_kf == 1, an empty or null list keeps the card and the
     * customer entry visible and shows the no-gift image. With any other to_kf value, an empty
     * list hides the whole card. Both empty cases return before the activity and fragment are
     * stored.
     */
    public void loadData(Activity activity,FloatFragment fragment,WelFareGiftModelTO gifTO){

        if(gifTO.getTo_kf() == 1){
            mPackageCustomer.setVisibility(View.VISIBLE);
            if(gifTO.getPackage_list() == null || gifTO.getPackage_list().size() == 0){
                mNoGift.setVisibility(View.VISIBLE);
                mPackageMore.setVisibility(View.GONE);
                mGiftContainer.setVisibility(View.GONE);
                return;
            }else{
                mNoGift.setVisibility(View.GONE);
                mGiftContainer.setVisibility(View.VISIBLE);
            }
        }else{
            mPackageCustomer.setVisibility(View.GONE);
            if(gifTO.getPackage_list() == null || gifTO.getPackage_list().size() == 0){
                this.setVisibility(View.GONE);
                return;
            }else{
                mNoGift.setVisibility(View.GONE);
                mGiftContainer.setVisibility(View.VISIBLE);
            }
        }
        // Stored here so the asynchronous response handler and the dialog buttons created later
        // can use them.
        mActivity = activity;
        mFloatFragment = fragment;
        setListener(gifTO);  //添加单击静听器
        mPackageTitle.setText(gifTO.getTitle());
        // The total is inserted into the string resource as a string, and the result is parsed as
        // HTML so markup in the resource is rendered.
        String moreStr = String.format(mContext.getResources().getString(R.string.dcn_welfare_package_more),gifTO.getTotal());
        mPackageMore.setText(Html.fromHtml(moreStr));
        // getTotal is parsed as an integer here; with a total of 2 or less, both packages already
        // fit in the two rows, so the "more" link is hidden.
        if(Integer.valueOf(gifTO.getTotal())<=2){
            mPackageMore.setVisibility(View.GONE);
        }

        // Only the first two list entries are bound. A list with a single entry hides the second
        // row instead of binding it.
        bindViewContent(gifTO.getPackage_list().get(0),
                mPackageTitle1,mPackageContent1,mPackageUse1,mPackageSubtitle1,mPackageLinearLayout1,mPackageLinearLeftView1,mPackageLeftTitle1,mPackageProgressBar1,mPackageFun1);
        if(gifTO.getPackage_list().size()==1){
            mPackageLinearLayout2.setVisibility(View.GONE);
        }else {
            bindViewContent(gifTO.getPackage_list().get(1),
                    mPackageTitle2, mPackageContent2, mPackageUse2, mPackageSubtitle2, mPackageLinearLayout2, mPackageLinearLeftView2, mPackageLeftTitle2, mPackageProgressBar2,mPackageFun2);
        }

    }

    /**
     * Public overload that routes the customer entry, the "more" link and both whole rows to one
     * listener supplied by the caller. It is separate from the private overload, which wires only
     * the per-row action buttons.
     */
    public void setListener(OnClickListener listener) {
        mPackageCustomer.setOnClickListener(listener);
        mPackageMore.setOnClickListener(listener);
        mPackageLinearLayout1.setOnClickListener(listener);
        mPackageLinearLayout2.setOnClickListener(listener);
    }

    /**
     * 领取或预订之后，页面内容改变
     * @param packageTO
     * @param postion
     * @param changeType
     */
    private void refreshContent(PackageTO packageTO,int postion,int changeType){
        switch (changeType) {
            case 1:
                //领取礼包
                if (postion == 0) {
                    mPackageSubtitle1.setVisibility(View.VISIBLE);
                    // After a grab, the description and the remaining-percentage block are hidden
                    // so the row matches how bindViewContent draws a type 4 item.
                    mPackageContent1.setVisibility(View.GONE);
                    mPackageLinearLeftView1.setVisibility(View.GONE);
                    //设置类型
                    mPackageSubtitle1.setText(String.format(mContext.getResources().getString(R.string.dcn_welfare_package_code),packageTO.getCode()));
                    mPackageFun1.setText(mContext.getResources().getString(R.string.dcn_welfare_package_btn_copy));
                    setBackground(mPackageFun1, "#59A01D");
                    if (!TextUtils.isEmpty(packageTO.getUse_str())) {//使用方法
                        mPackageUse1.setVisibility(View.VISIBLE);
                        mPackageUse1.setText("使用方法：" +packageTO.getUse_str());
                    }
                }
                if (postion == 1) {
                    mPackageSubtitle2.setVisibility(View.VISIBLE);
                    mPackageContent2.setVisibility(View.GONE);
                    mPackageLinearLeftView2.setVisibility(View.GONE);
                    //设置类型
                    mPackageSubtitle2.setText(String.format(mContext.getResources().getString(R.string.dcn_welfare_package_code),packageTO.getCode()));
                    mPackageFun2.setText(mContext.getResources().getString(R.string.dcn_welfare_package_btn_copy));
                    setBackground(mPackageFun2, "#59A01D");
                    if (!TextUtils.isEmpty(packageTO.getUse_str())) {//使用方法
                        mPackageUse2.setVisibility(View.VISIBLE);
                        mPackageUse2.setText("使用方法：" +packageTO.getUse_str());
                    }
                }
                break;
            case 2:
                //预订礼包
                if (postion == 0) {
                    //设置类型
                    mPackageSubtitle1.setText(String.format(mContext.getResources().getString(R.string.dcn_welfare_package_order),packageTO.getReserve_count()));
                    mPackageFun1.setText(mContext.getResources().getString(R.string.dcn_welfare_package_btn_ordered));
                    setBackground(mPackageFun1, "#A7A8A9");
                }
                if (postion == 1) {
                    //设置类型
                    mPackageSubtitle2.setText(String.format(mContext.getResources().getString(R.string.dcn_welfare_package_order),packageTO.getReserve_count()));
                    mPackageFun2.setText(mContext.getResources().getString(R.string.dcn_welfare_package_btn_ordered));
                    setBackground(mPackageFun2, "#A7A8A9");
                }
                break;
            case 3:
                //淘号
                if (postion == 0) {
                    //设置类型
                    mPackageSubtitle1.setText(String.format(mContext.getResources().getString(R.string.dcn_welfare_package_tao),packageTO.getUsed_count()));
                }
                if (postion == 1) {
                    //设置类型
                    mPackageSubtitle2.setText(String.format(mContext.getResources().getString(R.string.dcn_welfare_package_tao),packageTO.getUsed_count()));
                }
                break;
        }
    }

    /**
     * 绑定礼包条目内容
     * @param item
     */
    private void bindViewContent(WelFareGiftTO item,TextView title,TextView content,TextView contentUse,TextView subTitle,LinearLayout linearLayout,
                                 LinearLayout leftProgress,TextView leftTitle,GiftProgressBar progressBar,TextView funBtn){
        title.setText(item.getName());
        content.setText(Html.fromHtml(item.getContent()));

        switch (item.getType()) {
            case 1:
                //抢号
                subTitle.setVisibility(View.GONE);
                leftProgress.setVisibility(View.VISIBLE);
                // Remaining share rounded to two decimals with HALF_UP, e.g. surplus 37 of total
                // 120 gives 0.30833, stored as 0.31 and then shown as 31.
                double percent = div(2,item.getSurplus_count(), item.getTotal_count());
                // The scaled value is rounded to the nearest whole percent.
                int percentInt = (int) Math.round(percent * 100);
                //设置进度条状态
                String leftTitleLeft = String.format(mContext.getResources().getString(R.string.dcn_welfare_package_left),percentInt);
                leftTitle.setText(leftTitleLeft + "%");
                // The same whole-number percentage drives both the label and the progress bar, so
                // they always agree.
                progressBar.setValue(percentInt);
                //文字
                funBtn.setText(mContext.getResources().getString(R.string.dcn_welfare_get));
                setBackground(funBtn, "#F76A09");
                break;
            case 2:
                //预订礼包
                subTitle.setVisibility(View.VISIBLE);
                leftProgress.setVisibility(View.GONE);
                subTitle.setTextColor(Color.parseColor("#E50006"));
                subTitle.setText(String.format(mContext.getResources().getString(R.string.dcn_welfare_package_order),item.getReserve_count()));
                //文字
                funBtn.setText(mContext.getResources().getString(R.string.dcn_welfare_package_btn_order));
                setBackground(funBtn, "#F00075");
                break;
            case 3:
                //已预定
                subTitle.setVisibility(View.VISIBLE);
                leftProgress.setVisibility(View.GONE);
                subTitle.setTextColor(Color.parseColor("#E50006"));
                //设置类型
                subTitle.setText(String.format(mContext.getResources().getString(R.string.dcn_welfare_package_order),item.getReserve_count()));
                funBtn.setText(mContext.getResources().getString(R.string.dcn_welfare_package_btn_ordered));
                setBackground(funBtn, "#A7A8A9");
                break;
            case 4:
                //复制
                subTitle.setVisibility(View.VISIBLE);
                // A copy row shows its code in the subtitle instead of the description, which is
                // why the content view is hidden only in this case.
                content.setVisibility(View.GONE);
                leftProgress.setVisibility(View.GONE);
                //设置类型
                subTitle.setText(String.format(mContext.getResources().getString(R.string.dcn_welfare_package_code),item.getCode()));
                funBtn.setText(mContext.getResources().getString(R.string.dcn_welfare_package_btn_copy));
                setBackground(funBtn, "#59A01D");
                // The use line stays in its previous visibility when use_str is empty, so it only
                // appears once there is text for it.
                if (!TextUtils.isEmpty(item.getUse_str())) {//使用方法
                    contentUse.setVisibility(View.VISIBLE);
                    contentUse.setText("使用方法：" + item.getUse_str());
                }
                break;
            case 5:
                //去淘
                subTitle.setVisibility(View.VISIBLE);
                leftProgress.setVisibility(View.GONE);
                subTitle.setTextColor(Color.parseColor("#E50006"));
                //设置类型
                subTitle.setText(String.format(mContext.getResources().getString(R.string.dcn_welfare_package_tao),item.getUsed_count()));
                funBtn.setText(mContext.getResources().getString(R.string.dcn_welfare_package_btn_tao));
                setBackground(funBtn, "#118FFC");
                break;
            case 6:
                //淘号进行中
                subTitle.setVisibility(View.VISIBLE);
                leftProgress.setVisibility(View.GONE);
                // Grey subtitle and button mark the row as in progress; PackageClickListener has
                // no branch for type 6, so the button does nothing when clicked.
                subTitle.setTextColor(Color.parseColor("#A7A8A9"));
                //设置类型
                subTitle.setText(mContext.getResources().getString(R.string.dcn_welfare_package_btn_going_tao_content));
                setBackground(funBtn, "#A7A8A9");
                funBtn.setText(mContext.getResources().getString(R.string.dcn_welfare_package_btn_going_tao));
                break;
        }
  }

    /**
     * 动态改变按钮背景色
     * @param textView
     * @param dongtai
     */
    private void setBackground(TextView textView,String dongtai){
        // mutate gives this view its own copy of the drawable state, so recoloring one button does
        // not recolor other views that share the same background resource.
        GradientDrawable myGrad = (GradientDrawable) textView.getBackground().mutate();
        myGrad.setColor(Color.parseColor(dongtai));
        textView.setBackgroundDrawable(myGrad);
    }

    /**
     * 单击静听器
     * @param giftTO
     */
    private void setListener(WelFareGiftModelTO giftTO){
        boolean validate = (null != giftTO);
        validate &= (null != giftTO.getPackage_list());
        if(validate && giftTO.getPackage_list().size()>0){
            if(giftTO.getPackage_list().size()==1){
                mPackageFun1.setOnClickListener(new PackageClickListener(giftTO.getPackage_list().get(0), 0));
            }
            if(giftTO.getPackage_list().size()==2){
                mPackageFun1.setOnClickListener(new PackageClickListener(giftTO.getPackage_list().get(0), 0));
                mPackageFun2.setOnClickListener(new PackageClickListener(giftTO.getPackage_list().get(1), 1));
            }
        }
    }


    /**
     * Dispatches on the item's current type when the button is pressed. grabPackage changes that
     * type on success, so a later click on the same button takes the new branch, for example copy
     * after a successful grab.
     */
    private class PackageClickListener implements OnClickListener{
        WelFareGiftTO welFareGiftTO;
        /**
         * Passed on to grabPackage and then to refreshContent to select the row to update.
         */
        int position;// 0:上面;1:下面

        PackageClickListener(WelFareGiftTO welFareGiftTO,int postion){
            this.welFareGiftTO = welFareGiftTO;
            this.position = postion;
        }

        @Override
        public void onClick(View v) {
            switch (welFareGiftTO.getType()) {
                case 1://抢号
                    int saleChannel = welFareGiftTO.getSaleChannelType();//礼包配置信息
                    // 0x18 tests the bits worth 8 and 16, and 0x80 the bit worth 128. For example,
                    // saleChannel 0x08 opens the game center detail, while 0x88 or 0x00 requests
                    // the grab here.
                    boolean isNeedJumpToBBS = ((saleChannel & 0x18) != 0) && ((saleChannel & 0x80) == 0);//符合渠道标记时跳到游戏中心礼包详情
                    if(!isNeedJumpToBBS) {
                        // Arguments are grabPackage's operType codes: 1 grab, 2 reserve, 3 去淘.
                        // These are not the item type values used in the switch.
                        grabPackage(welFareGiftTO, 1, position);
                    }else{
                            SchemeUtil.openGameCenterGiftDetail(mContext, welFareGiftTO.getId() + "", userTO.getMid() + "");
                    }
                    break;
                case 2://预定
                    grabPackage(welFareGiftTO, 2,position);
                    break;
                case 4://复制
                    // Copies the code already held by the item, without a server request, and
                    // confirms with a toast.
                    Util.copyToClipboard(mContext, welFareGiftTO.getCode());
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.dcn_welfare_package_copy_success), Toast.LENGTH_LONG)
                            .show();
                    break;
                case 5://去淘
                    grabPackage(welFareGiftTO, 3,position);
                    break;
            }
        }
    }


    /**
     * 礼包接口操作
     *
     * @param welFareGiftTO
     * @param operType
     * @param position
     */
    private void grabPackage(final WelFareGiftTO welFareGiftTO,final int operType,final int position) {

        Uri uriGrab = UriHelper.getOperPackage(mContext, welFareGiftTO.getId(), userTO.getAccessToken(), operType);
        GsonRequest<PackageTO> request = new GsonRequest<PackageTO>(GsonRequest.Method.POST, uriGrab.toString(), new Response.Listener<PackageTO>() {
            @Override
            public void onResponse(PackageTO packageTO) {
                // 6075 is handled before the other codes and opens the bind-phone dialog (case 4)
                // without changing the item.
                if(packageTO.getMsgCode()==6075L){
                    //需要先进行绑定
                    showPackageDialog(4, packageTO, welFareGiftTO.getContent());
                }else if (!TextUtils.isEmpty(packageTO.getMsgDesc()) && ( packageTO.getMsgCode()==6073L || packageTO.getMsgCode()==6074L)) {
                    Toast.makeText(mContext, packageTO.getMsgDesc(), Toast.LENGTH_LONG)
                            .show();
                } else {
                    // 2000 is the only code treated as success. The type is changed first, so the
                    // row's listener already sees the new state, then the result dialog is shown
                    // and the row is redrawn.
                    if (packageTO.getMsgCode() == 2000L) {
                        changeType(welFareGiftTO, operType);// 改变领取状态
                        showPackageDialog(operType, packageTO, welFareGiftTO.getContent());
                        refreshContent(packageTO, position, operType);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.dcn_welfare_package_error), Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Network or parse failures show the same generic error toast as an unrecognized
            // response code.
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.dcn_welfare_package_error),Toast.LENGTH_LONG)
                        .show();
            }
        }, null, PackageTO.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * 改变领取状态
     *
     * @param welFareGiftTO
     * @param operType
     */
    private void changeType(WelFareGiftTO welFareGiftTO, int operType) {

        if (operType == 1) {// 抢号
            welFareGiftTO.setType(4);
        }
        if (operType == 2) {// 预订
            welFareGiftTO.setType(3);
        }
        if (operType == 5) {
            welFareGiftTO.setType(6);
        }
    }

    /**
     * 显示领取礼包
     *
     * @param operType
     * @param packageTO
     */
    private void showPackageDialog(int operType, PackageTO packageTO,String content) {

        // Returns without showing anything when the hosting activity is finishing, since a dialog
        // cannot be attached to it.
        if(mActivity.isFinishing()){
            return;
        }

        // Inflated with a null root because the view is handed to WelfareCommonDialog rather than
        // added to this card.
        View dialoglayout = LayoutInflater.from(mContext).inflate(R.layout.dcn_dialog_package_dialog, null);
        View grabView = dialoglayout.findViewById(R.id.dcn_welfare_package_grab_view);
        View bindView = dialoglayout.findViewById(R.id.dcn_welfare_package_bind_view);
        View orderView = dialoglayout.findViewById(R.id.dcn_welfare_package_order_view);
        View taoView = dialoglayout.findViewById(R.id.dcn_welfare_package_tao_view);
        switch (operType) {
            case 1:
                //抢号成功的弹出框
                grabView.setVisibility(View.VISIBLE);
                TextView title = (TextView) dialoglayout.findViewById(R.id.dcn_title);
                TextView grab_info = (TextView) dialoglayout.findViewById(R.id.dcn_welfare_package_dialog_info);
                TextView grab_number = (TextView) dialoglayout.findViewById(R.id.dcn_welfare_package_dialog_grab_number);
                TextView grab_use = (TextView) dialoglayout.findViewById(R.id.dcn_welfare_package_dialog_use);
                TextView grab_content = (TextView) dialoglayout.findViewById(R.id.dcn_welfare_package_dialog_content);
                Button grab_button = (Button) dialoglayout.findViewById(R.id.dcn_welfare_package_dialog_grab_copy);
                title.setText("抢号成功");
                String result = mContext.getString(R.string.dcn_welfare_package_grab_success_content);
                grab_info.setText(Html.fromHtml(result));
                grab_number.setText(packageTO.getCode());
                String useStr = "<font color=\"#FF731E\">使用方法：</font>" + packageTO.getUse_str();
                grab_use.setText(Html.fromHtml(useStr));
                String contentStr = "<font color=\"#FF731E\">礼包内容：</font>" + content;
                grab_content.setText(Html.fromHtml(contentStr));
                // The copy button takes the code as it is displayed, trimmed, so surrounding
                // whitespace from the server is not copied.
                grab_button.setOnClickListener(new CopyListener(grab_number.getText().toString().trim()));
                break;
            case 2:
                //预订成功的弹出框
                orderView.setVisibility(View.VISIBLE);
                TextView titleOrder = (TextView) dialoglayout.findViewById(R.id.dcn_title);
                titleOrder.setText("预订成功");
                break;
            case 3:
                //淘号成功的弹出框
                taoView.setVisibility(View.VISIBLE);
                TextView titleTao = (TextView) dialoglayout.findViewById(R.id.dcn_title);
                TextView taoInfo = (TextView) dialoglayout.findViewById(R.id.dcn_welfare_package_dialog_tao_info);
                TextView taoUse = (TextView) dialoglayout.findViewById(R.id.dcn_welfare_package_dialog_tao_use);
                titleTao.setText("淘号成功");
                String contentInfo = mContext.getString(R.string.dcn_welfare_package_tao_success_content);
                taoInfo.setText(Html.fromHtml(contentInfo));
                String useTaoStr = "<font color=\"#FF731E\">使用方法：</font>" + packageTO.getUse_str();
                taoUse.setText(Html.fromHtml(useTaoStr));

                TextView codeOne = (TextView) dialoglayout.findViewById(R.id.dcn_welfare_package_code1);
                TextView buttonOne = (TextView) dialoglayout.findViewById(R.id.dcn_welfare_package_copy_1);
                TextView codeTwo = (TextView) dialoglayout.findViewById(R.id.dcn_welfare_package_code2);
                TextView buttonTwo = (TextView) dialoglayout.findViewById(R.id.dcn_welfare_package_copy_2);
                TextView codeThree = (TextView) dialoglayout.findViewById(R.id.dcn_welfare_package_code3);
                TextView buttonThree = (TextView) dialoglayout.findViewById(R.id.dcn_welfare_package_copy_3);

                // The 去淘 result carries three codes, each paired with its own copy button.
                codeOne.setText(packageTO.getCode1());
                codeTwo.setText(packageTO.getCode2());
                codeThree.setText(packageTO.getCode3());

                buttonOne.setOnClickListener(new CopyListener(codeOne.getText().toString()));
                buttonTwo.setOnClickListener(new CopyListener(codeTwo.getText().toString()));
                buttonThree.setOnClickListener(new CopyListener(codeThree.getText().toString()));
                break;
            case 4:
                //绑定手机
                bindView.setVisibility(View.VISIBLE);
                TextView titlePhone = (TextView) dialoglayout.findViewById(R.id.dcn_title);
                titlePhone.setText("绑定手机");
                Button binding = (Button) dialoglayout.findViewById(R.id.dcn_welfare_package_dialog_binding);
                binding.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog field is read when the button is pressed, by which time the
                        // assignment at the end of this method has run, so it refers to this
                        // dialog.
                        if (mFloatFragment != null) {
                            dialog.dismiss();
                            mFloatFragment.openWebView("", UriHelper.getBindPhoneUrl(), "");
                        }
                    }
                });
                break;
        }
        // The dialog is created only after every branch has configured its section, and is kept in
        // the field for the copy and bind buttons to dismiss.
        dialog = WelfareCommonDialog.showDialog(mActivity, dialoglayout, true);
    }

    /**
     * Copies a fixed string, shows a success toast, and then closes the result dialog if it is
     * still showing.
     */
    private class CopyListener implements OnClickListener {
        String content;

        CopyListener(String content){
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            copyToClipboard(content);
            // The toast is shown even when copying fails, because copyToClipboard catches the
            // failure instead of passing it on.
            Toast.makeText(mContext, getContext().getString(R.string.dcn_welfare_package_copy_success), Toast.LENGTH_LONG).show();
            if (dialog !=null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Uses the application context's clipboard service. Any exception is printed and
         * swallowed, so a failed copy never reaches the click handler.
         */
        public void copyToClipboard(String content) {
            try {
                ClipboardManager manager = (ClipboardManager) mContext.getApplicationContext().getSystemService(
                        Context.CLIPBOARD_SERVICE);
                manager.setText(content);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 提供(相对)精确的除法运算。当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
     *
     * @param value 被除数
     * @param divValue 除数
     * @param scale
     *            表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     * @throws IllegalArgumentException
     */
    public static Double div(int scale, Object value, Object... divValue) {

        // A scale of zero is allowed and rounds each quotient to a whole number.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        if (value == null) {
            return null;
        }

        // Each argument is converted through its toString, so it must be text that BigDecimal
        // accepts, such as an Integer or a decimal string.
        BigDecimal defValue = new BigDecimal(value.toString());

        for (Object o : divValue) {

            if (o == null) {
                continue;
            }

            // BigDecimal.divide throws ArithmeticException for a zero divisor, so a total count of
            // 0 passed from bindViewContent ends in that exception.
            BigDecimal divisor = new BigDecimal(o.toString());
            defValue = defValue.divide(divisor, scale, BigDecimal.ROUND_HALF_UP); // 除

        }

        // The exact rounded quotient becomes a double only at the end, so rounding happens in
        // decimal and not in binary floating point.
        return defValue.doubleValue();
    }
}
