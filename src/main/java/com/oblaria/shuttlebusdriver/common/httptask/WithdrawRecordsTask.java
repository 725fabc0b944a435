/*
 * Requests one month of a driver's withdrawal records and turns the "list" array inside the
 * reply's "data" object into Withdraw beans. The constructor sets the path, token and month.
 * parseBody first applies the parent's checks and then fails if either wrapper is missing; callers
 * read the beans through getWithdraws after parsing.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.bean.Withdraw;

import java.util.LinkedList;

public class WithdrawRecordsTask extends TBCTask {

    /**
     * parseBody adds to this list without clearing it, so parsing twice on the same task appends
     * the second result to the first.
     */
    private LinkedList<Withdraw> withdraws = new LinkedList<>();

    public WithdrawRecordsTask(String token, String month) {
        this.uri = "/app/driver/withdrawRecords";
        addParam("token", token);
        addParam("month", month);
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

        for (Object object : list) {
            // Every element must be a JSON object, or the cast throws.
            JSONObject jo = (JSONObject)object;

            Withdraw withdraw = jo.toJavaObject(Withdraw.class);
            withdraws.add(withdraw);

        }

        return true;
    }

    public LinkedList<Withdraw> getWithdraws() {
        return withdraws;
    }

}
