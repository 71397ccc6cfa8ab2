package com.oblalio.device;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	/**
	 * Returns null, never throws, when the text is not a JSON object.
	 */
	public static JSONObject parseJson(String str){
		JSONObject jb=null;
		try{
			jb=new JSONObject(str);
		}catch(JSONException je){
			//json is not right, do nothing
		}
		catch(Exception ex){
			//do nothing
		}
		return jb;
	}
}
