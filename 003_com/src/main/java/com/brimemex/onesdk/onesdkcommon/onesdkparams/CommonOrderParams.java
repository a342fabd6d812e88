/*
 * Adapts an OneSDKOrderParams into the BaseOrderParams shape. The constructor copies the order
 * fields that the init* overrides return. initExtraParams adds role, zone, product and price data
 * plus umId and token to the given map. umId and token come only from their setters, so they must
 * be set before initExtraParams runs or the map receives null for them.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkparams;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

public class CommonOrderParams extends BaseOrderParams {
  private static final String TAG = "CommonOrderParams";
  /**
   * Kept so initExtraParams can read fields the constructor does not copy, such as role and server
   * name.
   */
  private OneSDKOrderParams mOneSDKOrderParams;

  private String mOrderNum;
  private int mPrice;
  private int mServerId;
  private String mProductid;
  private String mProductName;
  private String mExt;
  private String umId;
  private String token;

  public CommonOrderParams(OneSDKOrderParams params) {
    mOrderNum = params.getOrderNum();
    mPrice = params.getPrice();
    mServerId = params.getServerId();
    mProductid = params.getProductId();
    mProductName = params.getProductName();
    mExt = params.getExt();
    mOneSDKOrderParams = params;
  }

  @Override
  public String initOrderNum() {
    return mOrderNum;
  }

  @Override
  public int initPrice() {
    return mPrice;
  }

  @Override
  public int initServerId() {
    return mServerId;
  }

  @Override
  public String initProductId() {
    return mProductid;
  }

  @Override
  public String initProductName() {
    return mProductName;
  }

  @Override
  public String initExtraGame() {
    return mExt;
  }

  public void setUmId(String umId) {
    this.umId = umId;
  }

  public void setToken(String token) {
    this.token = token;
  }


  @Override
  protected HashMap<String, String> initExtraParams(HashMap<String, String> params) {
    //分转成元

    BigDecimal bigFen = new BigDecimal(mOneSDKOrderParams.getPrice());

    // The price arrives in fen, and dividing by 100 gives yuan, e.g. 1999 becomes 19.99. An
    // integer divided by 100 always has a finite decimal result, so divide without a scale does
    // not throw here.
    BigDecimal bigYuan = bigFen.divide(new BigDecimal(100));

    // Forces two decimals: 100 fen divides to 1 and formats as "1.00", and 5 fen formats as
    // "0.05".
    DecimalFormat df = new DecimalFormat("#0.00");
    String price = df.format(bigYuan);
     LogUtil.d(TAG, "price = " + price);

    params.put("roleId", mOneSDKOrderParams.getRoleId());
    params.put("roleName", mOneSDKOrderParams.getRoleName());
    params.put("umid", umId);
    params.put("token", token);
    // The server id is sent as its decimal string.
    params.put("zoneId", "" + mOneSDKOrderParams.getServerId());
    params.put("zoneName", mOneSDKOrderParams.getServerName());
    params.put("productName", mOneSDKOrderParams.getProductName());
    params.put("productPrice", price + "");
    // ext is always sent empty; mExt reaches callers only through initExtraGame.
    params.put("ext", "");
    return params;
  }
}
