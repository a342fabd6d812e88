/*
 * Fetches an uploaded image's width and height through the imageInfo query, stores them as JSON in
 * UploadResult.jsonInfo, and then passes that result to onSuccess. requestImageInfo builds the
 * URL. For a bucket whose ACL value is 1, it adds a COSuniqueID parameter and first makes sure a
 * usable secret config exists. fetchImageInfo sends the request, reads the body through Task.a and
 * parses the reply. When the reply is not a JSON object, the device display size is reported
 * instead, or 1080 by 1920 when there is no context.
 */
package com.wellevia.cos.task;

import android.content.Context;
import android.util.DisplayMetrics;

import com.one.networksdk.ApiServiceManager;
import com.one.networksdk.utils.Logger;
import com.wp.bolts.Continuation;
import com.wp.bolts.Task;
import com.wellevia.cos.api.CosTaskCallBack;
import com.wellevia.cos.api.request.UploadRequestParam;
import com.wellevia.cos.api.result.UploadResult;
import com.wellevia.cos.config.ConfigCache;
import com.wellevia.cos.config.CosConfig;
import com.wellevia.cos.config.TmpSecretCache;
import com.wellevia.cos.manager.CosHelper;
import com.wellevia.cos.media.CosUtils;
import com.wellevia.cos.media.ThreadHelper;
import com.wellevia.cos.net.service.CosImageInfoService;
import com.wellevia.okhttp3.ResponseBody;
import com.wellevia.retrofit2.Call;
import com.wellevia.retrofit2.Callback;
import com.wellevia.retrofit2.Response;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageInfoFetcher<T> {

  /**
   * Receives either the completed UploadResult through onSuccess or a 7006 error; requestImageInfo
   * also passes it to CosHelper.requestTmpSecret.
   */
  CosTaskCallBack<T> callback;

  Context context;

  public ImageInfoFetcher(Context context, CosTaskCallBack<T> cb) {
    this.callback = cb;
    this.context = context;
  }


  /**
   * Transport failures and non-200 statuses report 7006. On status 200 the body is read through
   * ThreadHelper and Task.a. A null body returns with no callback at all.
   */
  public final void fetchImageInfo(final UploadResult result, String imagePath) {

    CosImageInfoService imageInfoService = ApiServiceManager.getInstance()
        .obtainService(CosImageInfoService.class);

    Call<ResponseBody> call = imageInfoService.getImageInfo(imagePath);
    call.enqueue(new Callback<ResponseBody>() {

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.onFail(7006,
            "WP_COS: " + (t == null ? "GET IMAGE INFO ERR" : t.getMessage()));
      }

      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        int statusCode = response.code();
        if (statusCode != 200) {
          callback.onFail(7006,
              "WP_COS: get imageInfo error,statusCode is " + statusCode);
          Logger.e("--ImageInfoImpl--", "statusCode is not 200 ");
          return;
        }
        ThreadHelper.execute(new Runnable() {
          @Override
          public void run() {
            if (response.body() == null) {
              return;
            }
            // An IOException while reading is only printed. The callable then returns null instead
            // of text.
            Task.a((Callable) () -> {
              byte[] bytes = null;

              try {
                bytes = response.body().bytes();
              } catch (IOException e) {
                e.printStackTrace();
              }
              if (bytes == null) {
                return null;
              }

              String sourceResult = new String(bytes);

              return sourceResult;
            }, com.wellevia.qcloud.a.e.c.c)
                .a((Continuation<String, Object>) task -> {
                  if (task.d() != null) {
                    String sourceResult = task.d();
                    Logger.e("--ImageInfoImpl--", "sourceResult=" + sourceResult);
                    //解析后台返回的信息
                    if (sourceResult != null && sourceResult.startsWith("{")) {
                      try {
                        JSONObject jSONObject = new JSONObject(
                            sourceResult);
                        JSONObject temp = new JSONObject();
                        temp.put("width", jSONObject.optString("width"));
                        temp.put("height", jSONObject.optString("height"));
                        result.jsonInfo = temp.toString();
                        Logger.e("--ImageInfoImpl--", "imageinfo=" + result.jsonInfo);
                        callback.onSuccess(result);
                      } catch (JSONException e) {
                        callback.onFail(7006,
                            "WP_COS: " + e.getMessage());
                        e.printStackTrace();
                      }
                    } else {
                      // Fallback for a reply that is not a JSON object. Display width and height
                      // go in as numbers, while the no-context defaults go in as the strings
                      // "1080" and "1920". A JSONException here is only printed, and no callback
                      // is sent.
                      JSONObject temp = new JSONObject();
                      try {
                        if (context != null) {
                          DisplayMetrics dm = context.getApplicationContext()
                              .getResources()
                              .getDisplayMetrics();
                          temp.put("width", dm.widthPixels);
                          temp.put("height", dm.heightPixels);
                        } else {
                          temp.put("width", "1080");
                          temp.put("height", "1920");
                        }
                        result.jsonInfo = temp.toString();
                        callback.onSuccess(result);
                      } catch (JSONException e) {
                        e.printStackTrace();
                      }
                    }
                  } else {
                    // Same display-size fallback, taken when task.d() is null.
                    JSONObject temp = new JSONObject();
                    try {
                      if (context != null) {
                        DisplayMetrics dm = context.getApplicationContext().getResources()
                            .getDisplayMetrics();
                        temp.put("width", dm.widthPixels);
                        temp.put("height", dm.heightPixels);
                      } else {
                        temp.put("width", "1080");
                        temp.put("height", "1920");
                      }
                      result.jsonInfo = temp.toString();
                      callback.onSuccess(result);
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                  }
                  return null;
                }, com.wellevia.qcloud.a.e.c.d);

          }
        });

      }

    });

  }

  /**
   * Appends ?imageInfo to url. A bucket whose ACL is not 1 is queried right away. Otherwise the
   * URL gets COSuniqueID and is sent once a valid cached or freshly requested config exists for
   * that key. Example: a url ending p.jpg becomes p.jpg?imageInfo&COSuniqueID=K, because the
   * appended ?imageInfo already supplies a query.
   */
  public final void requestImageInfo(final UploadResult result, String url,
      UploadRequestParam param) {

    String imagePath = url + "?imageInfo";
    if (param.getBucketAcl() != 1) {
      Logger.d("--ImageInfoImpl--", "getImageInfoAction immedial");
      fetchImageInfo(result, imagePath);
      return;
    }
    try {
      URL newU = new URL(imagePath);
      String query = newU.getQuery();
      Logger.d("--ImageInfoImpl--", "query=" + query);
      // A URL already carrying COSuniqueID, or a malformed one, ends here without any callback.
      if (query != null && query.contains("COSuniqueID")) {
        return;
      }
      final String uniqueKey = CosUtils
          .getUniqueId(param.getApiType(), param.getBusinessFolder(),
              param.getUid());

      if (imagePath.contains("?")) {
        imagePath = imagePath + "&COSuniqueID=" + uniqueKey;
      } else {
        imagePath = imagePath + "?COSuniqueID=" + uniqueKey;
      }
      final String catchPath = imagePath;
      Logger.d("--ImageInfoImpl--", "imagePath=" + imagePath);

      CosConfig tentativeConfig = ConfigCache.getInstance().getConfig(uniqueKey);
      {
        boolean valid = tentativeConfig != null && isConfigValid(tentativeConfig);
        if (valid) {
          Logger.d("--ImageInfoImpl--", "getImageInfoAction  have a valid config");
          TmpSecretCache.getInstance().putConfig(uniqueKey, tentativeConfig);

          fetchImageInfo(result, imagePath);
        } else {
          // The continuation calls fetchImageInfo with the tagged catchPath only when task.d() is
          // true; otherwise this method sends no callback itself.
          Callable<Boolean> callable = () -> CosHelper
              .requestTmpSecret(uniqueKey, param.getUid(), param.getBusinessFolder(),
                  param.getApiType(), callback);

          Task.a(callable, com.wellevia.qcloud.a.e.c.c)
              .a((Continuation<Boolean, Object>) task -> {
                if (task.d()) {
                  Logger.d("--ImageInfoImpl--", "getImageInfoAction after get requestTmpSecret");
                  fetchImageInfo(result, catchPath);
                }
                return null;
              }, com.wellevia.qcloud.a.e.c.d);
        }
      }
    } catch (MalformedURLException m) {
      m.printStackTrace();
    }

  }

  /**
   * Accepts now from startTime through expiredTime minus 60, both ends included. With 1000 and
   * 2000, for example, 1940 passes and 1941 fails.
   */
  private static boolean isConfigValid(CosConfig config) {
    long now = com.wellevia.qcloud.a.c.d.a();
    return now >= config.startTime
        && now <= config.expiredTime - 60;
  }

}
