/*
 * Plays one video in a full-screen dialog, inside a 300 dp wide 16:9 box centred on the real
 * screen size. open packs the URL, title and file size into the arguments. onCreateView builds the
 * container and video layout in code. onActivityCreated then reads the arguments and starts
 * playback, or closes the dialog when there are none.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.base.SupportV4DialogFragment;
import com.dorrevik.util.Util;
import com.dorrevik.widget.media.FloatVideoLayout;

public class FloatVideoFragment extends BaseFragment implements HostFragment {

    public static final String KEY_URL = "video_url";
    public static final String KEY_TITLE = "video_title";
    public static final String KEY_FILE_SIZE = "video_file_size";

    /**
     * View ids come from the class hash code, with the container one above the layout, so the two
     * ids differ.
     */
    private static final int VIDEO_LAYOUT_ID = FloatVideoFragment.class.hashCode();
    private static final int VIDEO_CONTAINER_ID = VIDEO_LAYOUT_ID + 1;
    private FloatVideoLayout floatVideoLayout;
    private FrameLayout container;
    private String url;
    private long fileSize;
    private String title;

    public FloatVideoFragment(IDialogFragmentContainer fragmentContainer) {
        super(fragmentContainer);
    }

    public static void open(Activity context, String url, String title, long fileSize) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_TITLE, title);
        bundle.putLong(KEY_FILE_SIZE, fileSize);
        new FloatVideoFragment(new SupportV4DialogFragment());
        show(context, FloatVideoFragment.class, bundle, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is built in code only when no parent container is supplied.
        if (container == null) {
            container = new FrameLayout(getActivity());
            container.setId(VIDEO_CONTAINER_ID);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            floatVideoLayout = new FloatVideoLayout(getActivity(), this);
            floatVideoLayout.setId(VIDEO_LAYOUT_ID);
            container.addView(floatVideoLayout);
        }

        int videoWith = Util.dip2px(getActivity(), 300);
        // Height keeps a 16:9 ratio using integer division. Example: at density 2 the width is 600
        // px and the height is 5400/16 = 337 px; on a 1920 by 1080 screen the margins are
        // (1920-600)/2 = 660 and (1080-337)/2 = 371.
        int videoHeight = videoWith * 9 / 16;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoWith, videoHeight);
        Point point = Util.getRealScreenSize(getActivity());
        int marginLeft = (point.x - videoWith) / 2;
        int marginTop = (point.y - videoHeight) / 2;
        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        floatVideoLayout.setLayoutParams(params);
        return container;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are read only here, after the view exists, because play needs
        // floatVideoLayout.
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString(KEY_URL);
            title = args.getString(KEY_TITLE);
            fileSize = args.getLong(KEY_FILE_SIZE);
            floatVideoLayout.play(url, title, fileSize);
        } else {
            // With no arguments there is nothing to play, so the dialog closes at once.
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean dimBehind() {
        return false;
    }

}
