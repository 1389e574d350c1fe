/*
 * Loads images into an ImageView through Glide, using one Context. One overload always skips both
 * the disk and the memory cache and fits the image to a given size. The other caches on disk,
 * treats -1 as no placeholder and 0 as no size, and lets the caller choose center crop or fit
 * center. clear cancels whatever Glide is loading into a view.
 */
package com.belritix.smartmansions.displayingbitmaps.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class GlideHelper {
    private static final String LOG_TAG = "GlideHelper";
    private final Context mContext;

    public GlideHelper(final Context context) {
        mContext = context;
    }

    /**
     * Cancels any pending Glide load for this view and frees what it held. A null view is ignored.
     */
    public void clear(ImageView imageView) {
        if (imageView != null) {
            Glide.with(mContext).clear(imageView);
        }
    }

    public void loadLocalThumbnailBitmap(final String url, final ImageView imageView,
                                         int width, int height, int defaultPlaceholderId, RequestListener listener) {
        // No disk cache and skipMemoryCache mean every call decodes the source again, so edits to
        // a local file show up at once.
        DiskCacheStrategy strategy = DiskCacheStrategy.NONE;
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(strategy)
                .skipMemoryCache(true)
                .dontTransform()
                .override(width, height)
                .placeholder(defaultPlaceholderId)
                .fitCenter()
                .priority(Priority.HIGH);

        Glide.with(mContext)
                .load(url)
                .listener(listener)
                .apply(options).into(imageView);
    }
    public void loadLocalThumbnailBitmap(final String url, final ImageView imageView,
                                         int width, int height, int defaultPlaceholderId, RequestListener listener,
                                         boolean isCenterCrop, boolean isFitCenter) {
        // An empty or null url skips Glide and sets the placeholder on the view directly.
        // imageView must be non-null on both paths.
        if (!TextUtils.isEmpty(url)) {
            DiskCacheStrategy strategy = DiskCacheStrategy.ALL;
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(strategy);
            RequestBuilder<Drawable> requestBuilder = Glide.with(mContext)
                    .load(url);

            // -1 means no placeholder, so no drawable is looked up for it.
            if (defaultPlaceholderId != -1 && mContext.getResources().getDrawable(defaultPlaceholderId) != null) {
                options = options.placeholder(mContext.getResources().getDrawable(defaultPlaceholderId));
            } else if (defaultPlaceholderId != -1) {
                options = options.placeholder(defaultPlaceholderId);
            }

            // If either dimension is 0, no override is set and Glide sizes the image to the view.
            if (width != 0 && height != 0) {
                options = options.override(width, height);
            }
            // Set before the flags, since it drops any transformation set earlier.
            options = options.dontTransform();
            if (isFitCenter) {
                options = options.fitCenter();
            }
            // Applied after fitCenter, so when both flags are true, centerCrop is the one in
            // effect.
            if (isCenterCrop) {
                options = options.centerCrop();
            }

            requestBuilder.apply(options).into(imageView);
        } else {
            Log.d(LOG_TAG, "URL is empty set default placeholder");
            // Same placeholder choice as in the Glide path: the Drawable if it resolves, else the
            // resource id. With -1 the view is left unchanged.
            if (defaultPlaceholderId != -1 && mContext.getResources().getDrawable(defaultPlaceholderId) != null) {
                imageView.setImageDrawable(mContext.getResources().getDrawable(defaultPlaceholderId));
            } else if (defaultPlaceholderId != -1) {
                imageView.setImageResource(defaultPlaceholderId);
            }
        }
    }

}
