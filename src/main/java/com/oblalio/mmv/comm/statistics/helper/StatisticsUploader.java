/*
 * Serializes a batch of statistics records into one delimited string, posts it asynchronously and
 * reports the outcome to the caller's callback. On a recognized success or rejection reply, the
 * record ids listed in the reply are deleted from the SQLite store, so they are not loaded again.
 */
package com.oblalio.mmv.comm.statistics.helper;

import android.content.Context;

import com.oblalio.callback.StatusListener;
import com.oblalio.mmv.comm.callback.ResultCallback;
import com.oblalio.mmv.comm.statistics.model.StatisticsRecord;
import com.oblalio.mmv.comm.statistics.store.sqlite.SqliteStatisticsStore;
import com.oblalio.mmv.comm.util.HttpRequestHelper;
import com.oblalio.mmv.comm.util.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUploader {
	public static void upload(final Context context,ArrayList<StatisticsRecord> records,final ResultCallback callback){
		try {
			StringBuilder s=new StringBuilder();
			// Each record becomes twenty fields joined by ^ and closed by |, so two records give
			// a^…^t|a^…^t|; an empty list sends an empty string.
			for (int i = 0; i < records.size(); i++) {
				StatisticsRecord r=records.get(i);
				s.append(r.getId()).append("^");
				s.append(r.getTime()).append("^");
				s.append(r.getRegditTime()).append("^");
				s.append(r.getDid()).append("^");
				s.append(r.getEquipmentId()).append("^");
				s.append(r.getUserId()).append("^");
				s.append(r.getOsType()).append("^");
				s.append(r.getOsVersion()).append("^");
				s.append(r.getActionId()).append("^");
				s.append(r.getPageId()).append("^");
				s.append(r.getActionObjective()).append("^");
				s.append(r.getActionResult()).append("^");
				s.append(r.getAppVersion()).append("^");
				s.append(r.getAppChannelId()).append("^");
				s.append(r.getNetType()).append("^");
				s.append(r.getPhoneNum()).append("^");
				s.append(r.getImei()).append("^");
				s.append(r.getMac()).append("^");
				s.append(r.getSubPage()).append("^");
				s.append(r.getSubAction()).append("|");
			}
			String batch_tracker=s.toString();
			HashMap<String, Object> param=new HashMap<String, Object>();
			param.put("batch_tracker",batch_tracker);
			HttpRequestHelper.sendRequestAsync(null, UrlUtils.buildDispatchUrl(700, 700), param, new StatusListener() {
				@Override
				public void onStatus(String statusContent) {
					// Success is detected by a substring match on the raw response. The callback
					// runs before the local delete. A response matching neither pattern is a
					// failure.
					if(statusContent.trim().contains("{\"status\":0,\"id\":700,")){//成功
						callback.onSuccess(statusContent);
						try {
							JSONObject object=new JSONObject(statusContent);
							String content=object.optString("content");
							// Turns a list like ["12","15"] into 12,15 and turns dots into commas,
							// giving the comma-separated ids that deleteByIds expects.
							content=content.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"", "").replaceAll("\\.", ",");
							if(content.length()>0){
								SqliteStatisticsStore.getInstance().deleteByIds(context, content);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(statusContent.trim().contains("{\"status\":-1,\"id\":700.1,")){
						callback.onFailure(statusContent);
						try {
							JSONObject object=new JSONObject(statusContent);
							String content=object.optString("description");
							content=content.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"", "").replaceAll("\\.", ",");
							if(content.length()>0){
								SqliteStatisticsStore.getInstance().deleteByIds(context, content);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						// Nothing is deleted here or on error, so those records stay stored and
						// are sent again on the next upload.
						callback.onFailure(statusContent);
					}
				}
				
				@Override
				public void onError() {
					callback.onFailure(null);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
