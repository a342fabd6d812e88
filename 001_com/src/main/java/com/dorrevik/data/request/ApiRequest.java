/*
 * Base Volley request that carries form parameters and adds failure handling. On an error it runs
 * the base delivery, then a network check, then a fire-and-forget report to a collect service.
 * Three endpoints are excluded from that handling. Subclasses supply parsing and can use
 * createGson for JSON.
 */
package com.dorrevik.data.request;

import android.net.Uri;

import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.NetCheckTool;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public abstract class ApiRequest<T> extends Request<T> {

	/**
	 * May be null; JsonRequest can create it or add url query pairs to it in its constructor.
	 */
	protected Map<String, String> params;

	public ApiRequest(int method, String url, Map<String, String> params, Response.ErrorListener listener) {
		super(method, url, listener);
		this.params = params;
	}

	protected Gson createGson() {
		GsonBuilder gb = new GsonBuilder();
		// Null fields are written as JSON null when serializing instead of being left out.
		gb.serializeNulls();
		return gb.create();
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		// getUrl can be overridden; JsonRequest rewrites it, so the endpoint match sees that form.
		String url = getUrl();
		// Failures of these three endpoints skip both the NetCheckTool handling and the collect
		// report.
		if (url.contains("api/common/getso") || url.contains("sdkv4/coll") || url.contains("sdkv4/saveNetCheckInfo")) {
			return;
		}
		NetCheckTool.check(Dorrevik.getContext(), url);
		// The collect request below has a null error listener, so its own failure stops here and
		// never sends another report.
		if (getErrorListener() != null) {
			// report the failed request to the collect service
			String desc;
			Uri collectAddress;
			// For example, with isUseHttps set, code_desc "HTTPS ERROR" is posted to the CC_HTTPS
			// report url.
			if (UriHelper.isUseHttps) {
				desc = "HTTPS ERROR";
				collectAddress = UriHelper.buildDataReportUrl(UriHelper.CC_HTTPS, desc);
			} else {
				desc = "HTTP ERROR";
				collectAddress = UriHelper.buildDataReportUrl(UriHelper.CC_HTTP, desc);
			}
			Map<String, String> errorParams = new HashMap<String, String>();
			errorParams.put("code_desc", desc);
			// Sent with no listeners, so the outcome of the report is ignored.
			JsonRequest<BaseTO> collectRequest = new JsonRequest<BaseTO>(JsonRequest.Method.POST, collectAddress.toString(), null, null, errorParams, BaseTO.class);
			RequestQueueHolder.addRequest(Dorrevik.getContext(), collectRequest);
		}
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}

}
