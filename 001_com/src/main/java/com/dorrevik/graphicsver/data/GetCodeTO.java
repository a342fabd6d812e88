/*
 * Gson-mapped response object: each field binds to the JSON key named in its @SerializedName. The
 * nested ContentTO carries an image string, a success flag and a selection code. The getters and
 * setters only read and write these fields.
 */
package com.dorrevik.graphicsver.data;

import com.google.gson.annotations.SerializedName;

public class GetCodeTO {

    /**
     * When the "code" key is absent, Gson leaves this int at 0.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("validModelType")
    private String validModelType;
    @SerializedName("actionId")
    private String actionId;
    /**
     * getContent returns null when the JSON has no "content" object.
     */
    @SerializedName("content")
    private ContentTO content;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getValidModelType() {
        return validModelType;
    }

    public void setValidModelType(String validModelType) {
        this.validModelType = validModelType;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public ContentTO getContent() {
        return content;
    }

    public void setContent(ContentTO content) {
        this.content = content;
    }

    /**
     * Declared static, so an instance can be created without an enclosing GetCodeTO.
     */
    public static class ContentTO {

        @SerializedName("image")
        private String image;
        /**
         * When the "success" key is absent, isSuccess reads false.
         */
        @SerializedName("success")
        private boolean success;
        @SerializedName("selectionCode")
        private String selectionCode;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getSelectionCode() {
            return selectionCode;
        }

        public void setSelectionCode(String selectionCode) {
            this.selectionCode = selectionCode;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }
}
