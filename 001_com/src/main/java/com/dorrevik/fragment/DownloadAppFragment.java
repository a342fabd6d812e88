/*
 * A dialog that offers to download and install an APK, showing its size, a title and description
 * chosen by entry source and scheme mode, and download progress. openDownloadDialog puts the flag,
 * file name, URL and size into the arguments, and onCreateView reads them and builds the target
 * path in the downloader's directory. setupViews binds DownloadAppService with the URL, size and
 * name. On connection it registers a listener whose progress, error and completion callbacks drive
 * the progress bar, buttons and isStart. Taps on the progress area start or pause the download
 * through the service, the negative button closes the dialog, and the install button hands the
 * saved path to the installer. A file that already exists with the expected length gets the
 * install button instead of the progress area.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.download.FileDownloader;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.service.DownloadAppService;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.udid.FileUtil;
import com.dorrevik.widget.vollyextend.TopRoundImageView;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadAppFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Entry-source flags passed to openDownloadDialog; setTitleAndDesc picks the description from
     * them, and From_Gift also relabels the negative button.
     */
    public final static int From_Video = 1;
    public final static int From_Gift = 2;
    public final static int From_Gift_Game_Center = 3;
    public final static int From_Login = 4;

    /**
     * Set when the progress area is tapped and cleared by the complete, error and progress-100
     * callbacks; while it is true, further taps on that area do nothing.
     */
    private boolean isStart = false;
    private static final String DOWNLOAD_URL = "DownloadUrl";
    private static final String FILE_SIZE = "FileSize";
    private static final String FILE_NAME = "FileName";
    private static final String Flag = "flag";
    /**
     * downloadUrl, fileSize and fileName are filled from the arguments in onCreateView; fileSize
     * is in bytes.
     */
    private String downloadUrl;
    private long fileSize;
    private String fileSizeStr;
    private String fileName;

    private TopRoundImageView downloadAd;
    private TextView downloadTitle;
    private TextView downloadDesc;
    private Button negativeBtn;
    private Button installBtn;
    private RelativeLayout downloadProgressContainer;
    private ProgressBar downloadProgressBar;
    private TextView downloadInfo;
    private TextView downloadText;
    private ViewGroup mContentView;
	private ServiceConnection connection;
	private DownloadAppService downloadAppService;
	/**
	 * Reused for each progress text and emptied after every use.
	 */
	private StringBuilder builder = new StringBuilder();
	/**
	 * Absolute path of fileName in the download directory, set in onCreateView before setupViews
	 * reads it.
	 */
	private String filePath= "";

    public static void openDownloadDialog(Activity activity, int flag, String fileName, String downLoadUrl, long fileSize) {
        Bundle bundle = new Bundle();
        bundle.putInt(Flag, flag);
        bundle.putString(FILE_NAME, fileName);
        bundle.putString(DOWNLOAD_URL, downLoadUrl);
        bundle.putLong(FILE_SIZE, fileSize);
        DownloadAppFragment.show(activity, DownloadAppFragment.class, bundle, null);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    public DownloadAppFragment(IDialogFragmentContainer container) {
        super(container);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // The arguments always come from openDownloadDialog; a missing size reads as 0.
        downloadUrl = bundle.getString(DOWNLOAD_URL);
        fileSize = bundle.getLong(FILE_SIZE);
        fileName = bundle.getString(FILE_NAME);
        // An empty name falls back to a default APK name, so the path always names a file in the
        // download directory.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "dl.apk";
        }
        // The path is rebuilt on every call, even when the cached view is reused.
        File file = new File(FileDownloader.getDownloadDir(), fileName);
        filePath = file.getAbsolutePath();
        // Inflated only once, so setupViews, and with it the service binding, runs only on first
        // creation.
        if (mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(R.layout.dcn_download_app, container, false);
            setupViews(bundle);
        }
        ViewGroup viewGroup = (ViewGroup) mContentView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(mContentView);
        }
        return mContentView;
    }

    private void setupViews(Bundle bundle) {
        downloadAd = (TopRoundImageView) mContentView.findViewById(R.id.dcn_download_ad);
        downloadTitle = (TextView) mContentView.findViewById(R.id.dcn_download_title);
        downloadDesc = (TextView) mContentView.findViewById(R.id.dcn_download_desc);
        negativeBtn = (Button) mContentView.findViewById(R.id.dcn_negative_btn);
        installBtn = (Button) mContentView.findViewById(R.id.dcn_install_btn);
        downloadProgressContainer = (RelativeLayout) mContentView.findViewById(R.id.dcn_download_progress_container);
        downloadProgressBar = (ProgressBar) mContentView.findViewById(R.id.dcn_download_progress_bar);
        downloadInfo = (TextView) mContentView.findViewById(R.id.dcn_download_info);
        downloadText = (TextView) mContentView.findViewById(R.id.dcn_download_text);

        negativeBtn.setOnClickListener(this);
        installBtn.setOnClickListener(this);
        downloadProgressContainer.setOnClickListener(this);

        // Starts with the normal drawable and white text; the other drawable and orange text mark
        // an active download.
        downloadProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.dcn_download_progress_bar_normal));
        downloadInfo.setTextColor(Color.WHITE);
        downloadText.setTextColor(Color.WHITE);
	    File file = new File(filePath);
	    // A file whose length equals the expected size counts as already downloaded: install is
	    // offered and the progress area is hidden.
	    if (file.exists() && file.length() == fileSize) {
		    installBtn.setVisibility(View.VISIBLE);
		    downloadProgressContainer.setVisibility(View.GONE);
		    negativeBtn.setText("暂不安装");
	    } else {
		    negativeBtn.setText("暂时隐藏");
	    }
		
		// Converts bytes to MB with one decimal, e.g. 15728640 bytes / 1024 / 1024 = 15.0, shown
		// as "15.0MB".
		float size = (float)fileSize*1.0f/1024/1024;
		DecimalFormat format = new DecimalFormat("0.0");
		fileSizeStr = format.format(size);
		downloadText.setText("立即下载");
        downloadInfo.setText(fileSizeStr + "MB");
        setTitleAndDesc(bundle.getInt(Flag));
	    // The same connection object is later passed to unbindService by the completion callback
	    // and the negative button.
	    connection = new ServiceConnection() {
		    @Override
		    public void onServiceConnected(ComponentName name, final IBinder service) {
			    downloadAppService = ((DownloadAppService.DownloadBinder) service).getService();
                // 下载状态: 0 空闲, 1 下载中, 2 失败
                if(downloadAppService .getCurrentState() == 1){
                    // When the service is already downloading, the active look is applied and the
                    // progress area is made unclickable, so this dialog cannot pause it.
                    downloadProgressContainer.setFocusable(false);
                    downloadProgressContainer.setClickable(false);
                    downloadProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.dcn_download_progress_bar));
                    downloadInfo.setTextColor(Color.parseColor("#f77a1c"));
                    downloadText.setTextColor(Color.parseColor("#f77a1c"));
                }
			    downloadAppService.setDownloadListener(new DownloadAppService.DownloadResultListener() {
				    @Override
				    public void downloadComplete() {
					    // With a context, it clears isStart, unbinds, starts the installer on
					    // filePath and closes the dialog; without one it does nothing.
					    if (mContext != null) {
						    isStart = false;
                            negativeBtn.setText("暂不安装");
						    mContext.unbindService(connection);
                             FileUtil.installApk(mContext,filePath);
						    finish();
					    }
				    }

				    @Override
				    public void error(String error) {
					    // Pauses the service and clears isStart so another tap can retry, since
					    // state 2 restarts the download in onClick; it also removes temp.apk from
					    // the download directory.
					    downloadAppService.pauseDownload();
					    isStart = false;
					    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
					    File file = new File(FileDownloader.getDownloadDir(), "temp.apk");
					    if (file.exists()) {
						    file.delete();
					    }
				    }

				    @Override
				    public void progressUpdate(int progress, String size) {
					    // Below 100 the bar and text update, e.g. size "3.2" gives "(3.2/15.0MB)";
					    // at 100 or more the progress area is replaced by the install button.
					    if (progress < 100) {
						    downloadProgressBar.setProgress(progress);
						    builder.append("(").append(size).append("/").append(fileSizeStr).append("MB)");

                            downloadText.setText("正在下载");
						    downloadInfo.setText(builder.toString());
						    builder.setLength(0);
					    } else {
						    downloadProgressContainer.setVisibility(View.GONE);
						    installBtn.setVisibility(View.VISIBLE);
                            negativeBtn.setText("暂不安装");
						    isStart = false;
					    }
				    }
			    });
		    }

		    @Override
		    public void onServiceDisconnected(ComponentName name) {

		    }
	    };
        // With no URL the service is never bound, so downloadAppService stays null: taps on the
        // progress area do nothing and the negative button only closes.
        if (TextUtils.isEmpty(downloadUrl)) {
            Toast.makeText(mContext, "下载地址为空", Toast.LENGTH_SHORT).show();
            downloadProgressContainer.setFocusable(false);
            downloadProgressContainer.setClickable(false);
        }else{
            // BIND_AUTO_CREATE creates the service if needed; the extras give it the URL, size and
            // name.
            Intent intent = new Intent(mContext,DownloadAppService.class);
            intent.putExtra("url",downloadUrl);
            intent.putExtra("fileSize",fileSize);
            intent.putExtra("fileName",fileName);
            mContext.bindService(intent,connection,Context.BIND_AUTO_CREATE);
        }
    }

    private void setTitleAndDesc(int flag) {
        // The title depends only on scheme mode, and the description on mode and flag; an unknown
        // flag leaves the layout's description.
        boolean sygMLSchemeMode = SchemeUtil.isSygMLSchemeMode(mContext);
        if (sygMLSchemeMode){
            downloadTitle.setText(mContext.getResources().getText(R.string.dcn_download_syg_title));
        }else{
            downloadTitle.setText(mContext.getResources().getText(R.string.dcn_download_app_title));
        }
        if (flag == From_Video) {
            if (sygMLSchemeMode){
                downloadDesc.setText(mContext.getResources().getText(R.string.dcn_download_syg_text_3));
            }else{
                downloadDesc.setText(mContext.getResources().getText(R.string.dcn_wheel_text_3));
            }
        } else if (flag == From_Gift) {
            negativeBtn.setText("放弃福利");
            if (sygMLSchemeMode){
                downloadDesc.setText(mContext.getResources().getText(R.string.dcn_download_syg_text_2));
            }else{
                downloadDesc.setText(mContext.getResources().getText(R.string.dcn_wheel_text_2));
            }

        } else if (flag == From_Login) {
            if (sygMLSchemeMode) {
                downloadDesc.setText(mContext.getResources().getText(R.string.dcn_download_syg_text_1));
            } else {
                downloadDesc.setText(mContext.getResources().getText(R.string.dcn_wheel_text_1));
            }
        } else if (flag == From_Gift_Game_Center) {
            if (sygMLSchemeMode){
                downloadDesc.setText(mContext.getResources().getText(R.string.dcn_download_syg_text_4));
            }else{
                downloadDesc.setText(mContext.getResources().getText(R.string.dcn_wheel_text_4));
            }

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dcn_download_progress_container) {
                // Acts only when bound and not already started: idle (0) or failed (2) logs an
                // event, switches to the active look and starts; downloading (1) pauses.
                if (!isStart && downloadAppService != null) {
                    isStart = true;
                    if(downloadAppService.getCurrentState() == 0 ||
                            downloadAppService.getCurrentState() == 2){
                        StatUtil.logStatEvent(mContext,"C032");
                        downloadProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.dcn_download_progress_bar));
                        downloadText.setTextColor(Color.parseColor("#f77a1c"));
                        downloadInfo.setTextColor(Color.parseColor("#f77a1c"));
                        downloadAppService.startDownload();
                    }else if(downloadAppService.getCurrentState() == 1){
                        downloadAppService.pauseDownload();
                    }
                }
                // The negative label is reset on every tap, even when nothing else happens.
                negativeBtn.setText("暂时隐藏");
        } else if (id == R.id.dcn_negative_btn) {
                if (downloadAppService != null) {
                    // Only in the idle state is the service unbound; in other states the binding
                    // stays open, and the dialog closes either way.
                    if(downloadAppService.getCurrentState() == 0){
                        StatUtil.logStatEvent(mContext,"C033");
                        mContext.unbindService(connection);
                    }else{
                        StatUtil.logStatEvent(mContext,"C034");
                    }
                }
            finish();
        } else if (id == R.id.dcn_install_btn) {
                StatUtil.logStatEvent(mContext,"C035");
                // Installs from filePath, whether it was found at creation or finished
                // downloading, then closes.
                FileUtil.installApk(mContext,filePath);
                finish();
        }
    }

}
