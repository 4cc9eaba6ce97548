/*
 * Builds and shows a message-dialog style native ad inside a FrameLayout subclass, picking one of
 * three layouts by substyle. The constructor runs setupView, which inflates the layout, fills the
 * media area, title, description and button, and registers the clickable views with nativeData;
 * the picture may arrive asynchronously. showAd records its size and margins and sets
 * showRequested, but only lays out and attaches the view once imageReady is true; otherwise
 * addBigImage replays showAd after the bitmap lands. Setup failures are reported through
 * adParam.openFail with a code, and the close button appears after a configurable delay.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息弹窗样式原生广告(substyle 4/5/6),带关闭按钮
 */
public class NewNativeMsgView extends BaseNativeView {
    public int layoutRes;
    public ImageView closeView;
    public View dialogView;
    public TextView buttonView;
    public TextView descText;
    public int substyle;
    public RatioFrameLayout mediaContainer;
    /**
     * True once a media view or bitmap is placed, false after a load failure; while false, showAd
     * only stores its arguments.
     */
    public boolean imageReady;
    /**
     * Set by showAd so addBigImage knows to replay the show when a late image arrives.
     */
    public boolean showRequested;
    /**
     * adWidth, adHeight and the two margins keep the last showAd arguments for that replay.
     */
    public int adWidth;
    public int adHeight;
    public int leftMargin;
    public int topMargin;

    public NewNativeMsgView(@NonNull Context context, @NonNull NativeAdData nativeData) {
        super(context, nativeData);

        // setupView reads adParam.getSubstyle(), so adParam must already be non-null when this
        // constructor body runs.
        setupView();
    }

    /**
     * Stores every argument before checking imageReady, so a call made too early can be repeated
     * by addBigImage with identical values.
     */
    public void showAd(ADParam param, int width, int height, int leftMarginPx, int topMarginPx) {
        showRequested = true;
        adParam = param;
        adWidth = width;
        adHeight = height;
        leftMargin = leftMarginPx;
        topMargin = topMarginPx;
        if (!imageReady) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.topMargin = topMargin;
        params.leftMargin = leftMargin;
        setLayoutParams(params);
        ViewGroup.LayoutParams buttonLp = buttonView.getLayoutParams();
        int btnWid = buttonLp.width;
        int btnHei = buttonLp.height;
        // Substyles 4 and 6 derive the button from the ad width, e.g. width 700 gives btnWid 300
        // and btnHei 300*4/9 = 133; substyle 5 keeps the layout width and uses a sixth of the
        // height, e.g. 600 gives 100.
        switch (substyle) {
            case 4:
                btnWid = width * 3 / 7;
                btnHei = btnWid * 4 / 9;
                break;
            case 5:
                btnHei = height / 6;
                break;
            case 6:
                // Substyle 6 also pushes the media area down by a twentieth of the ad height, e.g.
                // 30 px for a height of 600.
                LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) mediaContainer.getLayoutParams();
                ll.topMargin = adHeight / 20;
                mediaContainer.setLayoutParams(ll);
                btnWid = this.adWidth * 3 / 7;
                btnHei = btnWid * 4 / 9;
                break;
        }
        // The height is only ever lowered to the computed value, never raised above what the
        // layout declared, while the width is always replaced.
        if (buttonLp.height > btnHei) {
            buttonLp.height = btnHei;
        }
        buttonLp.width = btnWid;
        // Text size is two fifths of the final button height converted to dip, e.g. 100 px at
        // density 2 gives 40 px, which is 20 dip; the button caps it at 18, the description takes
        // it uncapped and the title gets 5 more.
        float textSize = DipUtils.px2dip(context, (buttonLp.height * 2 / 5));
        buttonView.setTextSize(textSize > 18 ? 18 : textSize);
        buttonView.setLayoutParams(buttonLp);
        descText.setTextSize(textSize);
        TextView titleView = dialogView.findViewById(R.id.title_text);
        if (titleView != null) {
            titleView.setTextSize(textSize + 5);
        }
        // The close button was made INVISIBLE in setupView; it becomes visible right away for a
        // delay of 0, otherwise after the delay.
        int delay = getDelayTime(param);
        if (delay > 0) {
            // new Handler() binds to the calling thread's looper, so showAd has to run on a thread
            // that has one, normally the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeView.setVisibility(View.VISIBLE);
                }
            }, delay);
        } else {
            closeView.setVisibility(VISIBLE);
        }
        // Show and success are reported before the view is attached to the container that
        // SDKManager returns for "msg".
        param.onADShow();
        adParam.openSuccess();
        SDKManager.getInstance().getLayout("msg").addView(NewNativeMsgView.this);
    }

    private int getDelayTime(ADParam param) {
        // A negative xdelay falls back to 1000 ms, e.g. -1 gives 1000; zero and positive values
        // are used as they are.
        int time = param.getIntValue("xdelay");
        return time < 0 ? 1000 : time;
    }

    /**
     * Chooses the layout from the substyle, fills media, texts and the click list, and registers
     * the view with nativeData.
     */
    @Override
    public void setupView() {
        // Only substyles 4, 5 and 6 have a layout; any other value reports "-19" and returns
        // before any view is inflated or added.
        substyle = adParam.getSubstyle();
        switch (substyle) {
            case 4:
                layoutRes = R.layout.native_msg_dialog4;
                break;
            case 5:
                layoutRes = R.layout.native_msg_dialog5;
                break;
            case 6:
                layoutRes = R.layout.native_msg_dialog6;
                break;
            default:
                adParam.openFail("-19", "substyle does not conform to the", "", "");
                return;
        }

        List<View> clickableViews = new ArrayList<>();
        dialogView = LayoutInflater.from(context).inflate(layoutRes, null);
        closeView = dialogView.findViewById(R.id.close_view);
        mediaContainer = dialogView.findViewById(R.id.fl_mediaViewContainer);
        descText = dialogView.findViewById(R.id.dialog_text);
        buttonView = dialogView.findViewById(R.id.dialog_btn);
        mediaContainer.setScreenOrientation(1);
        // The dialog root, the media view and the button form the list later handed to
        // nativeData.registerView.
        clickableViews.add(dialogView.findViewById(R.id.dialog_layout));

        View mediaView = nativeData.getMediaView();

        if (mediaView != null) {
            imageReady = true;
            // A View can have only one parent, so the media view is detached from any previous one
            // before being added here.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            FrameLayout.LayoutParams mediaLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            mediaLp.gravity = Gravity.CENTER;
            // With a null bitmap, setMediaBackground loads the image URL itself to fill the
            // background behind the media view.
            setMediaBackground(mediaContainer, null);
            mediaContainer.addView(mediaView, mediaLp);
            setGGLogo(mediaContainer);
            clickableViews.add(mediaView);
        } else {
            String imageUrl = getImageUrl();
            // A bitmap cached on nativeData is used directly; otherwise the URL is downloaded and
            // the result cached through setBigBitmap so a later view can reuse it.
            if (nativeData.getBigBitmap() != null) {
                addBigImage(mediaContainer, nativeData.getBigBitmap());
            } else if (!TextUtils.isEmpty(imageUrl)) {
                loadImage(imageUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String content) {
                        LogUtil.i("NewNativeMsgView", "load img failed: " + content + " -- url:" + url);
                        // A failed download leaves imageReady false, so a pending showAd is never
                        // replayed and "-13" is reported.
                        imageReady = false;
                        adParam.openFail("-13", content, "", "");
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        LogUtil.i("NewNativeMsgView", "load img Success url:" + url);
                        nativeData.setBigBitmap(bitmap);
                        addBigImage(mediaContainer, bitmap);
                    }
                });
            } else {
                // With neither media view, bitmap nor URL there is nothing to show, so "-12" is
                // reported.
                imageReady = false;
                adParam.openFail("-12", "image url is null", "", "");
            }
        }

        // Empty title and button texts fall back to fixed labels, so title is never empty.
        String title = !TextUtils.isEmpty(nativeData.getTitle()) ? nativeData.getTitle() : "猜你喜欢";
        String desc = "";
        if (!TextUtils.isEmpty(nativeData.getDesc())) {
            desc = nativeData.getDesc();
        }
        String btntext = !TextUtils.isEmpty(nativeData.getButtonText()) ? nativeData.getButtonText() : "点击查看";

        TextView titleView = dialogView.findViewById(R.id.title_text);
        if (titleView != null) {
            titleView.setText(title);
        }
        // Because title is never empty this branch always runs, showing the description or, when
        // it is empty, the title.
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            desc = !TextUtils.isEmpty(desc) ? desc : title;
            descText.setVisibility(VISIBLE);
            descText.setText(desc);
        }
        if (buttonView != null) {
            clickableViews.add(buttonView);
            buttonView.setText(btntext);
        }

        // The empty listener makes the outer view clickable, so taps on it are consumed instead of
        // reaching views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        closeView.setVisibility(INVISIBLE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        // Download progress rewrites the button text with a percentage; failure restores the
        // original text, and finish or install switch to install and open labels, the last three
        // only when nativeData has button text.
        nativeData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void downloadActive(int percent) {
                if (buttonView != null) {
                    buttonView.setText("下载" + percent + "%");
                }
            }

            @Override
            public void downloadFailed(int code, String reason) {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (buttonView != null) {
                        buttonView.setText(nativeData.getButtonText());
                    }
                }
            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (buttonView != null) {
                        buttonView.setText("点击安装");
                    }
                }
            }

            @Override
            public void appInstalled() {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (buttonView != null) {
                        buttonView.setText("点击打开");
                    }
                }
            }
        });

        // The inflated dialog fills this view centered; its size is set later by showAd through
        // this view's layout params.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(dialogView, lp);
        // Registration happens after all children and listeners exist, passing the collected
        // clickable views.
        nativeData.registerView((ViewGroup) dialogView, clickableViews, dialogView.getLayoutParams());
    }

    private void addBigImage(RatioFrameLayout rf_img, Bitmap image) {
        // A null bitmap counts as a load failure: imageReady stays false and "-13" is reported
        // through the two-argument openFail.
        if (image == null) {
            LogUtil.i("NewNativeMsgView","load img failed: bitmap is null");
            imageReady = false;
            adParam.openFail("-13", "");
            return;
        }
        ImageView bigImageView = new ImageView(context);
        bigImageView.setImageBitmap(image);
        bigImageView.setId(R.id.img_big);
        int b_width = image.getWidth();
        int b_height = image.getHeight();

        FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        imgParam.gravity = Gravity.CENTER;
        // Images narrower or shorter than 150 px keep their natural size instead of filling the
        // container, e.g. 120x300 stays 120x300 centered.
        if (b_width < 150.0F || b_height < 150.0F) {
            imgParam.width = b_width;
            imgParam.height = b_height;
        }
        LogUtil.i("NewNativeMsgView", "substyle=" + substyle + " -- Ratio=" + rf_img.getRatio());
        // The blurred background is added before the picture so the FrameLayout draws the picture
        // on top, and the logo added next sits above both.
        setMediaBackground(rf_img, image);
        rf_img.addView(bigImageView, imgParam);

        setGGLogo(rf_img);
        imageReady = true;
        // Completes a show that was requested before the image was ready, using the stored size
        // and margins.
        if (showRequested) {
            showAd(adParam, adWidth, adHeight, leftMargin, topMargin);
        }
    }

    private void setGGLogo(FrameLayout rf_img) {
        ImageView iv_logo = new ImageView(context);
        if (nativeData.getAdLogo() != null) {
            iv_logo.setImageBitmap(nativeData.getAdLogo());
        } else {
            iv_logo.setImageResource(R.drawable.bg_guanggao_vigame);
        }
        // The logo is 30x15 dp at the bottom-right; the source label's 35 dp right margin places
        // it just left of the logo with a 5 dp gap.
        int logowidth = DipUtils.dip2px(context, 30);
        int logoheight = DipUtils.dip2px(context, 15);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(logowidth, logoheight);
        logoParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        iv_logo.setId(R.id.img_logo);
        rf_img.addView(iv_logo, logoParams);

        if (!TextUtils.isEmpty(nativeData.getAdSource())) {
            TextView sourceView = new TextView(context);
            sourceView.setId(R.id.tv_source);
            sourceView.setBackgroundColor(Color.parseColor("#80000000"));
            sourceView.setText(nativeData.getAdSource());
            sourceView.setPadding(DipUtils.dip2px(context, 5), 0, DipUtils.dip2px(context, 5), 0);
            sourceView.setGravity(Gravity.CENTER);
            sourceView.setTextColor(Color.WHITE);
            sourceView.setTextSize(10);
            FrameLayout.LayoutParams sourceParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            sourceParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            sourceParams.rightMargin = DipUtils.dip2px(context, 35);
            rf_img.addView(sourceView, sourceParams);
        }
    }

    private void loadImage(String url, final NewPictureLoader.PictureBitmapListener callback) {

        // Delegates to the shared NewPictureLoader instance; the callback receives either the
        // bitmap or a failure message.
        NewPictureLoader.getInstance().downPictureBitmap(context, url, callback);
    }

    private ImageView createBackgroundImage(Context context, Bitmap image) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("bgImage");
        if (image != null) {
            imageView.setImageBitmap(image);
        } else {
            imageView.setBackgroundColor(Color.parseColor("#80000000"));
        }
        return imageView;
    }

    private void setMediaBackground(final RatioFrameLayout container, Bitmap image) {
        // With a bitmap, a center-cropped copy fills the container and the blur drawable is
        // stretched over it.
        if (image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            ImageView imageView = createBackgroundImage(context, image);
            FrameLayout.LayoutParams bgLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            container.addView(imageView, bgLp);
            ImageView blurView = new ImageView(context);
            blurView.setScaleType(ImageView.ScaleType.FIT_XY);
            blurView.setImageResource(R.drawable.blur);
            FrameLayout.LayoutParams blurParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            container.addView(blurView, blurParam);
        } else {
            // Without a bitmap, a semi-transparent placeholder and the blur layer go in at once,
            // and the downloaded picture is swapped into the placeholder later.
            String imageUrl = getImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                final ImageView imageView = createBackgroundImage(context, null);
                FrameLayout.LayoutParams bgLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                bgLp.gravity = Gravity.CENTER;
                container.addView(imageView, bgLp);
                ImageView blurView = new ImageView(context);
                blurView.setScaleType(ImageView.ScaleType.FIT_XY);
                blurView.setImageResource(R.drawable.blur);
                FrameLayout.LayoutParams blurParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                container.addView(blurView, blurParam);
                // On any failure, including a null bitmap, the container itself gets the
                // semi-transparent black background and the placeholder stays empty.
                loadImage(imageUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String content) {
                        LogUtil.i("NewNativeMsgView", "load bgimg failed: " + content);
                        container.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (bitmap == null) {
                            LogUtil.i("NewNativeMsgView", "load bgimg failed: bitmap is null");
                            container.setBackgroundColor(Color.parseColor("#80000000"));
                        } else {
                            LogUtil.i("NewNativeMsgView", "load bgimg Success");
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                // No URL at all leaves only the semi-transparent black container background.
                container.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i("NewNativeMsgView", "setMediaBG end");
    }

    /**
     * Callback type that receives the view being closed.
     */
    public interface OnCloseListener {
        void onClose(View view);
    }
}
