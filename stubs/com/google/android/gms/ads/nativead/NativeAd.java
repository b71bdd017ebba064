// Stand-in for the Google Mobile Ads SDK (not served here): a native ad with short plain assets
// ("Ad" headline and advertiser, "Open" call to action, a grey icon, no star rating, no video).
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;

public class NativeAd {
    private final ResponseInfo responseInfo = new ResponseInfo();
    private final Image icon = new Image(new ColorDrawable(Color.LTGRAY));
    private final VideoController videoController = new VideoController();
    private final MediaContent mediaContent = () -> videoController;

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public String getHeadline() {
        return "Ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getAdvertiser() {
        return "Ad";
    }

    public Image getIcon() {
        return icon;
    }

    public Double getStarRating() {
        return null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    /**
     * Empty here; the SDK frees the ad's resources.
     */
    public void destroy() {
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
