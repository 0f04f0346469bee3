/*
 * Tracks the single current payment through a lazily created shared instance. startNewPay refuses
 * to begin while the previous payment is neither finished nor more than one second old. When it
 * does begin, it stores the order, stamps the start time and clears the id fields. Later status
 * changes move the payment toward a finished state, which isFinished and isSuccess report.
 */
package com.fensatec.pay;

import android.util.Log;

public class FNOrderResult
{
    // 当前阶段
    public PayStatus status;

    // 支付方式
    public String payMethod;

    // 订单号
    public String orderid;

    // 其他自定义的付费id
    public String payId;

    // 订单信息
    public FNOrderInfo info = new FNOrderInfo();

    // 开始支付时间
    private long startTime;

    /**
     * Shared instance, created on the first call to getInstance.
     */
    private static FNOrderResult smInstance = null;

    private static String Tag = "FNContext";

    /**
     * Example: a payment started at t=5000 ms that is still PAY_INTERFACE is refused at t=5800 but
     * accepted at t=6100, because only more than 1000 ms elapsed counts. payMethod is not cleared
     * here.
     */
    public boolean startNewPay(FNOrderInfo info)
    {
        if (!this.canPay())
        {
            return false;
        }
        this.info = info;
        startTime = System.currentTimeMillis();
        // Marks the new payment as in progress, so canPay blocks another start for the next
        // second.
        status = PayStatus.PAY_INTERFACE;
        orderid = "";
        payId = "";
        return true;
    }

    /**
     * Cancelling makes isFinished true, which lets the next startNewPay proceed at once.
     */
    public void Canceled()
    {
        status = PayStatus.CANCELED;
    }

    private void resetData()
    {
        info = new FNOrderInfo();
        status = PayStatus.PAY_INTERFACE;
        orderid = "";
        startTime = 0;
        payId = "";
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static FNOrderResult getInstance()
    {
        if (smInstance == null)
        {
            synchronized (FNOrderResult.class)
            {
                if (smInstance == null)
                {
                    smInstance = new FNOrderResult();
                }
            }
        }
        return smInstance;
    }

    public boolean isFinished()
    {
        // A fresh instance has no status yet, so it counts as finished and the first payment is
        // allowed.
        if (status == null)
        {
            Log.d(Tag, "isFinished null");
            return true;
        }

        // Any status not listed here, such as PAY_INTERFACE, falls through and counts as not
        // finished.
        switch (status)
        {
            case CANCELED:
            case CONFIRM_FAILED:
            case PAY_FAILED:
            case SUCCESS:
                return true;
        }

        return false;
    }

    public boolean isSuccess()
    {
        return status == PayStatus.SUCCESS;
    }

    public boolean canPay()
    {
        if (this.isFinished())
        {
            return true;
        }

        // Fallback for an unfinished payment: once more than one second has passed since
        // startTime, a new payment may begin anyway.
        if (System.currentTimeMillis() - startTime > 1000)
        {
            return true;
        }

        return false;
    }

    public void setOrderid(String orderid)
    {
        this.orderid = orderid;
    }

    public void setPayId(String id)
    {
        this.payId = id;
    }

    @Override
    public String toString()
    {
        // The nested info prints through its own toString, and startTime prints as raw
        // milliseconds.
        return String.format("info:%s, status:%s, payMethod:%s, orderid:%s, startTime:%s\n",
            info != null ? info.toString() : "", status, payMethod, orderid, startTime);
    }
}
