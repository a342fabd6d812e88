/*
 * Shows the stored login name and uId, both empty when nothing is stored, with two buttons. Switch
 * closes the host activity and then starts login through PaySDK.LoginHint. Log out calls
 * PaySDK.exitLogin and then closes the activity. The layout and every view are found by resource
 * name at runtime.
 */
package pay.winner.cn.paylibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pay.winner.cn.paylibrary.ui.PayLoadingFragment;
import pay.winner.cn.paylibrary.utils.MResource;
import pay.winner.cn.paylibrary.utils.PaySDK;
import pay.winner.cn.paylibrary.utils.PrefsStore;

/**
 * User-centre tab with the logged-in phone and user id, and actions to switch account (reopens
 * login through PaySDK.LoginHint) or log out (PaySDK.exitLogin). Both close the user centre.
 */
public class PersonalFragment extends PayLoadingFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "pay_fragment_personal"), container, false);
        ((TextView) rootView.findViewById(id("payPersonPhone"))).setText(PrefsStore.getOrDefault(getActivity(), "name", ""));
        ((TextView) rootView.findViewById(id("payPersonUid"))).setText(PrefsStore.getOrDefault(getActivity(), "uId", ""));
        rootView.findViewById(id("payPersonSwitch")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                PaySDK.LoginHint();
            }
        });
        rootView.findViewById(id("payPersonLogout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaySDK.exitLogin();
                getActivity().finish();
            }
        });
        return rootView;
    }

    /**
     * Looks up a view id of the given name in the "id" resource type through MResource, the same
     * way the layout is found by name above.
     */
    private int id(String name) {
        return MResource.getIdByName(getActivity(), "id", name);
    }
}
