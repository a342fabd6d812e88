/*
 * Channel-specific ConfigReader that copies five fixed string keys from the init JSON into Param
 * entries and contributes no login or pay parameters. Each entry is stored under the same constant
 * that serves as both the JSON key and the Param name.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.content.Context;

import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.param.Param;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSDKChannelConfigReader extends ConfigReader {
  public static final String SHOW_ICON_LOCATION = "showIconLocation";
  public static final String DL_MERCHANTID = "dl_merchantId";
  public static final String DL_APPID = "dl_appId";
  public static final String DL_SERVERSEQNUM = "dl_serverSeqNum";
  public static final String DL_APPKEY = "dl_appKey";

  public OneSDKChannelConfigReader(Context cxt) {
    super(cxt);
  }

  @Override
  public HashMap<String, Param> readChannelInitParams(JSONObject initJson) throws JSONException {
    HashMap<String, Param> initParams = new HashMap<>();
    // getString throws JSONException when a key is absent, so one missing key aborts the method
    // and no partial map is returned.
    initParams.put(SHOW_ICON_LOCATION,
        new Param<>(SHOW_ICON_LOCATION, initJson.getString(SHOW_ICON_LOCATION), true));
    initParams.put(DL_MERCHANTID,
        new Param<>(DL_MERCHANTID, initJson.getString(DL_MERCHANTID), true));
    initParams.put(DL_APPID,
        new Param<>(DL_APPID, initJson.getString(DL_APPID), true));

    initParams.put(DL_SERVERSEQNUM,
        new Param<>(DL_SERVERSEQNUM, initJson.getString(DL_SERVERSEQNUM), true));
    initParams.put(DL_APPKEY,
        new Param<>(DL_APPKEY, initJson.getString(DL_APPKEY), true));
    return initParams;
  }

  @Override
  public HashMap<String, Param> readChannelLoginParams(JSONObject loginJson) throws JSONException {
    // Empty map: this channel adds no login parameters, and the pay method below returns an empty
    // map in the same way.
    HashMap<String, Param> loginParams = new HashMap<>();
    return loginParams;
  }

  @Override
  public HashMap<String, Param> readChannelPayParams(JSONObject payJson) throws JSONException {
    HashMap<String, Param> payParams = new HashMap<>();
    return payParams;
  }
}
