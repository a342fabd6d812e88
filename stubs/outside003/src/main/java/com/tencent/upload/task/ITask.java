// Stand-in for the legacy Tencent image upload SDK (com.tencent.upload.task): a task and its states.
package com.tencent.upload.task;

public abstract class ITask {
    public enum TaskState {
        WAITING, SENDING, SUCCEED, FAILED, CANCELLED
    }

    protected String bucket = "";
    protected String fileId = "";
    protected String auth = "";
    protected volatile TaskState state = TaskState.WAITING;

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getBucket() {
        return bucket;
    }

    public String getFileId() {
        return fileId;
    }

    public String getAuth() {
        return auth;
    }

    public TaskState getState() {
        return state;
    }
}
