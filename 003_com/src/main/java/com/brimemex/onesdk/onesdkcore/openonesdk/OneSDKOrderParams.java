/*
 * A mutable bean the game fills in and passes to onesdkPay. It holds the order identity, price and
 * product, the paying role and server, and display strings. Nothing is validated: every setter
 * stores its argument as given, so null strings and zero or negative ints pass straight through,
 * and ints never set stay 0. toString lists all nineteen fields for logging.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

/** An order the game asks the OneSDK to pay; prices are in fen. */
public class OneSDKOrderParams {
    private String appName;
    /**
     * The game's order number, kept as a string with no format enforced here.
     */
    private String orderNum;
    /**
     * An int in fen with no decimals, so 600 means 6.00 yuan. The largest value is
     * Integer.MAX_VALUE fen.
     */
    private int price;
    /**
     * A numeric id, held apart from serverName; the class does not check that the two agree.
     */
    private int serverId;
    /**
     * An int with no unit given in this class; nothing here ties it to price.
     */
    private int exchangeRate;
    private String productId;
    private String productName;
    /**
     * Defaults to 0 when never set; no minimum is enforced.
     */
    private int productCount;
    private String productDesc;
    /**
     * Free-form text that the class neither parses nor limits.
     */
    private String ext;
    /**
     * Balance, VIP and level are strings, unlike price and serverId, so any text the game sends is
     * kept as is.
     */
    private String balance;
    private String vip;
    private String lv;
    private String partyName;
    private String roleName;
    private String roleId;
    private String serverName;
    private String company;
    private String currencyName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public int getPrice() {
        return price;
    }

    /**
     * No range check: a negative or zero price is stored unchanged.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    @Override
    public String toString() {
        // Null fields print as the word null and ints as decimals, so a fresh instance shows
        // price=0 and appName=null.
        return "OneSDKOrderParams{" +
                "appName=" + appName +
                ", orderNum=" + orderNum +
                ", price=" + price +
                ", serverId=" + serverId +
                ", exchangeRate=" + exchangeRate +
                ", productId=" + productId +
                ", productName=" + productName +
                ", productCount=" + productCount +
                ", productDesc=" + productDesc +
                ", ext=" + ext +
                ", balance=" + balance +
                ", vip=" + vip +
                ", lv=" + lv +
                ", partyName=" + partyName +
                ", roleName=" + roleName +
                ", roleId=" + roleId +
                ", serverName=" + serverName +
                ", company=" + company +
                ", currencyName=" + currencyName +
                "}";
    }
}
