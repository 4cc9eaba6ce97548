/*
 * Builds and shows a full-screen native splash ad. createView inflates the layout and fills in the
 * title, description, button and icon. It adds either the ad's own media view or a big image, then
 * registers the clickable views with the ad data. showAd attaches the view only once a creative is
 * in place; when a big image is still downloading, it records a pending request and addBigImage
 * repeats the call after the image arrives. Showing starts a four-second countdown whose end, like
 * a tap on the skip label, calls closeAd, which reports the outcome through ADParam before the
 * base close runs.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.NotchUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

public class NativeSplashView extends BaseNativeView {
    /**
     * Root of the inflated layout; createView adds it to this view and passes it to registerView.
     */
    public View splashView;
    /**
     * Created in createView and started in showAd, so createView must run before showAd; closeAd
     * cancels it so that a skip does not lead to a second closeAd from onFinish.
     */
    public CountDownTimer countDownTimer;
    /**
     * Kept in a field so the timer's tick can reach the skip label and make it visible.
     */
    public TextView skipView;
    /**
     * Set by every showAd call and never cleared here; addBigImage checks it to replay showAd once
     * a downloaded image is in place.
     */
    public boolean pendingShow;
    /**
     * Container from the last showAd call, kept so the replay from addBigImage targets the same
     * place; null means the SDK's "natSplash" layout is used.
     */
    public ADContainer adContainer;
    /**
     * True only while a creative is in place: set at once for a media view or by addBigImage, and
     * cleared on any image failure; showAd attaches nothing while it is false.
     */
    public boolean ready;

    public NativeSplashView(Context context, NativeAdData nativeAdData) {
        super(context, nativeAdData);
    }

    /**
     * Center-cropped image tagged "bgImage"; a null bitmap leaves it empty so a later download can
     * fill it.
     */
    private ImageView createBgImage(Context context, Bitmap bitmap) {
        final ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("bgImage");

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

        return imageView;
    }

    @Override
    public void createView() {
        List<View> clickViews = new ArrayList<>();
        // Inflated without a parent, so the params that registerView receives at the end are the
        // MATCH_PARENT params set by addView.
        splashView = LayoutInflater.from(context).inflate(R.layout.native_splash_view1, null);
        TextView titleText = splashView.findViewById(R.id.title_text);
        TextView skipView = splashView.findViewById(R.id.close_view);
        final RatioFrameLayout mediaViewContainer = splashView.findViewById(R.id.fl_mediaViewContainer);
        TextView dialogText = splashView.findViewById(R.id.dialog_text);
        final DYButtonView dialogDYBtn = splashView.findViewById(R.id.dialog_dy_btn);
        RelativeLayout topLayout = splashView.findViewById(R.id.top_layout);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        // Adds the status bar height to the margin from the layout, pushing the top bar below the
        // status bar instead of replacing its spacing.
        lp.topMargin += NotchUtil.getStatusBarHeight(context);
        topLayout.setLayoutParams(lp);
        this.skipView = skipView;
        // Counts 4000 ms in 100 ms ticks, so each tick sees less than 4000 ms and seconds is 0 to
        // 3; the label shows seconds plus one, so 3950 ms reads "跳过4s" and 950 ms reads "跳过1s".
        // The null check reads the field while the update uses the local, and both point to the
        // same view.
        countDownTimer = new CountDownTimer(4 * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                if (NativeSplashView.this.skipView != null && seconds < 4) {
                    skipView.setVisibility(View.VISIBLE);
                    skipView.setText("跳过" + (seconds + 1) + "s");
                }
            }

            @Override
            public void onFinish() {
                // Reaching zero closes the ad the same way a tap on the skip label does.
                NativeSplashView.this.closeAd();
            }
        };
        // The dialog strip gets a white background with zero padding and margins, and joins the
        // list of clickable views passed to registerView.
        View dialogLayout = splashView.findViewById(R.id.dialog_layout);
        dialogLayout.setBackgroundColor(Color.WHITE);
        dialogLayout.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams dialogLayoutLayoutParams = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();
        dialogLayoutLayoutParams.setMargins(0, 0, 0, 0);
        dialogLayout.setLayoutParams(dialogLayoutLayoutParams);
        clickViews.add(dialogLayout);

        // The icon is shown only when a URL exists; on success the bitmap is also kept in
        // iconBitmap, and a failed download leaves the visible icon empty.
        String iconUrl = nativeData.getIconUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            final ImageView iconView = splashView.findViewById(R.id.img_icon);
            iconView.setVisibility(View.VISIBLE);
            NewPictureLoader.getInstance().downPictureBitmap(context, iconUrl, new NewPictureLoader.PictureBitmapListener() {
                @Override
                public void onLoadSuccess(String url, final Bitmap bitmap) {
                    iconBitmap = bitmap;
                    if (iconView != null) {
                        iconView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFail(String url, String exception) {
                }
            });
        }

        if (dialogDYBtn != null) {//dialog点击按钮
            dialogDYBtn.setButtonColor(Color.parseColor("#0099FF"));
            dialogDYBtn.setRipplesColor(Color.parseColor("#800099FF"));
        }

        // With a media view no download is needed, so the ad is ready at once. The blur background
        // is added before the media view so it is drawn beneath it, and its null bitmap makes it
        // load from getImageUrl.
        View mediaView = nativeData.getMediaView();
        if (mediaView != null) {
            ready = true;
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.gravity = Gravity.CENTER;
            mediaViewContainer.setRatio(1.6f);
            LogUtil.i("NativeSplashView", "createView has mediaView, ratio=" + 1.6f);
            addBlurBackground(mediaViewContainer, null);
            mediaViewContainer.addView(mediaView, frameLayoutParams);
            setGGLogo(mediaViewContainer);
            clickViews.add(mediaView);
        } else {
            // Without a media view, a prebuilt big bitmap is placed synchronously, otherwise the
            // image URL is downloaded; with neither, the ad fails with "-12". Each failure calls
            // openFail when the param id is not -1, otherwise it tracks LOADFAIL.
            final String imageUrl = getImageUrl();
            if (nativeData.getBigBitmap() != null) {
                addBigImage(mediaViewContainer, nativeData.getBigBitmap());
            } else if (!TextUtils.isEmpty(imageUrl)) {
                // A download failure reports "-13" and keeps ready false, so a pending showAd
                // never attaches the view.
                loadPicture(imageUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String exception) {
                        LogUtil.i("NativeSplashView", "load img failed: " + exception);
                        ready = false;
                        if (adParam.getId() != -1) {
                            adParam.openFail("-13", exception, "", "");
                        } else {
                            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                        }
                    }

                    @Override
                    public void onLoadSuccess(String url, final Bitmap bitmap) {
                        LogUtil.i("NativeSplashView", "load img Success url:" + url);
                        addBigImage(mediaViewContainer, bitmap);
                    }
                });
            } else {
                ready = false;
                if (adParam.getId() != -1) {
                    adParam.openFail("-12", "image url is null", "", "");
                } else {
                    ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
                }
            }
        }

        String desc = TextUtils.isEmpty(nativeData.getDesc()) ? "" : nativeData.getDesc();
        // The title always falls back to a fixed default, so it is never empty. As a result the
        // description text below is always shown, and it uses the title whenever the description
        // is empty.
        String title = TextUtils.isEmpty(nativeData.getTitle()) ? "猜你喜欢" : nativeData.getTitle();
        // The button falls back to a fixed default label when the ad supplies none.
        String btnText = TextUtils.isEmpty(nativeData.getButtonText()) ? "点击查看" : nativeData.getButtonText();


        if (titleText != null && !TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        if (!TextUtils.isEmpty(desc)
                || !TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(desc)) {
                desc = title;
            }
            dialogText.setVisibility(View.VISIBLE);
            dialogText.setText(desc);
        }


        // The button is the last entry in the clickable list, after the dialog strip and the media
        // view when there is one.
        clickViews.add(dialogDYBtn);
        dialogDYBtn.setText(btnText);

        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consumes clicks on the splash background
            }
        });

        // Skipping closes immediately; closeAd cancels the timer, so onFinish cannot run
        // afterwards.
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAd();
            }
        });

        // Rewrites the button label as a download proceeds: progress 42 shows "下载42%". The failed,
        // finished and installed callbacks change the label only when the ad supplied its own
        // button text, and a failure restores that text.
        nativeData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void downloadActive(int progress) {
                dialogDYBtn.setText("下载" + progress + "%");
            }

            @Override
            public void downloadFailed(int errno, String errstr) {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    dialogDYBtn.setText(nativeData.getButtonText());
                }
            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    dialogDYBtn.setText("点击安装");
                }
            }

            @Override
            public void appInstalled() {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    dialogDYBtn.setText("点击打开");
                }
            }
        });

        // This view fills its parent, and registerView receives the inflated root with the
        // collected clickable views.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(splashView, frameLayoutParams);
        nativeData.registerView((ViewGroup) splashView, clickViews, splashView.getLayoutParams());
    }

    private void loadPicture(String url, NewPictureLoader.PictureBitmapListener pictureBitmapListener) {
        NewPictureLoader.getInstance().downPictureBitmap(context, url, pictureBitmapListener);
    }

    /**
     * A null bitmap fails with "-13". Images under 150 px on either side keep their pixel size,
     * centered rather than stretched: a 120x300 image is laid out at 120x300, while a 600x400
     * image fills the container. Then the logo is added, ready is set and a pending showAd is
     * replayed.
     */
    private void addBigImage(RatioFrameLayout mediaViewContainer, Bitmap bitmap) {
        if (bitmap == null) {
            LogUtil.i("NativeSplashView", "load img failed: bitmap is null");
            ready = false;
            if (adParam.getId() != -1) {
                adParam.openFail("-13", "");
            } else {
                ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADFAIL, adParam.getCode());
            }
            return;
        }
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        if (width < 150 || height < 150) {
            frameLayoutParams.width = width;
            frameLayoutParams.height = height;
        }
        mediaViewContainer.addView(imageView, frameLayoutParams);
        setGGLogo(mediaViewContainer);
        ready = true;//图片加载完成
        if (pendingShow) {//pendingShow为true，表示有showAd方法调用过，但是图片还未加载完成
            // The replay reuses the adParam and adContainer stored by the earlier showAd call.
            showAd(adParam, adContainer);//重新调用一次showAd
        }
    }


    /**
     * With a bitmap, it layers that image and a blur overlay over the full container. With null,
     * it adds an empty background and the overlay, then downloads the ad's image into the
     * background. Either way both layers go in before the caller adds the media view.
     */
    private void addBlurBackground(RatioFrameLayout mediaViewContainer, Bitmap bitmap) {
        if (bitmap != null) {
            mediaViewContainer.addView(createBgImage(context, bitmap), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ImageView blurView = new ImageView(context);
            blurView.setScaleType(ImageView.ScaleType.FIT_XY);
            blurView.setImageResource(R.drawable.blur);

            mediaViewContainer.addView(blurView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            String url = getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                final ImageView bgView = createBgImage(context, null);
                mediaViewContainer.addView(bgView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ImageView blurView = new ImageView(context);
                blurView.setScaleType(ImageView.ScaleType.FIT_XY);
                blurView.setImageResource(R.drawable.blur);

                mediaViewContainer.addView(blurView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                // A background failure is only logged; readiness does not depend on it, because
                // ready was already set for the media view.
                loadPicture(url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String exception) {
                        LogUtil.i("NativeSplashView", "load bgimg failed: " + exception);
                    }

                    @Override
                    public void onLoadSuccess(String url, final Bitmap bitmap) {
                        if (bitmap == null) {
                            LogUtil.i("NativeSplashView", "load bgimg failed: bitmap is null");
                            return;
                        }
                        LogUtil.i("NativeSplashView", "load bgimg Success");
                        bgView.setImageBitmap(bitmap);
                    }
                });
            }

        }


        LogUtil.i("NativeSplashView", "setMediaBG end");
    }

    /**
     * Places a 30x15 dp logo at the bottom right with 5 dp bottom and 2 dp right margins. The ad
     * source label uses a 37 dp right margin, which is 2 plus 30 plus 5, so it sits 5 dp to the
     * left of the logo.
     */
    private void setGGLogo(FrameLayout mediaViewContainer) {
        ImageView imgLogo = new ImageView(context);
        // The ad's own logo bitmap is preferred, and the bundled drawable is used when there is
        // none.
        if (nativeData.getAdLogo() != null) {
            imgLogo.setImageBitmap(nativeData.getAdLogo());
        } else {
            imgLogo.setImageResource(R.drawable.bg_guanggao_vigame);
        }

        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(DipUtils.dip2px(context, 30), DipUtils.dip2px(context, 15));
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        logoParams.bottomMargin = DipUtils.dip2px(context, 5);
        logoParams.rightMargin = DipUtils.dip2px(context, 2);
        imgLogo.setId(R.id.img_logo);
        mediaViewContainer.addView(imgLogo, logoParams);
        if (!TextUtils.isEmpty(nativeData.getAdSource())) {
            TextView adSourceView = new TextView(context);
            adSourceView.setId(R.id.tv_source);
            adSourceView.setBackgroundColor(Color.parseColor("#80000000"));
            adSourceView.setText(nativeData.getAdSource());
            adSourceView.setPadding(DipUtils.dip2px(context, 5), 0, DipUtils.dip2px(context, 5), 0);
            adSourceView.setGravity(Gravity.CENTER);
            adSourceView.setTextColor(Color.WHITE);
            adSourceView.setTextSize(10);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            frameLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            frameLayoutParams.bottomMargin = DipUtils.dip2px(context, 5);
            frameLayoutParams.rightMargin = DipUtils.dip2px(context, 37);
            mediaViewContainer.addView(adSourceView, frameLayoutParams);
        }
    }

    /**
     * Cancels the countdown first so it cannot fire closeAd again. With a param id other than -1
     * it calls openSuccess; otherwise it tracks load success, show and close, in that order. The
     * base close then runs.
     */
    @Override
    public void closeAd() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (adParam.getId() != -1) {
            adParam.openSuccess();
        } else {
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.LOADSUCC, adParam.getCode());
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.SHOW, adParam.getCode());
            ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.CLOSE, adParam.getCode());
        }
        super.closeAd();
    }


    /**
     * Stores the container, the pending flag and the param before checking ready, so a replay from
     * addBigImage can use them. When ready, it fills the parent, is centered, joins the container
     * or the SDK's "natSplash" layout, reports the show and starts the countdown.
     */
    public void showAd(ADParam param, ADContainer adContainer) {

        this.adContainer = adContainer;
        pendingShow = true;//标识showAd方法被调用过
        adParam = param;
        if (ready) {//图片加载完成才showAd,ready默认为false
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayoutParams.gravity = Gravity.CENTER;
            setLayoutParams(frameLayoutParams);
            if (adContainer != null) {
                adContainer.addADView(this, "natSplash");
            } else {
                SDKManager.getInstance().getLayout("natSplash").addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Params with id -1 are reported through splashTrack as SELFSHOW instead of onADShow,
            // following the same split as the failure and close paths.
            if (adParam.getId() != -1) {
                param.onADShow();
            } else {
                ADParam.splashTrack(adParam.getValue("adAgentName"), ADParam.EVENTStatus.SELFSHOW, param.getCode());
            }
            countDownTimer.start();//开始倒计时
        }
    }
}
