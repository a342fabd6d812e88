/*
 * Connects a Unity game to Tencent COS storage. Each public method takes a JSON string from the
 * game, builds one SDK request, attaches a listener and passes the request to the shared
 * COSClient. Results arrive through the listener callbacks, which pack code and msg (plus a few
 * result fields) into new JSON text and send it to the Unity object named Platform through
 * UnitySendMessage, with a separate method name for each operation and outcome. init must run
 * first, because every operation calls into mCos, which only init creates. Upload, download, file
 * delete, directory create and empty-directory remove all share that one client and its
 * configuration.
 */
package com.tortatix.wulin.module;

import android.content.Context;
import android.util.Log;

import com.tencent.cos.COSClient;
import com.tencent.cos.COSConfig;
import com.tencent.cos.common.COSEndPoint;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.CreateDirRequest;
import com.tencent.cos.model.CreateDirResult;
import com.tencent.cos.model.DeleteObjectRequest;
import com.tencent.cos.model.GetObjectRequest;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.model.RemoveEmptyDirRequest;
import com.tencent.cos.model.RemoveEmptyDirResult;
import com.tencent.cos.task.listener.ICmdTaskListener;
import com.tencent.cos.task.listener.IDownloadTaskListener;
import com.tencent.cos.task.listener.IUploadTaskListener;
import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.core.ModuleBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one configured client for its lifetime; no operation checks that the client exists, so
 * each one depends on init having run on this instance.
 */
public class CosModule extends ModuleBase{

    /**
     * Log tag used by every callback; filter on it to follow one operation from request to reply.
     */
    private String TAG = "WULIN_" + "CosModule";

    /**
     * Application id passed to the COSClient constructor in init.
     */
    private static final String appid = "YOUR_COS_APP_ID";
    /**
     * Passed as the last COSClient constructor argument; init gives every client it creates this
     * same value.
     */
    private static final String peristenceId = "qcloud_wulin";

    /**
     * Both fields are set only in init; until then mCos is null, and any operation throws a
     * NullPointerException at its final SDK call.
     */
    private COSConfig mCosConfig;
    private COSClient mCos;

    /**
     * Builds the configuration before the client because the client constructor takes it; calling
     * init again replaces both objects.
     */
    public void init(Context context) {
        //config
        mCosConfig = new COSConfig();
        // Every request from this client goes to the endpoint set here; to use another endpoint,
        // change this constant before the client is constructed.
        mCosConfig.setEndPoint(COSEndPoint.COS_SH);

        //create Cos
        mCos = new COSClient(context, appid, mCosConfig, peristenceId);
    }

    /**
     * Expects JSON with bucket, cosPath, srcPath and sign, e.g.
     * {"bucket":"b","cosPath":"/folder/a.jpg","srcPath":"/sdcard/a.jpg","sign":"s"}; the outcome
     * reaches Unity only through OnCosUploadSuccess, OnCosUploadFailed or OnCosUploadCancel.
     */
    public void upload(String jsonStr) {

        JSONObject json;
        String bucket = ""; //车库名字（自定义）
        String cosPath = ""; //COS上路径（不带bucket，例如：/folder/a.jpg）
        String srcPath = ""; //本地文件路径
        String sign = ""; //签名
        // getString throws at the first missing key, so fields after it keep their empty defaults;
        // the catch only logs, and the request below is still built and sent with whatever was
        // read.
        try {
            json = new JSONObject(jsonStr);
            bucket = json.getString("bucket");
            cosPath = json.getString("cosPath");
            srcPath = json.getString("srcPath");
            sign = json.getString("sign");
            // Only bucket, cosPath and srcPath are logged; the sign value is read but not written
            // to the log.
            Log.e(TAG, "bucket" + bucket);
            Log.e(TAG, "cosPath" + cosPath);
            Log.e(TAG, "srcPath" + srcPath);

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }

        //上传文件
        PutObjectRequest putObjectRequest = new PutObjectRequest();



        putObjectRequest.setBucket(bucket);
        putObjectRequest.setCosPath(cosPath);
        putObjectRequest.setSrcPath(srcPath);
        // The sign comes straight from the caller's JSON; this class neither computes nor checks
        // it.
        putObjectRequest.setSign(sign);
        //设置返回结果回调
        putObjectRequest.setListener(new IUploadTaskListener() {

            @Override
            public void onSuccess(COSRequest cosrequest, COSResult cosresult) {

                // The listener belongs to a PutObjectRequest, so the success result is cast to
                // PutObjectResult to reach its URL fields.
                PutObjectResult putObjectResult = (PutObjectResult) cosresult;
                Log.e(TAG, "上传succes： ret =" + cosresult.code + "; msg =" + cosresult.msg + ", result" + putObjectResult);
                if (putObjectResult != null) {
                    Log.e(TAG, "上传结果： ret =" + cosresult.code + "; msg =" + cosresult.msg);

                    JSONObject json = new JSONObject();
                    try {
                        json.put("code", putObjectResult.code);
                        json.put("msg", putObjectResult.msg);
                        // Null URL fields become empty strings because org.json's put with a null
                        // value removes the key; this keeps access_url, resource_path and url
                        // present in every success reply.
                        json.put("access_url", putObjectResult.access_url == null ? "" : putObjectResult.access_url);
                        json.put("resource_path", putObjectResult.resource_path == null ? "" : putObjectResult.resource_path);
                        json.put("url", putObjectResult.url == null ? "" : putObjectResult.url);
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString(), e);
                    }

                    // Calls the method OnCosUploadSuccess on the Unity GameObject named Platform
                    // and passes the JSON text as its single string argument.
                    UnityPlayer.UnitySendMessage("Platform", "OnCosUploadSuccess", json.toString());
                }
            }

            @Override
            public void onFailed(COSRequest cosrequest, COSResult cosresult) {

                // Failure replies carry only code and msg, so the Unity handler must not expect
                // the URL fields that the success reply has.
                Log.e(TAG, "上传出错： ret =" + cosresult.code + "; msg =" + cosresult.msg);

                JSONObject json = new JSONObject();
                try {
                    json.put("code", cosresult.code);
                    json.put("msg", cosresult.msg);

                } catch (JSONException e) {
                    Log.e(TAG, e.toString(), e);
                }

                UnityPlayer.UnitySendMessage("Platform", "OnCosUploadFailed", json.toString());
            }

            @Override
            public void onCancel(COSRequest request, COSResult result) {

                JSONObject json = new JSONObject();
                try {
                    json.put("code", result.code);
                    json.put("msg", result.msg);

                } catch (JSONException e) {
                    Log.e(TAG, e.toString(), e);
                }
                // The cancel reply has the same code and msg shape as the failure reply, but goes
                // to OnCosUploadCancel so the game can tell the two apart.
                UnityPlayer.UnitySendMessage("Platform", "OnCosUploadCancel", json.toString());
            }

            // Worked example: currentSize 512 of totalSize 2048 gives 0.25, times 100 is 25; a
            // totalSize of 0 or less yields 0 instead of dividing by it, and the int cast
            // truncates, so 99.9 becomes 99.
            @Override
            public void onProgress(COSRequest cosrequest, long currentSize, long totalSize) {
                //进度显示
                float progress = totalSize > 0 ? ((float) currentSize / totalSize) : 0;
                progress = progress * 100;
                Log.w(TAG, "进度：  " + (int)progress + "%");

                JSONObject json = new JSONObject();
                try {
                    json.put("progress", (int)progress);

                } catch (JSONException e) {
                    Log.e(TAG, e.toString(), e);
                }
            }

        });

        // This method returns nothing to the caller; the listener callbacks above are the only
        // path by which the result reaches Unity.
        mCos.putObject(putObjectRequest);

    }

    /**
     * Expects JSON with downloadURl and savePath; the callbacks send OnCosDownloadProgress,
     * OnCosDownloadSuccess, OnCosDownloadFailed or OnCosDownloadCancel to Platform.
     */
    public void download(String jsonStr){
        JSONObject json = null;
        String downloadURL = "";
        String savePath = "";
        try {
            json = new JSONObject(jsonStr);
            // The key is read as downloadURl with exactly this casing, so JSON that spells it
            // downloadURL takes the exception path and leaves the URL empty.
            downloadURL = json.getString("downloadURl");
            savePath = json.getString("savePath");
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }

        // The download is addressed by a full URL and a local save path, not by bucket and cosPath
        // like the other operations.
        GetObjectRequest getObjectRequest = new GetObjectRequest(downloadURL, savePath);
        // Unlike every other operation here, no signature is read from the JSON; the request's
        // sign is set to null.
        getObjectRequest.setSign(null);
        getObjectRequest.setListener(new IDownloadTaskListener() {
                                         @Override
                                         public void onProgress(COSRequest request, long currentSize, long totalSize) {
                                             // Same percentage formula as upload, but here every
                                             // progress callback is forwarded to Unity, so
                                             // Platform gets one OnCosDownloadProgress message per
                                             // SDK progress update.
                                             float progress = totalSize > 0 ? ((float) currentSize / totalSize) : 0;
                                             progress = progress * 100;

                                             JSONObject json = new JSONObject();
                                             try {
                                                 json.put("progress", (int)progress);

                                             } catch (JSONException e) {
                                                 Log.e(TAG, e.toString(), e);
                                             }


                                             UnityPlayer.UnitySendMessage("Platform", "OnCosDownloadProgress", json.toString());
                                         }

                                         @Override
                                         public void onSuccess(COSRequest cosrequest, COSResult cosresult) {

                                             // The success reply holds only code and msg; the
                                             // saved file is at the savePath the caller already
                                             // supplied.
                                             JSONObject json = new JSONObject();
                                             try {
                                                 json.put("code", cosresult.code);
                                                 json.put("msg", cosresult.msg);

                                             } catch (JSONException e) {
                                                 Log.e(TAG, e.toString(), e);
                                             }

                                             UnityPlayer.UnitySendMessage("Platform", "OnCosDownloadSuccess", json.toString());

                                         }

                                         @Override
                                         public void onFailed(COSRequest cosrequest, COSResult cosresult) {

                                             JSONObject json = new JSONObject();
                                             try {
                                                 json.put("code", cosresult.code);
                                                 json.put("msg", cosresult.msg);
                                             } catch (JSONException e) {
                                                 Log.e(TAG, e.toString(), e);
                                             }
                                             UnityPlayer.UnitySendMessage("Platform", "OnCosDownloadFailed", json.toString());

                                         }

                                         @Override
                                         public void onCancel(COSRequest cosrequest, COSResult cosresult) {

                                             JSONObject json = new JSONObject();
                                             try {
                                                 json.put("code", cosresult.code);
                                                 json.put("msg", cosresult.msg);

                                             } catch (JSONException e) {
                                                 Log.e(TAG, e.toString(), e);
                                             }
                                             UnityPlayer.UnitySendMessage("Platform", "OnCosDownloadCancel", json.toString());

                                         }
                                     }
        );
        mCos.getObject(getObjectRequest);
    }

    /**
     * Expects bucket, cosPath and onceSign (a different key from the sign used by upload and
     * createDir); reports OnCosDeleteFileSuccess or OnCosDeleteFileFailed.
     */
    public void deleteFile(String jsonStr){
        JSONObject json;
        String bucket = "";
        String cosPath = "";
        String onceSign = "";
        try {
            json = new JSONObject(jsonStr);
            bucket = json.getString("bucket");
            cosPath = json.getString("cosPath");
            onceSign = json.getString("onceSign");
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }

        DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest();

        deleteObjectRequest.setBucket(bucket);
        deleteObjectRequest.setCosPath(cosPath);
        deleteObjectRequest.setSign(onceSign);
        // Only success and failure are overridden, so Unity gets no cancel or progress message for
        // a file delete.
        deleteObjectRequest.setListener(
                new ICmdTaskListener() {

                    @Override
                    public void onSuccess(COSRequest cosrequest, COSResult cosresult) {

                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", cosresult.code);
                            json.put("msg", cosresult.msg);

                        } catch (JSONException e) {
                            Log.e(TAG, e.toString(), e);
                        }
                        UnityPlayer.UnitySendMessage("Platform", "OnCosDeleteFileSuccess", json.toString());

                    }

                    @Override
                    public void onFailed(COSRequest cosrequest, COSResult cosresult) {

                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", cosresult.code);
                            json.put("msg", cosresult.msg);

                        } catch (JSONException e) {
                            Log.e(TAG, e.toString(), e);
                        }
                        UnityPlayer.UnitySendMessage("Platform", "OnCosDeleteFileFailed", json.toString());

                    }
                });

        mCos.deleteObject(deleteObjectRequest);
    }

    /**
     * Expects bucket, cosPath, bizAttr and sign; they are read in that order, so JSON without
     * bizAttr throws before sign is read and both stay empty.
     */
    public void createDir(String jsonStr){
        JSONObject json;
        String bucket = "";
        String cosPath = "";
        String bizAttr ="";
        String sign = "";

        try {
            json = new JSONObject(jsonStr);
            bucket = json.getString("bucket");
            cosPath = json.getString("cosPath");
            bizAttr = json.getString("bizAttr");
            sign = json.getString("sign");

        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }


        CreateDirRequest createDirRequest = new CreateDirRequest();

        createDirRequest.setBucket(bucket);
        createDirRequest.setCosPath(cosPath);
        createDirRequest.setBizAttr(bizAttr);
        createDirRequest.setSign(sign);
        createDirRequest.setListener(
                new ICmdTaskListener() {
                    @Override
                    public void onSuccess(COSRequest cosrequest, COSResult cosresult) {
                        // Cast to CreateDirResult to add ctime, which makes this the only command
                        // reply here carrying a field beyond code and msg.
                        CreateDirResult createDirResult = (CreateDirResult) cosresult;
                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", createDirResult.code);
                            json.put("msg", createDirResult.msg);
                            json.put("ctime", createDirResult.ctime);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString(), e);
                        }

                        UnityPlayer.UnitySendMessage("Platform", "OnCosCreateDirSuccess", json.toString());


                    }

                    @Override
                    public void onFailed(COSRequest cosrequest, COSResult cosresult) {

                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", cosresult.code);
                            json.put("msg", cosresult.msg);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString(), e);
                        }

                        // The failure reply leaves out ctime, so the Unity handler sees only code
                        // and msg.
                        UnityPlayer.UnitySendMessage("Platform", "OnCosCreateDirFailed", json.toString());
                    }
                });

        mCos.createDir(createDirRequest);
    }

    /**
     * Builds a RemoveEmptyDirRequest and, like deleteFile, reads onceSign rather than sign;
     * reports OnCosDeleteDirSuccess or OnCosDeleteDirFailed.
     */
    public void deleteDir(String jsonStr){
        JSONObject json;
        String bucket = "";
        String cosPath = "";
        String onceSign = "";
        try {
            json = new JSONObject(jsonStr);
            bucket = json.getString("bucket");
            cosPath = json.getString("cosPath");
            onceSign = json.getString("onceSign");
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }

        RemoveEmptyDirRequest removeEmptyDirRequest = new RemoveEmptyDirRequest();


        removeEmptyDirRequest.setBucket(bucket);
        removeEmptyDirRequest.setCosPath(cosPath);
        removeEmptyDirRequest.setSign(onceSign);
        removeEmptyDirRequest.setListener(
                new ICmdTaskListener() {

                    @Override
                    public void onSuccess(COSRequest cosrequest, COSResult cosresult) {
                        RemoveEmptyDirResult removeEmptyDirResult = (RemoveEmptyDirResult) cosresult;

                        JSONObject json = new JSONObject();
                        try {

                            json.put("code", cosresult.code);
                            json.put("msg", cosresult.msg);

                        } catch (JSONException e) {
                            Log.e(TAG, e.toString(), e);
                        }
                        // The success reply is built from code and msg only, the same shape as the
                        // failure reply below.
                        UnityPlayer.UnitySendMessage("Platform", "OnCosDeleteDirSuccess", json.toString());

                    }

                    @Override
                    public void onFailed(COSRequest cosrequest, COSResult cosresult) {

                        JSONObject json = new JSONObject();
                        try {
                            json.put("code", cosresult.code);
                            json.put("msg", cosresult.msg);

                        } catch (JSONException e) {
                            Log.e(TAG, e.toString(), e);
                        }
                        UnityPlayer.UnitySendMessage("Platform", "OnCosDeleteDirFailed", json.toString());
                    }
                });

        // Sent through the same client as every other operation, so it uses the endpoint and app
        // id set in init.
        mCos.removeEmptyDir(removeEmptyDirRequest);
    }
}
