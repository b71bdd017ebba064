// Stand-in for a private more-apps library (not served here): where an app icon is to be loaded.
package moreapps.sdk.core.image;

import android.content.Context;
import android.widget.ImageView;

public class ImageRequest {
    final Context context;
    final ImageView imageView;
    private String packageName;

    private ImageRequest(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    public static ImageRequest create(Context context, ImageView imageView) {
        return new ImageRequest(context, imageView);
    }

    public ImageRequest setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }
}
