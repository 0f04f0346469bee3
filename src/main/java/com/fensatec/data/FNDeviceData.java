/*
 * A plain holder for five device strings (model, brand, platform, OS, memory), each with a getter
 * and setter. Every field stays null until it is set.
 */
package com.fensatec.data;

/**
 * Device description filled by FNSdk.getDeviceData for the game.
 */
public class FNDeviceData {
    private String model;
    private String brand;
    private String platform;
    private String os;
    private String memory;

    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }
    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }
    public String getOs() { return os; }
    public void setOs(String os) { this.os = os; }
    public String getMemory() { return memory; }
    public void setMemory(String memory) { this.memory = memory; }
}
