/* Stand-in for the veltevio host SDK that calls the DangLe channel bridge (the host is not part of this program). */
package com.veltevio.sdk.access;

/** An order the game asks the host to pay; mItemPrice is in yuan. */
public class GPSDKGamePayment {
    public String mItemId;
    public String mItemName;
    public String mPaymentDes;
    public String mSerialNumber;
    public String mServerId;
    public String mServerName;
    public float mItemPrice;
}
