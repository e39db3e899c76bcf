/*
 * Sets up one shared object-storage client for the bucket and sends local files to it
 * asynchronously. getInstance creates the singleton lazily, initOss builds the OSS client from the
 * fixed credentials, the endpoint field and a client configuration, and upload stores one file
 * under an object key and reports the outcome through UploadCallback. The oss field is assigned
 * only in initOss, so upload needs initOss to have run on the same object first.
 */
package com.ralnolix.deepdoc.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * 阿里云OSS
 *
 */
public class OssUploadConfig {

    public static final String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    public static final String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";
    public static final String BUCKET_NAME = "deepdoc";
    /** The storage endpoint: a setting (system property deepdoc.ossEndpoint); tests point it at the stand-in server. */
    public static String endpoint = System.getProperty("deepdoc.ossEndpoint", "https://oss-cn-beijing.aliyuncs.com");
    /**
     * Kept from construction and handed to the OSS client when initOss builds it.
     */
    private Context context;
    private OSS oss;
    /**
     * Created on the first getInstance call and returned by initOss.
     */
    private static OssUploadConfig instance;
    private static final String TAG = OssUploadConfig.class.getSimpleName();

    public OssUploadConfig(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is stored; later calls return the existing object and ignore
     * their argument. The outer null check skips locking once the instance exists, and the inner
     * check stops two threads that both saw null from creating two objects.
     */
    public static OssUploadConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (OssUploadConfig.class) {
                if (instance == null) {
                    instance = new OssUploadConfig(context);
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds a new client and replaces the oss field, then returns the static singleton
     * rather than this, so getInstance(ctx).initOss() can be chained straight into upload.
     */
    public OssUploadConfig initOss() {
        /**
         * 定义OSSClient全局变量，可重复使用此变量进行Bucket的相关操作。
         */
        ClientConfiguration conf = new ClientConfiguration();

        // 连接超时，15秒
        conf.setConnectionTimeout(15 * 1000);
        // socket超时，15秒
        conf.setSocketTimeout(15 * 1000);
        // 最大并发请求数，5个
        conf.setMaxConcurrentRequest(5);
        // 失败后最大重试次数，2次
        conf.setMaxErrorRetry(2);
        // 开启日志
        OSSLog.enableLog();

        // The STS provider gets the key pair and an empty security token.
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET, "");
        // The endpoint field is read at this moment, so changing it later affects only clients
        // built afterwards.
        oss = new OSSClient(context, endpoint, credentialProvider, conf);
        return instance;
    }

    /**
     * Listener for upload results: onSuccess receives the service result, while onFailure carries
     * no detail because the error details go only to the log.
     */
    public interface UploadCallback {
        void onSuccess(PutObjectResult result);

        void onFailure();
    }

    /**
     * 具体上传的方法
     *
     * @param picDir   上传到Bucket中的目标Object名称
     * @param picPath  本地文件路径
     * @param callback 成功或失败的监听
     */
    public void upload(String picDir, String picPath, UploadCallback callback) {
        // picDir becomes the object key inside BUCKET_NAME, and picPath is the local file the SDK
        // reads from.
        PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, picDir, picPath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // The call returns without waiting; the outcome arrives later through the completion
        // callback, after any retries allowed by the initOss configuration.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The caller is notified before anything is logged, and either exception may be
                // null, so each one is checked separately.
                callback.onFailure();
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }
}
