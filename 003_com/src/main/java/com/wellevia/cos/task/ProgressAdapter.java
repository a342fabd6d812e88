/*
 * Relays each progress report (complete, target) from the transfer request unchanged to the task
 * callback's onProgress.
 */
package com.wellevia.cos.task;

final class ProgressAdapter implements com.wellevia.cos.xml.c.b {
    final UploadTask uploadTask;

    ProgressAdapter(UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public final void a(long complete, long target) {
        uploadTask.callback.onProgress(complete, target);
    }
}
