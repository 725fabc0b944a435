/*
 * Logs in with a mobile number and a code. On success it reads data.token and stores the token
 * both in the shared DataCache and in preferences under PREFS_LAST_TOKEN. If the data object or
 * the token is missing, parseBody returns false before anything is stored.
 */
package com.oblaria.shuttlebusdriver.common.httptask;

import com.alibaba.fastjson.JSONObject;
import com.oblaria.shuttlebusdriver.common.Const;
import com.oblaria.shuttlebusdriver.common.DataCache;
import com.oblaria.shuttlebusdriver.common.PreferenceHelper;

public class CodeLoginTask extends TBCTask {
	
	private String token;
	
	public CodeLoginTask(String mobile, String code){
		this.uri = "/app/driver/codeLogin";
		this.addParam("mobile", mobile);
		this.addParam("code", code);
	}
	
	@Override
	public boolean parseBody(JSONObject jbody) {
		if(!super.parseBody(jbody))
			return false;
		
		JSONObject body = jbody.getJSONObject("data");
		if(body == null){
			return false;
		}
		
		token = body.getString("token");
		if(token == null){
			return false;
		}
		
		DataCache.getInstance().setToken(token);
		PreferenceHelper.put(Const.PREFS_LAST_TOKEN, token);
		
		return true;
	}
}
