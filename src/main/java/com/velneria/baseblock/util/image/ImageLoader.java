/*
 * Wraps the Glide RequestManager chosen by with(...), so requests follow the lifecycle of the
 * given activity, fragment, view or context. load returns a RequestBuilder that shows the default
 * picture as placeholder and on error, and can bypass both caches; callers still call into on it.
 * Companion repeats the static with methods as instance calls.
 */
package com.velneria.baseblock.util.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Loads pictures (asset, file or content uris) into views through Glide, with the default picture
 * of ImageUtils while loading and when loading fails.
 */
public final class ImageLoader {
    public static final Companion Companion = new Companion();

    private final RequestManager requests;

    private ImageLoader(RequestManager requests) {
        this.requests = requests;
    }

    public static ImageLoader with(Activity activity) {
        return new ImageLoader(Glide.with(activity));
    }

    public static ImageLoader with(Fragment fragment) {
        return new ImageLoader(Glide.with(fragment));
    }

    public static ImageLoader with(View view) {
        return new ImageLoader(Glide.with(view));
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    public static final class Companion {
        private Companion() {
        }

        public ImageLoader with(Activity activity) {
            return ImageLoader.with(activity);
        }

        public ImageLoader with(Fragment fragment) {
            return ImageLoader.with(fragment);
        }

        public ImageLoader with(View view) {
            return ImageLoader.with(view);
        }

        public ImageLoader with(Context context) {
            return ImageLoader.with(context);
        }
    }

    public RequestBuilder<Drawable> load(Object model) {
        return load(model, false);
    }

    /** skipCache loads the picture again rather than from the caches (a file that changed). */
    public RequestBuilder<Drawable> load(Object model, boolean skipCache) {
        RequestBuilder<Drawable> request = requests.load(model);
        int defaultRes = ImageUtils.getDefaultImageRes();
        // 0 is never a valid resource id, so it means there is no default picture, and the builder
        // keeps Glide's own behaviour.
        if (defaultRes != 0) {
            request = request.placeholder(defaultRes).error(defaultRes);
        }
        if (skipCache) {
            // Both caches are skipped, so a file rewritten under the same path is read again
            // instead of showing the old picture.
            request = request.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return request;
    }

    /** load with the defaults of the bits in mask: 2 leaves skipCache false. */
    public static RequestBuilder<Drawable> load$default(ImageLoader loader, Object model, boolean skipCache, int mask, Object marker) {
        // Bit 2 set means skipCache was not given. Mask 2 loads with false even when skipCache
        // holds true, and mask 0 passes skipCache on. marker is not read.
        return loader.load(model, (mask & 2) == 0 && skipCache);
    }
}
