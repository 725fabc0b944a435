/*
 * Fetches a contact value from data.customer. A missing data object returns false, while a missing
 * customer key still returns true with customer left null.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class GetMobileTask extends TBCTask {

	 private String customer;
	 
	public GetMobileTask() {
        this.uri = "/app/driver/getCustomerService";
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;

        JSONObject body = jbody.getJSONObject("data");
        if(body == null){
            return false;
        }
        customer = body.getString("customer");
        
        return true;
    }
    
    public String getCustomer() {
		return customer;
	}
}
