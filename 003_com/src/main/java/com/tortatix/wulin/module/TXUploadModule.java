/*
 * Uploads a local photo file to a cloud photo bucket and deletes one by file id, reporting each
 * result to the Unity "Platform" object with UnitySendMessage. Each call builds a new
 * UploadManager from the app id, sets up one task with bucket, file id and auth, and only then
 * hands it to the manager; nothing is kept between calls.
 */
package com.tortatix.wulin.module;

import android.util.Log;

import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileDeleteTask;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.core.ModuleBase;

public class TXUploadModule extends ModuleBase {

    public interface IUploadTaskListener {
        public void onUploadSucceed(FileInfo result);

        public void onUploadFailed(int errorCode, String errorMsg);

        public void onUploadProgress(long totalSize, long sendSize);

        public void onUploadStateChange(ITask.TaskState state);
    }

    public void utUpdloadPic(String appId, String fileSrcPath, String bucket, String fileId, String auth){
        UploadManager uploadManager = new UploadManager(activity, appId, Const.FileType.Photo, "qcloudphoto");
        PhotoUploadTask task = new PhotoUploadTask(fileSrcPath, new com.tencent.upload.task.IUploadTaskListener() {
            @Override
            public void onUploadSucceed(FileInfo result) {
                Log.i("TecentUT", "upload succeed: " + result.url);
                // The game receives the file id, not the URL; the URL is only logged.
                UnityPlayer.UnitySendMessage("Platform", "OnUTPicUploadSuccess", result.fileId);
            }

            @Override
            public void onUploadFailed(int errorCode, String errorMsg) {
                Log.i("TecentUT", "上传结果:失败! ret:" + errorCode + " msg:"+errorMsg);
                UnityPlayer.UnitySendMessage("Platform", "OnUTPicUploadFailed", errorMsg);
            }

            @Override
            public void onUploadProgress(long totalSize, long sendSize) {
                // 100 * sendSize is a long product divided by a float total, then truncated: 512
                // of 2048 bytes gives 25. Progress is only logged, never sent to Unity.
                long progress = (long) (100 * sendSize / (1.0f * totalSize));
                Log.i("TecentUT", "上传进度: " + progress + "%");
            }

            @Override
            public void onUploadStateChange(ITask.TaskState state) { }
        });

        Log.i("TecentUT", "after new task: " + fileSrcPath);

        task.setBucket(bucket);
        task.setFileId(fileId);
        task.setAuth(auth);
        // Bucket, file id and auth are all set before the task is queued here.
        uploadManager.upload(task);
    }

    public void utDlePic(String appId, String fileId, String bucket, String auth){
        UploadManager uploadManager = new UploadManager(activity, appId, Const.FileType.Photo, "qcloudphoto");

        // The delete uses the bucket and file id given here plus the auth set below, and goes out
        // through sendCommand rather than upload; success sends an empty string to
        // OnUTPicDelSuccess.
        FileDeleteTask deleteTask = new FileDeleteTask(bucket, Const.FileType.Photo, fileId, new FileDeleteTask.IListener() {
            @Override
            public void onSuccess(Void result) {
                Log.e("TecentUT", "删除结果:成功!");
                UnityPlayer.UnitySendMessage("Platform", "OnUTPicDelSuccess", "");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Log.e("TecentUT", "删除结果:失败! ret:" + errorCode + " msg:"+errorMsg);
                UnityPlayer.UnitySendMessage("Platform", "OnUTPicDelFailed", errorMsg);
            }
        });
        deleteTask.setAuth(auth);
        uploadManager.sendCommand(deleteTask);
    }
}
