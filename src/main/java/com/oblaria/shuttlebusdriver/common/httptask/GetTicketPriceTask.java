/*
 * Looks up the fare between two stations and keeps data.price as an Integer.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class GetTicketPriceTask extends TBCTask {
    private Integer price;

    public GetTicketPriceTask(Integer departStationId, Integer destinationStationId) {
        uri = "/app/driver/getTicketPrice";
        addParam("departStationId", departStationId);
        addParam("destinationStationId", destinationStationId);
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if (!super.parseBody(jbody)) {
            return false;
        }

        JSONObject body = jbody.getJSONObject("data");
        if (body == null) {
            return false;
        }

        // getInteger yields null when price is missing and the parse still succeeds, so callers
        // must handle a null price after a true result.
        price = body.getInteger("price");

        return true;
    }

    public Integer getPrice() {
        return price;
    }
}
