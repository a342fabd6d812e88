/*
 * Extends the common web view fragment with a floating action menu built from the "_fab_menu" list
 * in the arguments. Items are sorted by descending sort value, and each becomes a button with a
 * default icon that Volley's ImageLoader replaces once the item's picture loads. Tapping a button
 * opens the item's URL in a new web view fragment through floatFragment and collapses the menu.
 * The menu is hidden when the arguments or the list are missing or empty, and cookies are deleted
 * when the view is destroyed.
 */
package com.dorrevik.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevik.R;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.android.volley.toolbox.ImageLoader;
import com.dorrevik.data.to.DrogueMenuTo;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.util.BitmapBinder;
import com.dorrevik.widget.fab.FloatingActionButton;
import com.dorrevik.widget.fab.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CustomServiceFragment extends CommonWebviewFragment {

    public CustomServiceFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        initFabMenu(contentView);
        return contentView;
    }

    private void initFabMenu(View contentView) {
        // The layout returned by the superclass must contain this menu id.
        final FloatingActionsMenu fabMenu = (FloatingActionsMenu) contentView.findViewById(R.id.dcn_fab_menu);
        Bundle bundle = getArguments();
        if (bundle == null) {
            fabMenu.setVisibility(View.GONE);
            return;
        }
        ArrayList<DrogueMenuTo> drogueMenuToList = bundle.getParcelableArrayList("_fab_menu");
        if (drogueMenuToList != null && !drogueMenuToList.isEmpty()) {
            // A count above one is taken to mean items were added by an earlier call on the same
            // menu, so a reused view does not get duplicate buttons.
            if (fabMenu.getButtonCount() > 1) {
                return; //菜单按钮已添加过, 不重复添加
            }
            Collections.sort(drogueMenuToList, new Comparator<DrogueMenuTo>() {
                @Override
                public int compare(DrogueMenuTo dr1, DrogueMenuTo dr2) {
                    // signum(dr2 - dr1) puts larger sort values first, e.g. sorts 5 and 2 give
                    // signum(2 - 5) = -1, so the item with 5 comes first.
                    return (int) Math.signum(dr2.getSort() - dr1.getSort());
                }
            });
			ImageLoader loader = BitmapBinder.getImageLoader(mContext);
            for (final DrogueMenuTo menuTo : drogueMenuToList) {
                final FloatingActionButton fabButton = new FloatingActionButton(mContext);
                fabButton.setTitle(menuTo.getTitle());
                fabButton.setSize(1);
				// The default icon is set first so a button still has an icon when the picture is
				// empty or fails to load, since onErrorResponse changes nothing.
				fabButton.setIcon(R.drawable.dcn_default_customer_service);
				if (!TextUtils.isEmpty(menuTo.getPic())) {
					loader.get(menuTo.getPic(), new ImageLoader.ImageListener() {
						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
							// Volley can call onResponse immediately with no bitmap when the image
							// is not cached, so only a real bitmap replaces the icon.
							if (response != null && response.getBitmap() != null) {
								fabButton.setIconDrawable(new BitmapDrawable(mContext.getResources(), response.getBitmap()));
							}
						}

						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
				}
                fabButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // menuTo and fabButton are final so each listener keeps its own item.
                        floatFragment.addWebViewFragment(menuTo.getTitle(), menuTo.getUrl());
                        fabMenu.collapse();
                    }
                });
                fabMenu.addButton(fabButton);
            }
            fabMenu.setVisibility(View.VISIBLE);
        } else {
            fabMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cookies are removed only after the superclass has torn down the view.
        deleteCookie();
    }
}
