package com.dorrevik.fragment.validcode;

import android.app.Activity;

import com.dorrevik.graphicsver.GraphicVerificationSdk;
import com.dorrevik.graphicsver.VerifyCallback;

/**
 * Unified check (reply 2056): the server asks for an image captcha before it goes on with a login
 * or a registration. The captcha runs in the graphic verification SDK; its action id and
 * selection code go back with the repeated request as action_id and v_params.
 */
public class ValidCodeHelper {

    private final Activity activity;
    private final ValidInParams inParams;
    private final ValidCodeCallback callback;

    public ValidCodeHelper(Activity activity, ValidInParams inParams, ValidCodeCallback callback) {
        this.activity = activity;
        this.inParams = inParams;
        this.callback = callback;
    }

    /**
     * Opens the captcha for the account or phone the server named in extend, under the action id
     * of the request it stopped.
     */
    public void verify() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        GraphicVerificationSdk.getInstance(activity).verify(activity, inParams.getValidExtend(),
                inParams.getValidActionId(), new VerifyCallback() {
                    @Override
                    public void onVerifyResult(int verificationState, String actionId, String selectionCode) {
                        ValidOutParams out = new ValidOutParams();
                        out.setValidActionId(actionId);
                        out.setValidVParams(selectionCode);
                        if (callback != null) {
                            callback.onResult(verificationState, inParams, out);
                        }
                    }
                });
    }

    /** code is the captcha SDK's state: 200 passed, any other value failed or cancelled. */
    public interface ValidCodeCallback {
        void onResult(int code, ValidInParams in, ValidOutParams out);
    }

    /** What the server sent with 2056: valid_type, action_id, extend and content. */
    public static class ValidInParams {
        private int validType;
        private String validActionId;
        private String validExtend;
        private String validContent;

        public void setValidType(int validType) {
            this.validType = validType;
        }

        public String getValidActionId() {
            return validActionId;
        }

        public void setValidActionId(String validActionId) {
            this.validActionId = validActionId;
        }

        public String getValidExtend() {
            return validExtend;
        }

        public void setValidExtend(String validExtend) {
            this.validExtend = validExtend;
        }

        public void setValidContent(String validContent) {
            this.validContent = validContent;
        }
    }

    /** What the repeated request carries: action_id and v_params. */
    public static class ValidOutParams {
        private String validActionId;
        private String validVParams;

        public String getValidActionId() {
            return validActionId;
        }

        public void setValidActionId(String validActionId) {
            this.validActionId = validActionId;
        }

        public String getValidVParams() {
            return validVParams;
        }

        public void setValidVParams(String validVParams) {
            this.validVParams = validVParams;
        }
    }
}
