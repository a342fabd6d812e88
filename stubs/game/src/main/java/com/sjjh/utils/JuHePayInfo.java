/* Stand-in for the JuHe SDK's order description. */
package com.sjjh.utils;

public class JuHePayInfo {
    private String productName, productId, cpOrderId, productDesc, productPrice, productNumber, extra;
    private String roleId, roleName, roleLevel, serverId, serverName;

    public void setProductName(String v) { productName = v; }
    public void setProductId(String v) { productId = v; }
    public void setCpOrderId(String v) { cpOrderId = v; }
    public void setProductDesc(String v) { productDesc = v; }
    public void setProductPrice(String v) { productPrice = v; }
    public void setProductNumber(String v) { productNumber = v; }
    public void setExtra(String v) { extra = v; }
    public void setRoleId(String v) { roleId = v; }
    public void setRoleName(String v) { roleName = v; }
    public void setRoleLevel(String v) { roleLevel = v; }
    public void setServerId(String v) { serverId = v; }
    public void setServerName(String v) { serverName = v; }

    public String getCpOrderId() { return cpOrderId; }
    public String getProductPrice() { return productPrice; }
}
