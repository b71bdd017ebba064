// Stand-in for a private more-apps library (not served here): executed with an image URL, loads it
// into the request's ImageView through Glide on the main thread.
package moreapps.sdk.core.image;

import android.app.Activity;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;

public class ImageLoadTask extends AsyncTask<String, Void, String> {
    private final ImageRequest request;

    private ImageLoadTask(ImageRequest request) {
        this.request = request;
    }

    public static ImageLoadTask create(ImageRequest request) {
        return new ImageLoadTask(request);
    }

    @Override
    protected String doInBackground(String... urls) {
        return urls != null && urls.length > 0 ? urls[0] : null;
    }

    @Override
    protected void onPostExecute(String url) {
        if (url == null || url.isEmpty() || request.imageView == null || request.context == null) return;
        if (request.context instanceof Activity) {
            Activity activity = (Activity) request.context;
            if (activity.isFinishing() || activity.isDestroyed()) return;
        }
        Glide.with(request.context).load(url).into(request.imageView);
    }
}
