package com.fensatec.analysis;

/**
 * A growth change (level, experience and the like), sent to the goods_flow report like a resource
 * change but with event_type "growth".
 */
public class FNGrowthInfo extends FNResourceChange {

    public FNGrowthInfo(String scene, String product_type, String product_id, String change_type, long before_num, long change_num, long after_num, String reason) {
        super(scene, product_type, product_id, change_type, before_num, change_num, after_num, reason);
        // Set after super, so it overrides the event type the resource-change constructor set.
        this.EventType = "growth";
    }
}
