/*
 * Feeds a ViewPager one ImageView per entry of the list; each view is built on demand in
 * instantiateItem and removed in destroyItem. The key object for each page is the view itself,
 * which is why isViewFromObject compares the two by identity.
 */
package app.filemanager.core.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.filemanager.core.data.model.FileItem2;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * One full-screen page per image of the list.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<FileItem2> images;

    public ImagePagerAdapter(Context context, List<FileItem2> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // The view is added to the container before the load starts, because fit() needs the view
        // laid out to know its target size.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // centerInside keeps the whole picture visible, scaled down to the page without cropping.
        Picasso.get().load(new File(images.get(position).getPath())).fit().centerInside().into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
