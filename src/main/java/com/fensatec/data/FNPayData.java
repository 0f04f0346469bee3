/*
 * Carries one payment's details as a mutable value object. addPayReportMission reads every field
 * through the getters when the report is sent, and the ints are sent as decimal strings.
 */
package com.fensatec.data;

public class FNPayData {
    private String OrderId;
    private String ThirdOrderId;
    private String PayOption;
    private String ProductId;
    private String ProductName;
    private int ProductCount;
    /**
     * Sent as scene_id in the pay report.
     */
    private int Scene;
    /**
     * Sent twice in the pay report, as both pay_amt and original_pay_amt, so the two always match.
     */
    private int PayAmount;

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getThirdOrderId() {
        return ThirdOrderId;
    }

    public void setThirdOrderId(String thirdOrderId) {
        ThirdOrderId = thirdOrderId;
    }

    public String getPayOption() {
        return PayOption;
    }

    public void setPayOption(String payOption) {
        PayOption = payOption;
    }

    public String getProductId() {
        return ProductId;
    }

    public void setProductId(String productId) {
        ProductId = productId;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public int getProductCount() {
        return ProductCount;
    }

    public void setProductCount(int productCount) {
        ProductCount = productCount;
    }

    public int getScene() {
        return Scene;
    }

    public void setScene(int scene) {
        Scene = scene;
    }

    public int getPayAmount() {
        return PayAmount;
    }

    public void setPayAmount(int payAmount) {
        PayAmount = payAmount;
    }

    /**
     * Fills all eight fields in parameter order without checks. Null strings stay null here, and
     * encodePostParam later leaves them out of the posted form.
     */
    public FNPayData(String orderId, String thirdOrderId, String payOption, String productId, String productName, int productCount, int scene, int payAmount) {
        OrderId = orderId;
        ThirdOrderId = thirdOrderId;
        PayOption = payOption;
        ProductId = productId;
        ProductName = productName;
        ProductCount = productCount;
        Scene = scene;
        PayAmount = payAmount;
    }
}
