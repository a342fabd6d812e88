/*
 * Downloads an object either to a file path or as raw bytes handed to the callback, and decrypts
 * it when the response carries an x-cos-meta-encode header. download and downloadByPath pick the
 * route. Without a cut rule, the URL goes straight to downloadToTarget. With one,
 * checkEncodeHeader first probes the headers and appends the rule only to objects without that
 * header. For buckets whose ACL value is 1, downloadCached tags the URL with a COSuniqueID query
 * parameter and makes sure a temporary secret config is cached before its Destination continues
 * the chain. All results and errors end in the shared CosTaskCallBack, while the DownloadTask in
 * cache supplies configs, secrets, image paths and decryption keys.
 */
package com.wellevia.cos.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.one.networksdk.ApiServiceManager;
import com.one.networksdk.progress.ProgressListener;
import com.one.networksdk.utils.Logger;
import com.wp.bolts.Continuation;
import com.wp.bolts.Task;
import com.wellevia.cos.api.CosTaskCallBack;
import com.wellevia.cos.api.request.BaseRequestParam;
import com.wellevia.cos.api.request.DownloadRequestParam;
import com.wellevia.cos.config.ConfigCache;
import com.wellevia.cos.config.CosConfig;
import com.wellevia.cos.config.RuleConfig;
import com.wellevia.cos.config.TmpSecretCache;
import com.wellevia.cos.media.CipherUtils;
import com.wellevia.cos.media.CosUtils;
import com.wellevia.cos.media.IdGenerator;
import com.wellevia.cos.net.service.CosDynamicApiService;
import com.wellevia.cos.net.service.CosGetHeadService;
import com.wellevia.okhttp3.Headers;
import com.wellevia.okhttp3.ResponseBody;
import com.wellevia.retrofit2.Call;
import com.wellevia.retrofit2.Callback;
import com.wellevia.retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

public final class Downloader<T> extends BaseCosTask {

  /**
   * Static and read only by downloadByPath, so once any instance sets it, later calls from every
   * instance skip scheduling the cache folder cleanup.
   */
  public static Boolean cleanupDone = Boolean.FALSE;

  /**
   * Continuation that downloadCached runs once the URL is tagged and a config is usable. Callers
   * override only the method matching the destType they pass: 0 selects deliverWithPath, any other
   * value selects deliver. The base bodies do nothing.
   */
  public class Destination {

    /**
     * Read back by deliverWithPath when destType is 0; downloadToTarget fills this and ruleEnabled
     * before calling downloadCached.
     */
    public String savePath;

    public boolean ruleEnabled;

    void deliver(String imagePath) {

    }

    void deliverWithPath(String imagePath, String savePath, boolean ruleEnabled) {

    }

  }

  /**
   * Supplies the spam and default pictures that downloadWithProgress falls back to under
   * compliance handling.
   */
  RuleConfig ruleConfig;

  /**
   * Built in each constructor from the same context and callback. It provides configs, temporary
   * secrets, the download path lookup, and the downloadUrl value passed to CipherUtils for
   * decryption.
   */
  private final DownloadTask<T> cache;

  /**
   * Suffix appended to object URLs without the encode header in checkEncodeHeader. When it is null
   * or empty, both public entry points skip the header probe and download directly.
   */
  private String cuteRule;

  /**
   * Leaves requestParam and cuteRule unset, so download supplies the parameters later. A
   * downloadByPath call on such an instance goes straight to downloadToTarget and is not treated
   * as a public bucket.
   */
  public Downloader(Context context, CosTaskCallBack<T> cb) {
    this.callback = cb;
    this.context = context;
    cache = new DownloadTask<>(context, cb);
  }

  public Downloader(Context context, DownloadRequestParam param, CosTaskCallBack<T> cb,
      String rule) {
    this.requestParam = param;
    this.callback = cb;
    this.context = context;
    this.cuteRule = rule;
    cache = new DownloadTask<>(context, cb);
  }

  @Override
  final void applyParam(BaseRequestParam param) {

  }


  /**
   * Adds a COSuniqueID query parameter built from api type, business folder and uid, then runs
   * dest once a config for that key is usable. A cached config still inside its validity window is
   * copied into TmpSecretCache, and dest runs at once on the calling thread. Otherwise
   * fetchTmpSecret runs through Task.a and dest runs afterwards only if task.d() is true. A URL
   * whose query already holds COSuniqueID, or a malformed URL, returns without calling dest or the
   * callback.
   */
  private void downloadCached(String imageUrl, final Destination dest, final int destType) {
    try {
      URL newU = new URL(imageUrl);
      String query = newU.getQuery();
      if (query != null && query.contains("COSuniqueID")) {
        return;
      }
      final String uniqueKey = CosUtils
          .getUniqueId(((DownloadRequestParam) requestParam).getApiType(),
              ((DownloadRequestParam) requestParam).getBusinessFolder(),
              ((DownloadRequestParam) requestParam).getUid());
      final String imagePath;
      // Example: a URL ending p.jpg?w=1 becomes p.jpg?w=1&COSuniqueID=K, while one ending p.jpg
      // becomes p.jpg?COSuniqueID=K, where K is uniqueKey.
      if (imageUrl.contains("?")) {
        imagePath = imageUrl + "&COSuniqueID=" + uniqueKey;
      } else {
        imagePath = imageUrl + "?COSuniqueID=" + uniqueKey;
      }
      Logger.d("--DownloadImp--", "url after contact uid=" + imagePath);

      CosConfig tentativeConfig = ConfigCache.getInstance().getConfig(uniqueKey);
      {

        boolean valid = tentativeConfig != null && isConfigValid(tentativeConfig);

        if (valid) {
          TmpSecretCache.getInstance().putConfig(uniqueKey, tentativeConfig);
          if (destType == 0) {
            dest.deliverWithPath(imagePath, dest.savePath, dest.ruleEnabled);
          } else {
            dest.deliver(imagePath);

          }

        } else {
          // If task.d() is not true, the chain stops here and this method sends no onFail of its
          // own.
          Callable<Boolean> callable = () -> cache
              .fetchTmpSecret(uniqueKey,
                  ((DownloadRequestParam) requestParam).getUid(),
                  ((DownloadRequestParam) requestParam).getBusinessFolder(),
                  ((DownloadRequestParam) requestParam).getApiType());

          Task.a(callable, com.wellevia.qcloud.a.e.c.c)
              .a((Continuation<Boolean, Object>) task -> {
                if (task.d()) {
                  if (dest != null) {

                    if (destType == 0) {
                      dest.deliverWithPath(imagePath, dest.savePath, dest.ruleEnabled);
                    } else {
                      dest.deliver(imagePath);

                    }

                  }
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
   * Probes imageUrl with the head service, then downloads imagePath to savePath; in both callers
   * imagePath is the untagged URL. A non-200 status reaches onFail with that status code, and a
   * transport failure reports 7005.
   */
  private void checkEncodeHeader(final String imageUrl, final String imagePath,
      final String savePath) {

    CosGetHeadService getHeadService = ApiServiceManager.getInstance()
        .obtainService(CosGetHeadService.class);
    Call<Void> checkCall = getHeadService.getHeadsInfoByUrl(imageUrl);
    checkCall.enqueue(new Callback<Void>() {
      @Override
      public void onFailure(Call<Void> call, Throwable t) {

        callback.onFail(7005,
            "WP_COS: " + (t == null ? "WP_COS: Net Error" : t.getMessage()));
      }

      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
        int statusCode = response.code();
        if (statusCode != 200) {
          callback.onFail(statusCode, response.message());
        } else {
          Headers headers = response.headers();
          Logger.d("--DownloadImp--", "headers=" + headers);
          // Objects with the encode header are fetched without cuteRule. Both branches pass
          // ruleEnabled true, so compliance fallback stays available in downloadWithProgress.
          if (headers.names().contains("x-cos-meta-encode")) {
            downloadToTarget(imagePath, savePath, true);
          } else {
            String downPath;
            if (cuteRule.startsWith("?")) {
              downPath = imagePath + cuteRule;
            } else {
              downPath = imagePath + cuteRule;
            }
            downloadToTarget(downPath, savePath, true);
          }
        }

      }
    });

  }

  /**
   * Valid from startTime up to 60 units before expiredTime, both ends inclusive. For example, with
   * startTime 1000 and expiredTime 2000, a now value from 1000 through 1940 is accepted.
   */
  private static boolean isConfigValid(CosConfig config) {
    long now = com.wellevia.qcloud.a.c.d.a();
    return now >= config.startTime
        && now <= config.expiredTime - 60;
  }


  /**
   * Streams the body to disk and returns whether the file steps succeeded. With no decodeStr, the
   * body goes straight to savePath. Otherwise it goes to a new temp file under cos_down in the app
   * files dir and is then decrypted into savePath using the key DownloadTask parses from
   * decodeStr. An empty parsed key or a failed decryption throws an IOException with the message
   * WP_COS: empty_cos_config.
   */
  private boolean saveBody(ResponseBody body, String savePath, String decodeStr)
      throws IOException {
    Logger.d("downloadByParam convert savePath = " + savePath);
    String tmpSavePath = null;
    boolean result = false;
    //如果是加密资源，则先下载到本地，然后转换
    if (decodeStr != null) {
      String uuid = IdGenerator.newId();
      // The path is the files dir plus /cos_down/<new id>/<current millis>. The fresh id directory
      // keeps two downloads started in the same millisecond apart.
      tmpSavePath =
          context.getApplicationContext().getFilesDir().getPath() + "/cos_down" + "/" + uuid
              + "/" + System.currentTimeMillis();
      File file = new File(tmpSavePath);
      File parent = file.getParentFile();

      try {
        parent.mkdirs();
        file.createNewFile();
        // If creating the folder or file throws, result stays false even if the copy below
        // succeeds, because only the copy's catch writes result again.
        result = true;
      } catch (Exception e) {
        //ignoring
      }
    } else {
      tmpSavePath = savePath;
      result = true;
    }
    // Copies in 2048-byte chunks until read returns -1. Any exception while opening, reading or
    // writing sets result to false instead of propagating.
    byte[] bytes = new byte[2048];

    try (
        FileOutputStream os = new FileOutputStream(new File(tmpSavePath))
    ) {
      try (
          InputStream is = body.byteStream();
      ) {
        while (true) {
          int count = is.read(bytes);

          if (count == -1) {
            break;
          }
          os.write(bytes, 0, count);

        }
        os.flush();
      }

    } catch (Exception e) {
      result = false;
    }

    // Runs whenever decodeStr is non-null, after the copy and whatever result holds.
    if (decodeStr != null) {
      Logger.d("downloadByParam start to covert " + tmpSavePath + "-->" + savePath);
      DownloadTask<T> worker = cache;
      worker.parseDownloadUrl(decodeStr);
      if (TextUtils.isEmpty(worker.downloadUrl)) {
        throw new IOException("WP_COS: empty_cos_config");
      } else {
        File covertFile = CipherUtils
            .decryptFile(new File(tmpSavePath), savePath, worker.downloadUrl);
        if (covertFile != null) {
          Logger.d("downloadByParam covert success:" + covertFile.getAbsolutePath());
        } else {
          Logger.d("downloadByParam covert error");
          // onFail 7003 is sent here. The IOException thrown next carries the message that
          // downloadWithProgress skips, so this failure is reported once.
          worker.callback.onFail(7003,
              String.format("WP_COS: %s is empty", "targetFile in decryptFile"));
          throw new IOException("WP_COS: empty_cos_config");
        }

      }
    }
    return result;
  }


  /**
   * Fetches imagePath and forwards progress to callback.onProgress. An empty savePath returns the
   * body bytes; any other savePath writes them there. Both cases decrypt when an x-cos-meta-encode
   * header is present. isEncode turns on compliance fallback for non-200 responses.
   */
  final void downloadWithProgress(String imagePath, String savePath, boolean isEncode) {

    ProgressListener listener = (bytesRead, contentLength) -> callback
        .onProgress(bytesRead, contentLength);

    CosDynamicApiService service = ApiServiceManager.getInstance()
        .obtainService(CosDynamicApiService.class);
    Call<ResponseBody> call = service.downLoadByUrl(imagePath, listener);
    call.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {

        callback.onFail(7005,
            "WP_COS: " + (t == null ? "WP_COS: Net Error" : t.getMessage()));
      }

      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        int statusCode = response.code();
        if (statusCode != 200) {
          // Fallback applies only when isEncode is true and the api type's compliance flag is "1".
          // A 403 swaps in the spam picture and any other status the default picture. Both are
          // fetched with isEncode false, so a failing fallback reaches onFail instead of falling
          // back again.
          if (isEncode && requestParam != null
              && CosUtils.getComplianceFlag(
              ((DownloadRequestParam) requestParam).getApiType()).equals("1")) {
            //下载合规处理
            if (statusCode == 403) {
              Logger.e("--DownloadImp--", "下载合规处理");
              downloadToTarget(ruleConfig.getSpamPicture(), savePath, false);
            } else {
              Logger.e("--DownloadImp--", "下载失败处理");
              downloadToTarget(ruleConfig.getDefaultPicture(), savePath, false);
            }
          } else {
            callback.onFail(statusCode, response.message());
          }
          return;
        }
        Headers headers = response.headers();
        String decodeStr = null;
        if (headers != null && headers.names().contains("x-cos-meta-encode")) {
          String headerValue = headers.get("x-cos-meta-encode");
          Logger.d("downloadByParam headerValue = " + headerValue);
          // The header holds Base64 text. Its decoded string goes to parseDownloadUrl, which sets
          // the downloadUrl used as the decryption argument.
          decodeStr = new String(Base64
              .decode(headerValue, Base64.DEFAULT));
        }
        final String decodeKey = decodeStr;

        // With an empty savePath, the body bytes are cast to T and given to onSuccess in place of
        // a path. They are decrypted first when decodeKey is non-empty.
        if (TextUtils.isEmpty(savePath)) {
          Callable<T> bytesCallable = () -> {
            ResponseBody body = response.body();
            DownloadTask<T> worker = cache;
            if (TextUtils.isEmpty(decodeKey)) {
              return (T) body.bytes();
            } else {
              worker.parseDownloadUrl(decodeKey);
              if (TextUtils.isEmpty(worker.downloadUrl)) {
                throw new IOException("WP_COS: empty_cos_config");
              } else {
                byte[] targetBytes = body.bytes();
                if (targetBytes == null) {
                  return (T) targetBytes;
                }
                byte[] decryptBytes = CipherUtils
                    .decrypt(targetBytes, worker.downloadUrl);
                if (decryptBytes != null) {
                  return (T) decryptBytes;
                } else {
                  worker.callback.onFail(7003,
                      String.format("WP_COS: %s is empty", "targetBytes in decrypt"));
                  throw new IOException("WP_COS: empty_cos_config");
                }
              }
            }
          };
          Task.a(bytesCallable, com.wellevia.qcloud.a.e.c.c)
              .a((Continuation<T, Object>) task -> {
                if (!task.c()) {
                  callback.onSuccess(task.d());
                } else {
                  Logger.e("--DownloadImp--", task.e().getMessage());
                  // The empty_cos_config message marks failures that were either already reported
                  // as 7003 or end with no callback at all (an empty parsed key), so no second
                  // onFail is sent. Every other error maps to 7005.
                  if (task.e() != null && "WP_COS: empty_cos_config"
                      .equals(task.e().getMessage())) {
                    return null;
                  }
                  callback.onFail(7005,
                      "WP_COS: " +
                          (task.e() == null ? "WP_COS: Net Error" : task.e().getMessage()));
                }
                return null;
              }, com.wellevia.qcloud.a.e.c.d);
        } else {
          Callable<Boolean> boolCallable = () -> saveBody(response.body(), savePath, decodeKey);

          Task.a(boolCallable, com.wellevia.qcloud.a.e.c.c)
              .a((Continuation<Boolean, Object>) task -> {
                // Success requires Boolean.TRUE from task.d(). A false value with no exception
                // still reaches onFail 7005 with the Net Error text.
                if (Boolean.TRUE.equals(task.d())) {
                  callback.onSuccess(savePath);
                } else {
                  if (task.e() != null) {
                    Logger.e("--DownloadImp--", task.e().getMessage());
                  }
                  if (task.e() != null && "WP_COS: empty_cos_config"
                      .equals(task.e().getMessage())) {
                    return null;
                  }
                  callback.onFail(7005,
                      "WP_COS: " +
                          (task.e() == null ? "WP_COS: Net Error" : task.e().getMessage()));
                }
                return null;
              }, com.wellevia.qcloud.a.e.c.d);
        }

      }
    });
  }

  /**
   * Only an ACL value of exactly 1 counts as public. A null requestParam counts as not public,
   * which skips COSuniqueID tagging and goes straight to downloadWithProgress.
   */
  private boolean isBucketPublic() {
    return (requestParam != null
        && ((DownloadRequestParam) requestParam).getBucketAcl()
        == 1);
  }

  /**
   * Stores param and derives cacheKey from api type and business folder. It then resolves the URL
   * for imageId from the current config through Task.a. The resolved URL follows the same routing
   * as downloadByPath, with imageId passed on as the save path. A failed lookup ends with onFail
   * 7005.
   */
  public final void download(DownloadRequestParam param, String imageId) {
    this.requestParam = param;

    cacheKey = CosUtils.getCacheKey(((DownloadRequestParam) requestParam).getApiType(),
        ((DownloadRequestParam) requestParam).getBusinessFolder());

    Task.a(new Callable<T>() {
      @Override
      public T call() throws Exception {
        CosConfig config = cache.getConfig();

        return (T) cache.getDownloadImagePath(false, config, imageId);
      }
    }, com.wellevia.qcloud.a.e.c.e)
        .a((Continuation<T, Object>) task -> {
          if (task.c()) {
            callback.onFail(7005,
                "WP_COS: " + (task.e() == null ? "WP_COS: Net Error" : task.e().getMessage()));
            return null;
          }
          final String imageUrl = (String) task.d();

          if (TextUtils.isEmpty(cuteRule)) {
            downloadToTarget(imageUrl, (String) imageId, true);

          } else {
            if (isBucketPublic()) {
              // For a public bucket, the probe uses the tagged URL, while the untagged imageUrl is
              // kept for the download that downloadToTarget tags again.
              downloadCached(imageUrl, new Destination() {
                @Override
                void deliver(String imagePath) {
                  checkEncodeHeader(imagePath, imageUrl, (String) imageId);
                }
              }, 1);

            } else {
              checkEncodeHeader(imageUrl, imageUrl, (String) imageId);
            }

          }
          return null;
        }, com.wellevia.qcloud.a.e.c.d);

  }

  public final void downloadByPath(final String imageUrl, final String savePath) {

    final DownloadTask<T> worker = cache;

    // The flag is set before the cleanup task is queued.
    if (!cleanupDone) {
      cleanupDone = Boolean.TRUE;
      Logger.d("--DownloadImp--", "my start removeOldDir action");
      Task.a(new DownloadTask.CleanUpCacheFolders(worker), com.wellevia.qcloud.a.e.c.c);
    }
    if (requestParam != null) {
      Logger.d("--DownloadImp--",
          "bucketAcl=" + ((DownloadRequestParam) requestParam).getBucketAcl() + "cuteRule="
              + cuteRule);
    }

    if (!TextUtils.isEmpty(cuteRule)) {
      if (isBucketPublic()) {

        downloadCached(imageUrl, new Destination() {
          @Override
          void deliver(String imagePath) {
            checkEncodeHeader(imagePath, imageUrl, savePath);
          }
        }, 1);

      } else {
        checkEncodeHeader(imageUrl, imageUrl, savePath);

      }
    } else {

      downloadToTarget(imageUrl, savePath, true);
    }
  }

  /**
   * Last routing step before the request. A public bucket goes through downloadCached with
   * destType 0, so savePath and ruleEnabled travel in the Destination fields. Any other bucket
   * calls downloadWithProgress directly. The compliance fallback also lands here, with ruleEnabled
   * false.
   */
  public final void downloadToTarget(final String imageUrl, final String savePath,
      final boolean ruleEnabled) {

    if (requestParam != null) {
      Logger.d("--DownloadImp--",
          "bucketAcl_two=" + ((DownloadRequestParam) requestParam).getBucketAcl());
    }
    if (isBucketPublic()) {
      Destination destination = new Destination() {
        @Override
        void deliverWithPath(String imagePath, String savePath, boolean ruleEnabled) {
          downloadWithProgress(imagePath, savePath, ruleEnabled);
        }
      };
      destination.ruleEnabled = ruleEnabled;
      destination.savePath = savePath;
      downloadCached(imageUrl, destination, 0);
    } else {
      downloadWithProgress(imageUrl, savePath, ruleEnabled);

    }
  }

}
