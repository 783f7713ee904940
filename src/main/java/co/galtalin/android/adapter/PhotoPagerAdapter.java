/*
 * Builds one ImageView page per photo for a ViewPager. Each page asks ImageLoader for the
 * thumbnail URL and then the full-size URL, so the small image shows until the large one arrives.
 * The view object itself serves as the page key.
 */
package co.galtalin.android.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.galtalin.android.R;
import co.galtalin.android.parcel.image.SourcedParcelableImage;

import java.util.ArrayList;

/**
 * One page per photo. A page shows the thumbnail-sized image first, then the full-size one. A null
 * list gives no pages.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final FragmentActivity activity;
    private final ArrayList<SourcedParcelableImage> photos;
    /**
     * Pixel sizes for the first, smaller request. Zero or less means that dimension is passed to
     * getAccessUrl as null.
     */
    private final int thumbWidth;
    private final int thumbHeight;

    public PhotoPagerAdapter(FragmentActivity activity, ArrayList<SourcedParcelableImage> photos,
            int thumbWidth, int thumbHeight) {
        this.activity = activity;
        this.photos = photos;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = (ImageView) LayoutInflater.from(activity)
                .inflate(R.layout.photo_pager_item, container, false);
        // The pager expects instantiateItem to add the page to the container itself and return a
        // key for it.
        container.addView(view);
        SourcedParcelableImage photo = photos.get(position);
        // For example, width 120 and height 0 first load getAccessUrl(120, null) and then the
        // plain getAccessUrl() image.
        ImageLoader.load(view, photo.getAccessUrl(thumbWidth > 0 ? thumbWidth : null,
                thumbHeight > 0 ? thumbHeight : null), photo.getAccessUrl());
        // The returned key is the view, which isViewFromObject compares by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // The key given back is the view created above, so it can be removed directly.
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return photos != null ? photos.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
