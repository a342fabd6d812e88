/* Stand-in for the host base library that loads this SDK as a plug-in (the host is not part of this program). */
package com.dorrevik.base;

/** An order as the game hands it to the host. */
public class PayParams {
    private float money;
    private String productId, productName, body, transNo, ext, zoneId, zoneName, roleId, roleName, cpSign;

    public float getMoney() { return money; }
    public void setMoney(float money) { this.money = money; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getTransNo() { return transNo; }
    public void setTransNo(String transNo) { this.transNo = transNo; }
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
    public String getZoneId() { return zoneId; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public String getZoneName() { return zoneName; }
    public void setZoneName(String zoneName) { this.zoneName = zoneName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public String getCpSign() { return cpSign; }
    public void setCpSign(String cpSign) { this.cpSign = cpSign; }
}
