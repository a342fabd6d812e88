/*
 * Shows the member-center items as a RecyclerView list, each row with a description, an image and
 * a completion badge that is visible only for completed items. The adapter itself is the click
 * listener for the row images, instead of one listener per row. Binding stores the row position in
 * the image's tag, and onClick reads it back to look up the item and pass its type to the
 * registered MemberCenterItemClickListener. The list is shared with the caller by reference, so
 * getItemCount and binding read whichever list was last supplied.
 */
package com.dorrevik.fragment.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.data.to.MemberCenterItemTO;

import java.util.List;

public class MemberCenterRecyclerAdapter extends RecyclerView.Adapter<MemberCenterRecyclerAdapter.MemberCenterViewHolder> implements View.OnClickListener {

    /**
     * Held by reference, not copied; it must be non-null before the RecyclerView asks for a count
     * or binds a row.
     */
    private List<MemberCenterItemTO> mDatas;
    private LayoutInflater inflater;
    private MemberCenterItemClickListener itemClickListener;

    public MemberCenterRecyclerAdapter(Context context, List<MemberCenterItemTO> data) {
        mDatas = data;
        this.inflater = LayoutInflater.from(context);
    }

    public interface MemberCenterItemClickListener {
        void itemClick(int type);
    }

    public void setMemberCenterItemClickListener(MemberCenterItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Only swaps the reference; this method sends no change notification to the RecyclerView.
     */
    public void setData(List<MemberCenterItemTO> data) {
        mDatas = data;
    }

    @Override
    public MemberCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.dcn_member_center_item, parent, false);
        return new MemberCenterViewHolder(v);

    }


    @Override
    public void onBindViewHolder(MemberCenterViewHolder holder, int position) {
        MemberCenterItemTO to = mDatas.get(position);
        holder.itemDesc.setText(to.getDesc());
        if (to.isComplete()) {
            holder.itemComplete.setVisibility(View.VISIBLE);
            holder.itemComplete.setImageResource(R.drawable.dcn_membercenter_complete);
        } else {
            holder.itemComplete.setVisibility(View.GONE);
        }
        holder.itemImg.setImageResource(to.getDrawableRes());
        // The tag carries the bound position to onClick; rebinding a recycled holder overwrites
        // it, so the tag follows whichever row the holder currently shows.
        holder.itemImg.setTag(position);
        holder.itemImg.setOnClickListener(this);


    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onClick(View view) {
        Integer position = (Integer) view.getTag();
        int viewId = view.getId();
        // The id check limits handling to the row image, the only view this adapter registers
        // itself on.
        if(viewId == R.id.dcn_membercenter_item_img) {
            if(itemClickListener != null) {
                itemClickListener.itemClick(mDatas.get(position).getType());
            }
        }
    }

    public class MemberCenterViewHolder extends RecyclerView.ViewHolder {

        private ImageView itemImg;
        private ImageView itemComplete;
        private TextView itemDesc;
        
        private MemberCenterViewHolder(View itemView) {
            super(itemView);
            itemImg = (ImageView)itemView.findViewById(R.id.dcn_membercenter_item_img);
            itemComplete = (ImageView)itemView.findViewById(R.id.dcn_membercenter_complete);
            itemDesc = (TextView)itemView.findViewById(R.id.dcn_membercenter_item_desc);
        }
    }

}
