// Stand-in for the legacy Tencent image upload SDK (com.tencent.upload.task.impl).
package com.tencent.upload.task.impl;

import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;

public class FileDeleteTask extends ITask {
    public interface IListener {
        void onSuccess(Void result);

        void onFailure(int errorCode, String errorMsg);
    }

    private final Const.FileType fileType;
    private final IListener listener;

    public FileDeleteTask(String bucket, Const.FileType fileType, String fileId, IListener listener) {
        this.bucket = bucket;
        this.fileType = fileType;
        this.fileId = fileId;
        this.listener = listener;
    }

    public Const.FileType getFileType() {
        return fileType;
    }

    public IListener getListener() {
        return listener;
    }
}
