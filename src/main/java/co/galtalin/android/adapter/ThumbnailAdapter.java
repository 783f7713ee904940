/*
 * Binds a list of images to square thumbnail views and starts the photos pager when one is tapped.
 * The pager activity is named by a string, and its data travels as intent extras that
 * WifiProviderPhotosPagerActivity passes on as its fragment's arguments. Every image is first
 * turned into a parcelable one so the whole list fits in the intent. The same pixel size from
 * resources drives both the thumbnails here and the first image each pager page loads.
 */
package co.galtalin.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import co.galtalin.android.R;
import co.galtalin.android.parcel.image.ParcelableImage;
import co.galtalin.android.parcel.image.SourcedParcelableImage;
import co.galtalin.api.client.model.place.image.PlacesApiImage;
import co.galtalin.api.client.model.place.image.SourcedImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The details screen's photo strip: one square thumbnail per image, loaded from its access URL. A
 * tap opens the photos pager at that photo.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

    /**
     * The activity is started by class name, and these keys must match the ones the pager fragment
     * reads from its arguments.
     */
    private static final String PAGER_ACTIVITY = "co.galtalin.android.activity.WifiProviderPhotosPagerActivity";
    private static final String KEY_PHOTOS_LIST = "co.galtalin.android.fragment.WifiProviderPhotosPagerFragment.photosList";
    private static final String KEY_POSITION = "co.galtalin.android.fragment.WifiProviderPhotosPagerFragment.displayPosition";
    private static final String KEY_THUMB_WIDTH = "co.galtalin.android.fragment.WifiProviderPhotosPagerFragment.thumbWidth";
    private static final String KEY_THUMB_HEIGHT = "co.galtalin.android.fragment.WifiProviderPhotosPagerFragment.thumbHeight";

    /**
     * A null list is shown as empty by getItemCount.
     */
    private final List<SourcedImage> images;
    /**
     * Pixel size from the photo_thumb_size dimension, used for the thumbnails and sent as both
     * pager thumbnail extras.
     */
    private final int thumbSize;

    public ThumbnailAdapter(Context context, List<SourcedImage> images) {
        this.images = images;
        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_size);
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = (ImageView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.photo_thumb_list_item, parent, false);
        return new ThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        // Only the height is given, so the image is scaled to the row height and the width is left
        // to the source.
        ImageLoader.load(holder.imageView, images.get(position).getAccessUrl(null, thumbSize));
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    /**
     * Images that are already SourcedParcelableImage are kept; any other image is cast to
     * PlacesApiImage and wrapped as a ParcelableImage. A SourcedImage of another kind would fail
     * the cast.
     */
    void openPager(Context context, int position) {
        ArrayList<SourcedParcelableImage> photos = new ArrayList<>();
        for (SourcedImage image : images) {
            photos.add(image instanceof SourcedParcelableImage
                    ? (SourcedParcelableImage) image : new ParcelableImage((PlacesApiImage) image));
        }
        Intent intent = new Intent().setClassName(context, PAGER_ACTIVITY);
        intent.putParcelableArrayListExtra(KEY_PHOTOS_LIST, photos);
        // The position of the tapped thumbnail, so the pager opens on the same photo.
        intent.putExtra(KEY_POSITION, position);
        intent.putExtra(KEY_THUMB_WIDTH, thumbSize);
        // The same size is sent for both dimensions, so each pager page first requests a
        // square-bounded thumbnail.
        intent.putExtra(KEY_THUMB_HEIGHT, thumbSize);
        context.startActivity(intent);
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;

        public ThumbnailViewHolder(ImageView view) {
            super(view);
            imageView = view;
            // The holder itself takes the click, so it can read its current adapter position at
            // tap time.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION while the item is being removed or a data
            // change awaits layout; a tap then does nothing.
            if (position != RecyclerView.NO_POSITION) {
                openPager(view.getContext(), position);
            }
        }
    }
}
