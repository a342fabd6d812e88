/*
 * Base for Gson-parsed Volley requests that keeps the form parameters in a map shared with
 * subclasses and adds a network check after errors. deliverError first hands the error to the
 * listener, then runs NetCheckTool on the failed URL unless that URL contains one of three
 * excluded paths.
 */
package com.dorrevik.data.request;

import android.text.TextUtils;

import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.util.NetCheckTool;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

public abstract class BaseGsonRequest<T> extends Request<T> {
	
	protected Map<String, String> mParams;

	public BaseGsonRequest(int method, String url, Map<String, String> params, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mParams = params;
	}
	
	protected Gson createGson(){
		GsonBuilder builder = new GsonBuilder();
		builder.serializeNulls();
		return builder.create();
	}
	
    @Override
    public Map<String, String> getParams(){
        return mParams;
    }
    
	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		
		String url = getUrl();
		// The URL comes from getUrl, so a subclass that rewrites it is checked in its rewritten
		// form; a null or empty URL is skipped.
		if(!TextUtils.isEmpty(url)
				&& !url.contains("api/common/getso")
				&& !url.contains("sdkv4/coll")
				&& !url.contains("sdkv4/saveNetCheckInfo")){
			NetCheckTool.check(Dorrevik.getContext(), url);
		}
	}
}
