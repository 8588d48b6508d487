package com.elbeto.sdk.union.api;

/**
 * Stand-in for the union host's pay bean, filled by the game through the host. The role fields
 * are inherited from RoleInfo.
 */
public class PayInfo extends RoleInfo {
    private String serverPayData;
    private String productName;
    private int buyNum;

    public String getServerPayData() {
        return serverPayData;
    }

    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }
}
