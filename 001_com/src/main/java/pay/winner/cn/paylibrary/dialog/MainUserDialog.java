/*
 * Hosts the user center as a plugin fragment activity: a left menu of four entries beside a frame
 * that shows one fragment at a time. Each fragment is created on its first menu tap and added to
 * the fragments list. showFragment then shows it and hides every other fragment in that list, so
 * the list is the shared record of what lives in the frame. The close button and the back key both
 * call PaySDK.showBallI before finishing, and onDestroy sets PaySDK.isUserMain.
 */
package pay.winner.cn.paylibrary.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import pay.winner.cn.paylibrary.adapter.MenuAdapter;
import pay.winner.cn.paylibrary.bean.PaymentItem;
import pay.winner.cn.paylibrary.fragment.GiftFragment;
import pay.winner.cn.paylibrary.fragment.MessageFragment;
import pay.winner.cn.paylibrary.fragment.PersonalFragment;
import pay.winner.cn.paylibrary.fragment.RechargeRecordFragment;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.PaySDK;
import pay.winner.cn.paylibrary.utils.RefreshListener;

public class MainUserDialog extends PluginFragmentActivity implements RefreshListener {
    private Context context;
    private ListView menuList;
    private MenuAdapter menuAdapter;
    private List<PaymentItem> menuItems = new ArrayList<PaymentItem>();

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private List<Fragment> fragments;
    private PersonalFragment personalFragment;
    private MessageFragment messageFragment;
    private GiftFragment giftFragment;
    private RechargeRecordFragment rechargeFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this activity as the Context for the resource lookups and the menu adapter.
        context = this;
        setContentView(MResource.getIdByName(this, "layout", "pay_dialog_main_layout"));
        initViews();
        initMenu();
    }

    private void initViews() {
        menuList = (ListView) findViewById(MResource.getIdByName(this, "id", "leftListV"));
        fragmentManager = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        // Fragments the manager already holds, as after the activity is re-created, are collected
        // here so that showFragment hides them too. Null entries are skipped.
        List<Fragment> restored = fragmentManager.getFragments();
        if (restored != null) {
            for (Fragment fg : restored) {
                if (fg != null) {
                    fragments.add(fg);
                }
            }
        }
        // A new personal fragment is always created. It goes into the list before showFragment, so
        // the loop shows it and hides every restored one.
        personalFragment = new PersonalFragment();
        fragments.add(personalFragment);
        showFragment(personalFragment, true);
    }


    public void initMenu() {
        // The order of these entries must match cases 0 to 3 in the click handler. Only the first
        // starts selected, matching the personal fragment that initViews shows.
        menuItems.add(new PaymentItem().setName("个人信息").setSelected(true));
        menuItems.add(new PaymentItem().setName("消息").setSelected(false));
        menuItems.add(new PaymentItem().setName("礼包").setSelected(false));
        menuItems.add(new PaymentItem().setName("充值记录").setSelected(false));
        refreshMenu();
        findViewById(MResource.getIdByName(context, "id", "payMainClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaySDK.showBallI();
                finish();
            }
        });
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions beyond the four entries are ignored. Every entry's flag is rewritten
                // so that only the tapped one is selected, and the adapter redraws from the shared
                // list.
                if (position < menuItems.size()) {
                    for (int i = 0; i < menuItems.size(); i++) {
                        menuItems.get(i).setSelected(i == position);
                    }
                    menuAdapter.notifyDataSetChanged();
                    // On the first tap each case creates its fragment and passes true so it is
                    // added to the frame. Later taps pass false and only switch visibility, so the
                    // fragment keeps its state.
                    switch (position) {
                        case 0:
                            if (personalFragment == null) {
                                personalFragment = new PersonalFragment();
                                fragments.add(personalFragment);
                                showFragment(personalFragment, true);
                            } else {
                                showFragment(personalFragment, false);
                            }
                            break;
                        case 1:
                            if (messageFragment == null) {
                                messageFragment = new MessageFragment();
                                // Only the message fragment gets this activity as its
                                // RefreshListener, which is how onDataChanged is reached.
                                messageFragment.setRefreshListener(MainUserDialog.this);
                                fragments.add(messageFragment);
                                showFragment(messageFragment, true);
                            } else {
                                showFragment(messageFragment, false);
                            }
                            break;
                        case 2:
                            if (giftFragment == null) {
                                giftFragment = new GiftFragment();
                                fragments.add(giftFragment);
                                showFragment(giftFragment, true);
                            } else {
                                showFragment(giftFragment, false);
                            }
                            break;
                        case 3:
                            if(rechargeFragment ==null){
                                rechargeFragment = new RechargeRecordFragment();
                                fragments.add(rechargeFragment);
                                showFragment(rechargeFragment, true);
                            }else {
                                showFragment(rechargeFragment, false);
                            }
                            break;
                    }

                }
            }
        });
    }

    private void refreshMenu() {
        // The first call creates the adapter over menuItems. Later calls only redraw, since the
        // adapter holds the same list.
        if (menuAdapter == null) {
            menuAdapter = new MenuAdapter(context, menuItems);
            menuList.setAdapter(menuAdapter);
        } else {
            menuAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Each call begins a new transaction, and when isAdd is true it first adds the fragment to the
     * mainFrame container. The loop shows the fragment equal to the argument and hides every other
     * fragment in the list. A fragment that is not in the list is neither shown nor hidden by the
     * loop. commit schedules the transaction rather than running it at once.
     */
    private void showFragment(Fragment fragment, boolean isAdd) {
        transaction = fragmentManager.beginTransaction();
        if (isAdd) {
            transaction.add(MResource.getIdByName(context, "id", "mainFrame"), fragment);
        }
        for (Fragment fg : fragments) {
            if (fragment.equals(fg)) {
                transaction.show(fg);
            } else {
                transaction.hide(fg);
            }
        }
        transaction.commit();
    }

    @Override
    public void onDataChanged() {
        // Redraws the menu if it exists, then calls PaySDK.initBallBg. An exception from either is
        // printed and swallowed.
        try {
            if (menuAdapter != null)
                menuAdapter.notifyDataSetChanged();
            PaySDK.initBallBg();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Key code 4 is KeyEvent.KEYCODE_BACK. It is consumed so that back behaves like the
            // close button, and all other keys get the default handling.
            case 4:
                PaySDK.showBallI();
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }



    @Override
    protected void onDestroy() {
        // Set before the superclass teardown, on every destroy of this activity, whatever closed
        // it.
        PaySDK.isUserMain = true;
        super.onDestroy();
    }
}
