/*
 * Runs Android screen recording from a host Activity. It checks that the system UI package holds
 * the overlay permission, asks the user for screen capture consent, then binds
 * ScreenRecorderService with that consent, the display size and a new media-store Uri for the
 * output. The host must forward onActivityResult, because recording starts only from there. stop,
 * cancel and onDestroy all go through stopRecord, which unbinds the service and then either
 * reports and publishes the file or deletes it. Outcomes reach the host through
 * ScreenRecordCallback as short string codes, not exceptions.
 */
package com.tortatix.wulin.screenrecorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.tortatix.wulin.utils.RealPathFromUriUtils;
import com.tortatix.wulin.utils.UriUtils;

import java.io.File;

public class ScreenRecorder 
{
	private static final String TAG = "WULIN_" + "ScreenRecorder";

	/**
	 * Message codes dispatched by CallbackHandler.handleMessage; MSG_ERROR is handled the same way
	 * as MSG_CANCEL.
	 */
	private static final int MSG_START = 0;
	private static final int MSG_STOP = 1;
	private static final int MSG_ERROR = 2;
	private static final int MSG_CANCEL = 3;
	private static final int MSG_INIT = 4;

	private Activity activity = null;

	/**
	 * True from the bind request in startRecord until stopRecord or an unexpected service
	 * disconnect; start, stop and cancel all check it.
	 */
	private boolean running = false;
	/**
	 * These defaults are overwritten by setConfig from the real display metrics before any bind
	 * happens.
	 */
	private int width = 720;
	private int height = 1080;
	private int dpi;
	/**
	 * Holds the wall-clock time at which recording was reported started, not a length.
	 */
	private long duration = 0;

	/**
	 * Last constructed instance, returned by getInstance so other code can reach startSuccess.
	 */
	private static ScreenRecorder self=null;

	@SuppressWarnings("unused")
	private CallbackHandler mHandler;
	private HandlerThread mWorker = null;
	private ScreenRecordCallback callBack = null;

	/**
	 * The consent result and data saved by onActivityResult and passed to the service as
	 * "key_code" and "data".
	 */
	private int activityResultCode;
	private Intent activityData;
	private MediaProjectionManager projectionManager;
	/**
	 * Output Uri of the current recording: set in initRecorder, read by the stop and cancel paths,
	 * and cleared at the end of stopRecord.
	 */
	private Uri videUrl = null;

	public void setCallBack(ScreenRecordCallback callBack)
	{
		this.callBack = callBack;
	}

	public static ScreenRecorder getInstance()
	{
		return self;
	}

	/**
	 * Registers itself as the static instance before the support check, so getInstance returns it
	 * even below Lollipop, where projectionManager stays null. Failures in init are logged, not
	 * thrown.
	 */
	public ScreenRecorder(Activity activity) 
	{
		self = this;
		this.activity = activity;
		if(!isSystemSupportScreenRecord())
		{
			return;
		}
		if (mWorker != null) 
		{
			throw new IllegalStateException();
		}

		try 
		{
			init();
		} 
		catch (Exception e) 
		{
			Log.e(TAG, e.toString(), e);
		}
	}

	private void init()
	{
		projectionManager = (MediaProjectionManager) this.activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	}

    /**
     * Failure codes: "0" unsupported, "1" already recording, "4" overlay permission missing before
     * M or no activity handles the capture intent. On M and later a missing permission opens the
     * settings screen and returns with no callback, so the host must call again.
     */
    public void startScreenRecord()
    {
        if (!isSystemSupportScreenRecord())
        {
            callBack.OnScreenRecordStartFail("0");
            return;
        }

        if (isRecording()) 
        {
            callBack.OnScreenRecordStartFail("1");
            return;
        }
        
        // The overlay permission is checked for the system UI package
        int recallCommonPermissionCode;
        PackageManager packageManager =activity.getPackageManager();
        recallCommonPermissionCode = packageManager.checkPermission("android.permission.SYSTEM_ALERT_WINDOW", "com.android.systemui");
        boolean hasPermit = recallCommonPermissionCode == PackageManager.PERMISSION_GRANTED;

        if (! hasPermit)
        {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        	{
        		Uri uri = Uri.parse("package:com.android.systemui");
        		Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", uri);
        		activity.startActivity(intent);
        	}
        	else if (Build.VERSION.SDK_INT <Build.VERSION_CODES.M)
        	{
        		callBack.OnScreenRecordStartFail("4");
        	}
            return;
        }

        Intent intent = projectionManager.createScreenCaptureIntent();
        PackageManager packageManager1 = activity.getPackageManager();
        int flag = 0;
        ResolveInfo resolveActivity = packageManager1.resolveActivity(intent, flag);
        
        boolean canCreateScreenCaptureIntent = resolveActivity !=null;

        if (! canCreateScreenCaptureIntent) 
        {
            callBack.OnScreenRecordStartFail("4");
            return;
        }

        // Must equal the 12478 that onActivityResult checks, or the consent result is ignored.
        int recallCommonActivityRequestCode = 12478;

        activity
                .startActivityForResult(intent, recallCommonActivityRequestCode);
            
    }
    
    /**
     * Code "0" means unsupported and "1" means not recording; an InterruptedException is only
     * logged.
     */
    public void  stop(boolean shouldShowVideo)
    {
        if (!isSystemSupportScreenRecord())
        {
        	  callBack.OnScreenRecordStopFail("0");
            return;
        }

        if ( !isRecording()) 
        {
        	  callBack.OnScreenRecordStopFail("1");
            return;
        }

        try 
        {
            stopRecord(false, shouldShowVideo);
        } 
        catch (InterruptedException e)
        {
            Log.e(TAG, e.toString(), e);
        }

    }
    
    
    /**
     * Like stop, but the output file is deleted and the video is never shown.
     */
    public void  cancel()
    {
       if (!isSystemSupportScreenRecord())
       {
       	callBack.OnScreenRecordCancelFail("0");
           return;
       }

       if ( !isRecording()) 
       {
       	callBack.OnScreenRecordCancelFail("1");
           return;
       }

       try 
       {
       	boolean cancel = true;
       	boolean shouldShowVideo = false;
           stopRecord(cancel, shouldShowVideo);
       } 
       catch (InterruptedException e)
       {
           Log.e(TAG, e.toString(), e);
       }
   
    	
    }

	public boolean isRecording() {
		return running;
	}
	
	/**
	 * API 21 is where MediaProjection became available.
	 */
	public boolean isSystemSupportScreenRecord()
	{
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
	}
	
	/**
	 * Failure code "5" covers both a false return from startRecord (already running, or no output
	 * Uri) and any exception.
	 */
	private void start() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setConfig(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);

		try {
			if (!startRecord()) {
				callBack.OnScreenRecordStartFail("5");
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
			callBack.OnScreenRecordStartFail("5");
		}
	}

	/**
	 * Example: 2560x1440 becomes width 1920 and height 1920 / (2560/1440.0) = 1080. The ratio uses
	 * the parameters, not the fields. Clearing the low bit rounds down, so 1081 becomes 1080.
	 */
	private void setConfig(int width, int height, int dpi) {
		this.width = width;
		this.height = height;
		this.dpi = dpi;

		// Limit the width to 1920 while keeping the aspect ratio
		if (this.width > 1920) {
			this.width = 1920;
			this.height = (int) (1920 / ((double) width / (double) height));
		}
		// Round both sizes down to even numbers
		this.width = this.width >> 1 << 1;
		this.height = this.height >> 1 << 1;

		Log.i(TAG, "height = " + this.height + ", " + this.width + ", " + this.dpi);
	}

	
	/**
	 * Returns false if already running or if no output Uri could be created; in that case no bind
	 * is made.
	 */
	private boolean startRecord() {
		if (running) {
			return false;
		}

		if (!initRecorder()) {
			return false;
		}

		try {
			// Running is set once the service is asked to bind, so stop and cancel can unbind it.
			// Start success is reported by the service, through startSuccess, once it records.
			running = true;
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
			running = false;
			return false;
		}
	}		
	
	/**
	 * Resolves the Uri to a file path for the callback and stores the start time.
	 */
	public void startSuccess()
	{
		running = true;
		callBack.OnScreenRecordStartSuccess(RealPathFromUriUtils.getPath(activity,videUrl));
		duration = System.currentTimeMillis();
		
	}
	

	/**
	 * When not running, the failure "1" goes to the cancel or the stop callback depending on
	 * isCancel. videUrl is cleared only after the callback, the album refresh and the viewer
	 * launch, because all three read it.
	 */
	private boolean stopRecord(boolean isCancel,boolean shouldShowVideo) throws InterruptedException 
	{
		
		if (!running) 
		{
			if(isCancel)
			{
				 callBack.OnScreenRecordCancelFail("1");
			}
			else
			{
				 callBack.OnScreenRecordStopFail("1");
			}
			return false;
		}
		
		System.currentTimeMillis();

		activity.unbindService(connection);
		running = false;

		if(!isCancel)
		{
			callBack.OnScreenRecordStopSuccess(RealPathFromUriUtils.getPath(activity,videUrl));
			refreshSystemAlbum();
	        if(shouldShowVideo)
	        {
	            showRecordVideo();
	        }
		}
		else
        {
            // The output is deleted only if the Uri still resolves to an existing entry.
            if (null != videUrl
                    && UriUtils.uriIsExist(activity, videUrl))
            {
                UriUtils.deleteUri(activity, videUrl);
            }
            callBack.OnScreenRecordCancelSuccess("0");
        }

        videUrl = null;
		return true;
	}
	
	
    private void refreshSystemAlbum()
    {
        UriUtils.refreshSystemAlbum(activity, videUrl);
    }
	
	/**
	 * The output Uri is created first, and a null one aborts before any bind. BIND_AUTO_CREATE
	 * creates the service if it is not already running.
	 */
	private boolean initRecorder() {

		videUrl = getSavingUri();

		if (videUrl == null) 
		{
			return false;
		}

		final Intent service = new Intent(activity,
				ScreenRecorderService.class);
		service.putExtra("key_code", activityResultCode);
		service.putExtra("data", activityData);
		service.putExtra("width", width);
		service.putExtra("height", height);
		service.putExtra("dpi", dpi);
        service.putExtra("videUrl", videUrl);
		activity.bindService(service, connection, Context.BIND_AUTO_CREATE);
		return true;
	}

	/**
	 * onServiceDisconnected fires only when the service is lost unexpectedly, not on
	 * unbindService, so clearing running here stops later stop or cancel calls from unbinding a
	 * dead connection. The binder itself is not used.
	 */
	private final ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			running = false;
		}

		@Override
		public void onServiceConnected(final ComponentName name,
				final IBinder binder) {
		}
	};

	private static File getSavingDir() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera");
	}

	/**
	 * Returns null if DCIM/Camera is missing and cannot be created; the file name is stamped with
	 * the current millisecond time.
	 */
	private static File getSavingFile() {
		final File dir = getSavingDir();
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				return null;
			}
		}

		return new File(dir, "Wulin_" + System.currentTimeMillis() + ".mp4").getAbsoluteFile();
	}

    /**
     * Same naming scheme as getSavingFile, but the entry is created through UriUtils; a null
     * result makes initRecorder fail.
     */
    private Uri getSavingUri()
    {
        return UriUtils.createVideoUri(activity, "Wulin_" + System.currentTimeMillis() + ".mp4");
    }

	/**
	 * A non-OK result for request 12478 reports start failure "4". Other request codes are
	 * ignored, so the host can forward every result here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        if(!isSystemSupportScreenRecord())
        {
            return ;
        }
        if (resultCode != Activity.RESULT_OK
                && requestCode == 12478)
        {
            callBack.OnScreenRecordStartFail("4");
            return;
        }

		if (requestCode == 12478)
		{
			activityResultCode = resultCode;
			activityData = data;
			
			start();
		}
	}
	
	private void showRecordVideo()
	{
		Uri uri = videUrl;
		if (null == uri
                || !UriUtils.uriIsExist(activity, videUrl))
		{
			return;
		}
		
		Intent videoIntent = new Intent(android.content.Intent.ACTION_VIEW);
		Log.v(TAG, "URI = "+uri.toString());
		videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		videoIntent.setDataAndType(uri, "video/*");				
		
		try 
		{
			activity.startActivity(videoIntent);
        } 
		catch (Exception e)
		{
			Log.e(TAG, e.toString(), e);
			callBack.OnScreenRecordError("0");
		}
	}

    /**
     * An active recording is cancelled, not stopped, so closing the Activity mid-recording deletes
     * the output.
     */
    public void onDestroy()
    {
        if(!isSystemSupportScreenRecord())
        {
            return ;
        }

        if (isRecording())
        {
            try
            {
            	boolean cancel = true;
            	boolean shouldShowVideo = false;
                stopRecord(cancel ,shouldShowVideo);
            }
            catch (InterruptedException e)
            {
                Log.e(TAG,e.toString(),e);
            }
        }
    }
	
	
	public interface ScreenRecordCallback
	{
		/**
		 * 录屏开始成功的时候的回调函数
		 */
		void OnScreenRecordStartSuccess(String path);
		
		/**
		 * 录屏开始失败的时候的回调函数
		 */
		void OnScreenRecordStartFail(String path);

		/**
		 * 录屏结束成功的时候的回调函数
		 * */
		void OnScreenRecordStopSuccess(String path);
		
		/**
		 * Stop and cancel failures pass the codes "0" (unsupported) or "1" (not recording) in this
		 * parameter rather than a path.
		 */
		void OnScreenRecordStopFail(String path);
		
		void OnScreenRecordCancelSuccess(String path);
		
		void OnScreenRecordCancelFail(String path);
		
		void OnScreenRecordError(String path);

	}

	/**
	 * Maps message codes onto init, startRecord and stopRecord. arg1 == 1 asks for the video to be
	 * shown; exceptions are logged, not passed on.
	 */
	private class CallbackHandler extends Handler {

		CallbackHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			try {

				switch (msg.what) {
				case MSG_INIT:
					init();
					break;
				case MSG_START:
					startRecord();
					break;
				case MSG_STOP:
					stopRecord(false, msg.arg1 == 1);
					break;
				case MSG_CANCEL:
				case MSG_ERROR:
					stopRecord(true,msg.arg1 == 1);
					
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
			}
		}

	}
	
}
