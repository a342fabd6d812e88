/*
 * Shows the payment cards in a dialog with an add-card footer and reports the user's choice
 * through CardCallback. onCreate sizes the window, then builds the list, the adapter with its
 * footer, and the click handlers, in that order. Tapping a row reports a card that is not already
 * checked, and tapping the footer asks for a new card. The adapter's action callback sends a
 * remove request, and onResult picks which card to report next, then closes the dialog.
 */
package pay.winner.cn.paylibrary.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pay.winner.cn.paylibrary.adapter.CardAdapter;
import pay.winner.cn.paylibrary.ui.PayLoadingDialog;
import pay.winner.cn.paylibrary.bean.PaymentItem;
import pay.winner.cn.paylibrary.api.RequestSender;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.ScreenUtil;

public class CardListDialog extends PayLoadingDialog {
    private ListView listView;
    private List<PaymentItem> cards;
    private CardAdapter adapter;
    private View addCardView = null;
    private CardCallback callback;
    private int selectedIndex =0;

    public CardListDialog(Context context,List<PaymentItem> cards,final CardCallback callback) {
        super(context,MResource.getIdByName(context, "style", "payTranscuteStyle"));
        this.cards = new ArrayList<PaymentItem>();
        // The cards are copied into a list owned by this dialog, so the adapter and the index
        // lookups below use that copy.
        this.cards.addAll(cards);
        this.callback=callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "pay_dialog_card_layout"));
        // Landscape fills the window and portrait anchors it to the bottom at full width; any
        // other orientation keeps the size the style and layout give.
        int screenOrientation=getContext().getResources().getConfiguration().orientation;
        if(screenOrientation==Configuration.ORIENTATION_LANDSCAPE){
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }else if(screenOrientation==Configuration.ORIENTATION_PORTRAIT){
            WindowManager.LayoutParams lp=getWindow().getAttributes();
            lp.gravity= Gravity.BOTTOM;
            // Integer division runs before the multiply, so a 1920 pixel screen gives 1920/4*3 =
            // 1440, and 1922 gives 480*3 = 1440 too.
            lp.height=ScreenUtil.getScreenHeight(getContext())/4*3;
            lp.width=ScreenUtil.getScreenWidth(getContext());
            getWindow().setAttributes(lp);
        }
        // initAdapter must run before bindListeners, because it inflates addCardView, which
        // bindListeners dereferences.
        initLoadingViews();
        initListView();
        initAdapter();
        bindListeners();
    }

    private void initListView()
    {
        this.listView = ((ListView)findViewById(MResource.getIdByName(getContext(), "id", "payCardRV")));
    }

    private void bindListeners()
    {
        findViewById(MResource.getIdByName(getContext(),"id","payCardBack")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
        this.addCardView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                callback.onAddCard();
                dismiss();
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions at or beyond cards.size(), such as the footer row, never reach
                // cards.get. A card that is already checked is not reported again, but the dialog
                // closes either way.
                if (position < cards.size())
                {
                    //如果没有被选中
                    if(!cards.get(position).isChecked())callback.onCardChosen(cards.get(position).getLabel(),position);
                }
                dismiss();
            }
        });
    }

    private void initAdapter()
    {
        this.addCardView = LayoutInflater.from(getContext()).inflate(MResource.getIdByName(getContext(), "layout", "pay_dialog_add_card"), null);
        adapter = new CardAdapter(getContext(), cards, new CardActionListener()
        {
            @Override
            public void onActionAt(int position)
            {
                // Remembers the row whose removal is in flight, so onResult can skip that card
                // when it looks for another checked one.
                selectedIndex=position;
                removeCard(cards.get(position).getCardId());
            }
        });
        // The footer is added before setAdapter, which older ListView versions require.
        this.listView.addFooterView(this.addCardView);
        this.listView.setAdapter(this.adapter);
    }

    //删除绑定的卡 16
    private void removeCard(String cardId)
    {
        try
        {
            JSONObject data = new JSONObject();
            data.put("cid", cardId);
            // Request code 16 is the value onResult filters on. Any exception while building or
            // sending the request is printed, and the dialog stays open.
            RequestSender.sendRequest(16, getContext(), "remove", data, createResponseListener(true, true));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(JSONObject result, String from, int requestCode, int returnCode)
    {
        super.onResult(result, from, requestCode, returnCode);
        // Results that arrive after the dialog is closed, or for other requests, stop here. A
        // returnCode other than 1 leaves the dialog open.
        if ((!isShowing()) || 16 != requestCode) return;
        //删除成功
        if (returnCode == 1)
        {
            int currentSelectedIndex = -1;
            // Finds the first checked card other than the removed one. For cards A, B (checked)
            // and C with C removed (selectedIndex 2), it finds 1 and reports B; removing B itself
            // finds -1. The list is not shortened, so the index refers to positions before
            // removal.
            for (int i = 0; i < this.cards.size(); i++) {
                if (this.cards.get(i).isChecked() && i != this.selectedIndex) {
                    currentSelectedIndex = i;
                    break;
                }
            }
            if (-1 == currentSelectedIndex) {
                // With no other checked card, the callback gets this fixed label and index 0.
                this.callback.onCardChosen("解绑",0);
            } else {
                this.callback.onCardChosen(this.cards.get(currentSelectedIndex).getLabel(),currentSelectedIndex);
            }
            dismiss();
        }
    }

    //卡片回调接口
    public static interface CardCallback{
        //添加新卡
        public void onAddCard();

        public void onCardChosen(String name, int index);
    }

    public static interface CardActionListener{
        /**
         * CardAdapter receives this listener; a call with a row position starts removal of that
         * card.
         */
        public void onActionAt(int index);
    }
}
