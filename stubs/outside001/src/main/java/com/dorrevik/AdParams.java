/* Stand-in for the host base library that loads this SDK as a plug-in (the host is not part of this program). */
package com.dorrevik;

/** An ad show request as the game hands it to the host. */
public class AdParams {
    private String adUnitId, cpOrderId, fxOrderId;

    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public String getCpOrderId() { return cpOrderId; }
    public void setCpOrderId(String cpOrderId) { this.cpOrderId = cpOrderId; }
    public String getFxOrderId() { return fxOrderId; }
    public void setFxOrderId(String fxOrderId) { this.fxOrderId = fxOrderId; }
}
