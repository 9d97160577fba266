/*
 * A view pager adapter that shows one camera frame per page, taking its frame count and each
 * frame's source string from an ImageSourceProvider. Each page is an ImageView that Picasso fills
 * through a Target. The Target shows a placeholder or error icon at natural size, then the fitted
 * frame over a background tinted from the frame's colours. Calling setImageSourceProvider swaps
 * the source and rebuilds every page.
 */
package com.vellenex.visonicalerts.ui.fragments.functionalfragments.cameras.player;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.vellenex.visonicalerts.R;
import com.vellenex.visonicalerts.module.cameras.ImageSourceProvider;
import com.vellenex.visonicalerts.module.cameras.ImageSourceType;

final class FramesAdapter extends PagerAdapter {
    private ImageSourceProvider imageSourceProvider;

    @Override
    public int getCount() {
        // Stays zero when no provider is set or the provider has no frame count, so the pager
        // shows no pages until a provider with frames is supplied.
        int framesCount = 0;
        if (imageSourceProvider != null) {
            Integer count = imageSourceProvider.getIntProperty(ImageSourceType.ImagesKeys.FRAMES_COUNT);
            if (count != null) {
                framesCount = count.intValue();
            }
        }
        return framesCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView imageView = new ImageView(container.getContext());
        // CENTER keeps the small placeholder and error icons at their natural size; the scale type
        // switches to FIT_CENTER only when a real frame bitmap arrives.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        container.addView(imageView);
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(bitmap);
                // Palette works asynchronously and then fills the area around the fitted frame
                // with its dominant colour, or with 0 (transparent) when no dominant swatch is
                // found.
                Palette.from(bitmap).generate(palette -> imageView.setBackgroundColor(palette.getDominantColor(0)));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                imageView.setImageDrawable(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                imageView.setImageDrawable(placeHolderDrawable);
            }
        };
        // Picasso.with returns the shared instance, so the indicator and logging flags set here
        // apply to every later load through it.
        Picasso p = Picasso.with(container.getContext());
        p.setIndicatorsEnabled(true);
        p.setLoggingEnabled(true);
        // Frame i is loaded from the provider's string property under the Integer key i. NO_CACHE
        // skips the disk cache, and the stable key makes the memory-cache key depend on timestamp,
        // frame and zone rather than on the source string.
        p.load(imageSourceProvider.getStringProperty(Integer.valueOf(position)))
                .stableKey(makeStableKey(position))
                .placeholder(ContextCompat.getDrawable(
                                container.getContext(), 
                                R.drawable.ic_videocam_black_24dp
                        )
                )
                .error(ContextCompat.getDrawable(
                                container.getContext(),
                                R.drawable.ic_videocam_off_black_24dp
                        )
                )
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(target);
        // Picasso keeps only a weak reference to a Target, so the tag holds it strongly for the
        // page's lifetime; without it the target could be collected before the bitmap is
        // delivered.
        imageView.setTag(target);
        return imageView;
    }

    @NonNull
    private String makeStableKey(int position) {
        // For a provider with timestamp value t and zone 3, page 2 gives
        // "stableKey=>[timestamp:t,frame:2,zone:3]", so the same frame in another zone or capture
        // gets a separate cache entry.
        return String.format("stableKey=>[timestamp:%s,frame:%d,zone:%d]",
                imageSourceProvider.getStringProperty(ImageSourceType.ImagesKeys.TIMESTAMP),
                position,
                imageSourceProvider.getIntProperty(ImageSourceType.ImagesKeys.ZONE)
        );
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view also drops the Target held in its tag.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt on every data change so they load frames from the current provider.
        return POSITION_NONE;
    }

    /**
     * A new provider can change both the page count and each page's source; together with
     * POSITION_NONE, notifyDataSetChanged recreates every page.
     */
    public void setImageSourceProvider(ImageSourceProvider imageSourceProvider) {
        this.imageSourceProvider = imageSourceProvider;
        notifyDataSetChanged();
    }
}
