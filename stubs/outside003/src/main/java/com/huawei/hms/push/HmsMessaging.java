// Stand-in for Huawei HMS push (com.huawei.hms.push.HmsMessaging): without HMS services turning push on
// completes unsuccessfully.
package com.huawei.hms.push;

import android.content.Context;

public final class HmsMessaging {
    public interface OnCompleteListener {
        void onComplete(Task task);
    }

    public static final class Task {
        private final boolean successful;
        private final Exception exception;

        Task(boolean successful, Exception exception) {
            this.successful = successful;
            this.exception = exception;
        }

        public boolean isSuccessful() {
            return successful;
        }

        public Exception getException() {
            return exception;
        }

        public Task addOnCompleteListener(OnCompleteListener listener) {
            // Calls the listener at once on the calling thread; the HMS Task posts it to the main
            // thread.
            listener.onComplete(this);
            return this;
        }
    }

    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task turnOnPush() {
        return new Task(false, new Exception("HMS Core is not available on this device"));
    }
}
