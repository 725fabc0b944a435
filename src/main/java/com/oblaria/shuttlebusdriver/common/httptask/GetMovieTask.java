/*
 * Fetches one entry with no parameters and copies its path and content strings out of data. Either
 * field stays null if its key is missing, while a missing data object makes parseBody return
 * false.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;

public class GetMovieTask extends TBCTask {

    //属性
    private String path;
    private String content;

    //构造
    public GetMovieTask(){
        this.uri = "/app/driver/getMovie";
    }

    @Override
    public boolean parseBody(JSONObject jbody) {
        if(!super.parseBody(jbody))
            return false;

        JSONObject body = jbody.getJSONObject("data");
        if(body == null){
            return false;
        }
        this.path = body.getString("path");
        this.content = body.getString("content");

        return true;
    }

    public String getPath() {
        return path;
    }

    public String getContent() {
        return content;
    }
}
