/*
 * Fills a vertical list of welfare mission rows from a mission model and passes row taps to a
 * listener set by the host. setData hides the whole view when the model's mission count is zero.
 * Otherwise it sets the header texts and adds one WelFareMissionItem per mission, keeping each row
 * in items so setMissionGot can later update it by position. A tap on a type-1 mission first posts
 * a task-status request while the host fragment shows progress, and only a 200 reply passes the
 * tap on. Taps on other types go straight to the listener unless the type is 4, and each row's
 * claim button goes to missionItemGet with the same position.
 */
package com.dorrevik.widget.welfare;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.data.to.WelFareMissionModelTO;
import com.dorrevik.data.to.WelFareMissionStatusTO;
import com.dorrevik.data.to.WelFareMissionTO;
import com.dorrevik.fragment.BaseFragment;
import com.dorrevik.util.Util;

import java.util.ArrayList;
import java.util.List;

public class WelFareMissionView extends LinearLayout{
    private List<WelFareMissionItem>    items = new ArrayList<WelFareMissionItem>();
    private LinearLayout                mMissionContainer;
    private TextView                    mMissionMore;
    private TextView                    mMissionTitle;
    /**
     * Host fragment that shows and dismisses progress around the status request; it is set only by
     * the fragment constructor, so type-1 taps need the view built that way.
     */
    private BaseFragment                baseFragment;
    private MissionItemListener         itemListener;

    public WelFareMissionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this view as root attaches the layout's children directly to it, which is
        // what lets init find them with findViewById right after.
        LayoutInflater.from(context).inflate(R.layout.dcn_welfare_mission, this);
        init();
    }

    public WelFareMissionView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public WelFareMissionView(BaseFragment fragment, Context context){
        this(context, null);
        baseFragment = fragment;
    }

    private void init() {
        mMissionTitle = (TextView) findViewById(R.id.dcn_welfare_mission_title);
        mMissionMore = (TextView) findViewById(R.id.dcn_welfare_mission_more);
        mMissionContainer = (LinearLayout) findViewById(R.id.dcn_welfare_mission_container);
    }
    
    public void setData(WelFareMissionModelTO model){

        if (model.getMission_count() == 0) {// 0时隐藏该模块
            setVisibility(View.GONE);
            return;
        }

        mMissionTitle.setText(model.getTitle());
        // The mission count is formatted into a resource string that is then parsed as HTML, so
        // markup in that string is rendered rather than shown as text.
        mMissionMore.setText(Html.fromHtml(String.format(getResources().getString(R.string.dcn_welfare_mission_more), model.getMission_count())));

        for (int i = 0; i < model.getMission_list().size(); i++) {
            
            // Copying the position and mission into finals gives each row's listeners their own
            // values after the loop moves on.
            final int index = i;
            final WelFareMissionTO missionTO = model.getMission_list().get(i);
            
            WelFareMissionItem item = new WelFareMissionItem(getContext());
            item.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    UserTO userTO = Util.getUserTO(getContext());
                    // Only type-1 missions are checked with the server before the tap is passed
                    // on; the progress shown here is dismissed in both the success and the error
                    // callback.
                    if (missionTO.getType() == 1) {
                        baseFragment.showFloatProgress();
                        Uri uri = UriHelper.getTaskStatusUrl(getContext(), userTO.getMid(), userTO.getAccessToken(), missionTO.getId());
                        GsonRequest request = new GsonRequest<WelFareMissionStatusTO>(GsonRequest.Method.POST, uri.toString(),
                                new Response.Listener<WelFareMissionStatusTO>() {
                                    @Override
                                    public void onResponse(WelFareMissionStatusTO response) {
                                        baseFragment.dismissProgress();
                                        // The code is compared as a long; any code other than 200
                                        // shows a short notice instead of forwarding the tap.
                                        if (response.getCode() == 200L) {
                                            if (itemListener != null && missionTO.getType() != 4) {
                                                itemListener.missionItemClick(index);
                                            }
                                        } else {
                                            Toast.makeText(getContext(), "您已完成任务，奖励将在五分钟内完成发放！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();
                                        baseFragment.dismissProgress();
                                        Toast.makeText(getContext(), "查看任务信息失败，请检查网络！", Toast.LENGTH_SHORT).show();
                                    }
                                }, null, WelFareMissionStatusTO.class);
                        
                        RequestManager.startRequest(getContext(), request);
                    } else if (itemListener != null && missionTO.getType() != 4) {
                        itemListener.missionItemClick(index);
                    }
                }
            });
            item.setMissionGetListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (itemListener != null) {
                        itemListener.missionItemGet(index);
                    }
                }
            });
            item.setItemView(missionTO);
            // Only the last row drops its divider, so in a three-mission list row 2 has none and
            // rows 0 and 1 keep theirs.
            if (i == model.getMission_list().size() - 1) {
                item.setDividerGone();
            }
            // items keeps the same order as mission_list, so the index handed to the listener also
            // picks the matching row in setMissionGot.
            items.add(item);
            mMissionContainer.addView(item);
            
        }

    }
    
    /**
     * index must lie within items; a position received from a listener callback meets that rule.
     */
    public void setMissionGot(int index){
        items.get(index).setMissionGot();
    }
    
    /**
     * Only the "more" text is wired here; row taps and claims go through setMissionListener
     * instead.
     */
    public void setListener(OnClickListener listener){
        mMissionMore.setOnClickListener(listener);
    }
    
    public void setMissionListener(MissionItemListener listener){
        itemListener = listener;
    }
    
    /**
     * Both callbacks receive the row's position in the model's mission list.
     */
    public interface MissionItemListener{
        void missionItemClick(int index);
        void missionItemGet(int index);
    }
}
