/*
 * Singleton that fetches one picture on a TaskManager thread with the shared HttpClient.client,
 * then decodes the body with BitmapFactory. It posts the result back through HandlerUtil, so the
 * listener gets exactly one callback on the main thread: success with the bitmap, or failure with
 * a reason.
 */
package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.pattern.SingletonParent;
import com.brilavan.core.common.task.TaskManager;
import com.brilavan.core.common.utils.HandlerUtil;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads and decodes pictures off the main thread and answers on the main thread.
 */
public class NewPictureLoader extends SingletonParent {
    public static NewPictureLoader getInstance() {
        return getInstance(NewPictureLoader.class);
    }

    public interface PictureBitmapListener {
        void onLoadSuccess(String url, Bitmap bitmap);

        void onLoadFail(String url, String reason);
    }

    public void downPictureBitmap(Context context, final String url, final PictureBitmapListener listener) {
        TaskManager.getInstance().runProxy(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String reason;
                // try-with-resources closes the response and its body even when decoding throws.
                try (Response response = HttpClient.client.newCall(new Request.Builder().url(url).build()).execute()) {
                    // Set before decoding, so a non-success code or a missing body reports the
                    // HTTP code.
                    reason = "http code " + response.code();
                    if (response.isSuccessful() && response.body() != null) {
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                        // Only reported if decodeStream returned null on a body it got.
                        reason = "not a picture";
                    }
                } catch (Throwable e) {
                    // String.valueOf turns a null message into "null", so a reason is always
                    // given.
                    reason = String.valueOf(e.getMessage());
                }
                // Final copies are needed for capture by the main-thread runnable.
                final Bitmap result = bitmap;
                final String failReason = reason;
                // A delay of 0 just moves the callback onto the main thread's queue.
                HandlerUtil.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onLoadSuccess(url, result);
                        } else {
                            listener.onLoadFail(url, failReason);
                        }
                    }
                }, 0);
            }
        });
    }
}
