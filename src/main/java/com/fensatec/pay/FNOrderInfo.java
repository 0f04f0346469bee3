/*
 * Mutable description of one purchase item, built through public fields or one of two constructors
 * and formatted for logs. FNOrderResult keeps one as its current order.
 */
package com.fensatec.pay;

public class FNOrderInfo
{
    /*
     * 商品ID
     */
    public String Pid;
    public String StorePid;
    /*
     * 价格
     */
    public int Amount;
    /*
     * 额外词段
     */
    public String Params;
    /*
     * 商品名称
     */
    public String Title;
    /*
     * 商品描述
     */
    public String Desc;
    /**
     * Set only by direct assignment, because neither constructor fills it.
     */
    public String MoldelId;

    /*
    * 场景名
    */
    public String Scene;

    /*
     * 商品内容类型
     */
    public String ContentType;

    /**
     * Leaves every field at its default: null strings and an Amount of zero.
     */
    public FNOrderInfo() {}
    public FNOrderInfo(String pid, String storePid, int amount, String params, String title, String desc, String contentType)
    {
        Pid = pid;
        Amount = amount;
        Params = params;
        Title = title;
        Desc = desc;
        StorePid = storePid;
        ContentType = contentType;
    }

    /**
     * Same as the other constructor plus Scene, but note that scene comes third, before amount.
     */
    public FNOrderInfo(String pid, String storePid, String scene, int amount, String params, String title, String desc, String contentType)
    {
        Pid = pid;
        Amount = amount;
        Params = params;
        Title = title;
        Desc = desc;
        StorePid = storePid;
        ContentType = contentType;
        Scene = scene;
    }

    @Override
    public String toString()
    {
        // Omits StorePid and Scene, and any null string field prints as null rather than failing.
        return String.format("Pid:%s, Title:%s, Amount:%d, Desc:%s, Params:%s, ModelId:%s, ContentType:%s\n", Pid, Title, Amount, Desc,
            Params, MoldelId,ContentType);
    }
}
