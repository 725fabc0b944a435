/*
 * Asks for the seat sales of one route between two stations on one departure date, sending no
 * token, and collects each element of data.list as a SeatsSale. A missing data or list fails the
 * parse, while an empty list succeeds with no sales.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.SeatsSale;

import java.util.Iterator;
import java.util.LinkedList;

public class GetSeatsSaleListTask extends TBCTask {

    private LinkedList<SeatsSale> seatsSales = new LinkedList<SeatsSale>();


    /**
     * All three Integer ids must be non-null, because the Integer addParam overload calls
     * toString. departDate is sent as given.
     */
    public GetSeatsSaleListTask(Integer routeId,
                      Integer fromStationId,
                      Integer destinationStationId,
                      String departDate) {
        uri = "/app/driver/seatsSaleList";
        addParam("routeId", routeId);
        addParam("fromStationId", fromStationId);
        addParam("destinationStationId", destinationStationId);
        addParam("departDate", departDate);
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


        JSONArray list = body.getJSONArray("list");
        if (list == null) {
            return false;
        }

        // Results are appended, so the list grows if parseBody runs twice on one task.
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            JSONObject jo = (JSONObject) i.next();
            SeatsSale sale = jo.toJavaObject(SeatsSale.class);
            seatsSales.add(sale);
        }
        return true;
    }

    public LinkedList<SeatsSale> getSeatsSales() { return seatsSales; }

}
