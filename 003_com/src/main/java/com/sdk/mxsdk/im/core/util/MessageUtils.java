/*
 * Converts message bodies between MXMessage objects and JSON, using the message type number to
 * choose both the body class and the MXMessage getter or setter. messageBodyToJson picks the body
 * with body() and writes it; jsonToMessageBody picks the class with bodyClass(), parses, then
 * stores the result with the matching setter. The three switches must list the same type numbers;
 * type 8 and any other unlisted number have no body.
 */
package com.sdk.mxsdk.im.core.util;

import com.brimemex.google.gson.Gson;
import com.brimemex.google.gson.GsonBuilder;
import com.sdk.mxsdk.bean.MXMessage;
import com.sdk.mxsdk.bean.body.MXCustomMsg;
import com.sdk.mxsdk.bean.body.MXFaceMsg;
import com.sdk.mxsdk.bean.body.MXFileMsg;
import com.sdk.mxsdk.bean.body.MXImageMsg;
import com.sdk.mxsdk.bean.body.MXLocationMsg;
import com.sdk.mxsdk.bean.body.MXPassMsg;
import com.sdk.mxsdk.bean.body.MXSoundMsg;
import com.sdk.mxsdk.bean.body.MXTextMsg;
import com.sdk.mxsdk.bean.body.MXVideoMsg;

/**
 * The message body wire format: the body object of the message's type as JSON (its exposed
 * fields), e.g. text {"content":"hi"}, pass-through {"data":[...bytes]}.
 */
public final class MessageUtils {
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private MessageUtils() {
    }

    /**
     * Maps a message type to its body class; null for any unlisted type, e.g. 8 or 101, which
     * makes jsonToMessageBody return the message unchanged.
     */
    private static Class<?> bodyClass(int msgType) {
        switch (msgType) {
            case 1: return MXTextMsg.class;
            case 2: return MXFaceMsg.class;
            case 3: return MXImageMsg.class;
            case 4: return MXLocationMsg.class;
            case 5: return MXSoundMsg.class;
            case 6: return MXVideoMsg.class;
            case 7: return MXFileMsg.class;
            case 9: return MXPassMsg.class;
            case 100: return MXCustomMsg.class;
            default: return null;
        }
    }

    private static Object body(MXMessage m, int msgType) {
        switch (msgType) {
            case 1: return m.getTextMsg();
            case 2: return m.getFaceMsg();
            case 3: return m.getImageMsg();
            case 4: return m.getLocationMsg();
            case 5: return m.getSoundMsg();
            case 6: return m.getVideoMsg();
            case 7: return m.getFileMsg();
            case 9: return m.getPassMsg();
            case 100: return m.getCustomMsg();
            default: return null;
        }
    }

    /** The body of the given type as JSON; "{}" when the message has no such body. */
    public static String messageBodyToJson(MXMessage message, int msgType) {
        Object body = body(message, msgType);
        // An absent body, including any for an unlisted type, serialises as "{}" rather than
        // "null", e.g. type 1 on a message with no text body.
        return body == null ? "{}" : GSON.toJson(body);
    }

    /** Sets the body parsed from JSON on the message and returns the message. */
    public static MXMessage jsonToMessageBody(MXMessage message, String json, int msgType) {
        Class<?> cls = bodyClass(msgType);
        // Null, empty or unknown-type input returns the message untouched, so an existing body of
        // that type is kept rather than cleared.
        if (cls == null || json == null || json.isEmpty()) {
            return message;
        }
        Object body;
        try {
            body = GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            // Malformed JSON is logged and swallowed; the message comes back unchanged, so the
            // caller cannot tell this from a type with nothing to parse.
            Logger.e("MessageUtils", "bad body for type " + msgType + ": " + e);
            return message;
        }
        switch (msgType) {
            case 1: message.setTextMsg((MXTextMsg) body); break;
            case 2: message.setFaceMsg((MXFaceMsg) body); break;
            case 3: message.setImageMsg((MXImageMsg) body); break;
            case 4: message.setLocationMsg((MXLocationMsg) body); break;
            case 5: message.setSoundMsg((MXSoundMsg) body); break;
            case 6: message.setVideoMsg((MXVideoMsg) body); break;
            case 7: message.setFileMsg((MXFileMsg) body); break;
            case 9: message.setPassMsg((MXPassMsg) body); break;
            case 100: message.setCustomMsg((MXCustomMsg) body); break;
            default: break;
        }
        return message;
    }
}
