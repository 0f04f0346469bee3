/*
 * Records one change to a product count, with its scene, type, reason and before, change and after
 * amounts, and turns it into JSON with snake_case keys or a one-line text. The three counts are
 * stored exactly as given and never checked against each other.
 */
package com.fensatec.analysis;

import org.json.JSONException;
import org.json.JSONObject;

public class FNResourceChange {
    public String Scene;
    public String ProductType;
    public  String ProductId;
	public  String ChangeType;
    public long BeforeNum;
    public  long ChangeNum;
    public  long AfterNum;
    public  String Reason;
    public String EventType = "";
    public String ProductFeature = "";

    /**
     * EventType and ProductFeature keep their "" defaults with this constructor.
     */
    public FNResourceChange(String scene, String product_type, String product_id, String change_type, long before_num, long change_num, long after_num, String reason) {
        this.Scene = scene;
        this.ProductType = product_type;
        this.ProductId = product_id;
        this.ChangeType = change_type;
        this.BeforeNum = before_num;
        this.ChangeNum = change_num;
        this.AfterNum = after_num;
        this.Reason = reason;
    }

    /**
     * event_type comes before product_feature in the argument list, though the fields are assigned
     * in the other order.
     */
    public FNResourceChange(String scene, String product_type, String product_id,
                            String change_type, long before_num, long change_num,
                            long after_num, String reason, String event_type, String product_feature) {
        this.Scene = scene;
        this.ProductType = product_type;
        this.ProductId = product_id;
        this.ChangeType = change_type;
        this.BeforeNum = before_num;
        this.ChangeNum = change_num;
        this.AfterNum = after_num;
        this.Reason = reason;
        this.ProductFeature = product_feature;
        this.EventType = event_type;
    }

    /**
     * BeforeNum, ChangeNum and AfterNum go to product_cnt_before, product_cnt and
     * product_cnt_after; on JSONException the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("scene", this.Scene);
            json.put("product_type", this.ProductType);
            json.put("product_id", this.ProductId);
            json.put("change_type", this.ChangeType);
            json.put("product_cnt_before", this.BeforeNum);
            json.put("product_cnt", this.ChangeNum);
            json.put("product_cnt_after", this.AfterNum);
            json.put("reason", this.Reason);
            json.put("event_type", this.EventType);
            json.put("product_feature", this.ProductFeature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        // %d formats the long counts; the text ends with a newline.
        return String.format("Scene:%s, ProductType:%s, ProductId:%s, ChangeType:%s, BeforeNum:%d, ChangeNum:%d, AfterNum:%d, Reason:%s EventType:%s ProductFeature:%s\n",
                this.Scene, this.ProductType, this.ProductId, this.ChangeType, this.BeforeNum, this.ChangeNum,
                this.AfterNum, this.Reason, this.EventType, this.ProductFeature);
    }
}
