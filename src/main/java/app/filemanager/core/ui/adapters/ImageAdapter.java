/*
 * Binds each FileItem2 to a grid tile of the image layout. The texts are set directly, and the
 * picture is decoded from the path through Picasso into the tile's ImageView. Picasso loads
 * asynchronously, and a new load into the same ImageView replaces the earlier request for that
 * view, so a recycled tile does not end up showing a previous picture.
 */
package app.filemanager.core.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.filemanager.core.data.model.FileItem2;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid tiles of the images screen: the picture, its name, size and date.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private ArrayList<FileItem2> images;

    public ImageAdapter(ArrayList<FileItem2> images) {
        this.images = images;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_image, parent, false);
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        FileItem2 image = images.get(position);
        holder.nameText.setText(image.getName());
        holder.sizeText.setText(image.getSize());
        holder.dateText.setText(image.getDate());
        // fit() waits until the view is measured and scales to its size, and centerCrop fills the
        // tile by cutting the longer side. For example, a 400x200 image in a 100x100 tile shows
        // its middle 200x200 area scaled down.
        Picasso.get().load(new File(image.getPath())).fit().centerCrop().into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameText;
        private TextView sizeText;
        private TextView dateText;

        public ImageViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_category_image);
            nameText = view.findViewById(R.id.tv_category_name);
            sizeText = view.findViewById(R.id.tv_category_details);
            dateText = view.findViewById(R.id.tv_category_date);
        }
    }
}
