package app.picker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.meltaza.filesharing.activity.ImagePickerActivity;

import app.state.OptionState;

import java.util.ArrayList;

/**
 * Shows device images in a grid and tracks which ones the user picks. imagePaths and imageItems
 * are filled in the same cursor order, so one position indexes both.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private Context context; // context
    private String imagePaths[]; // paths to all images on the device
    private int imageCount = 0; // total number of image files found on the device
    private int remainingSelections = 0; // number of images that can still be selected
    private ArrayList<OptionState> imageItems = new ArrayList<>(); // the list of image items needed to track selected images
    public ArrayList<String> selectedPaths = new ArrayList<>(); // the list of paths to all selected image items


    /**
     * When no images are found the context is cast to ImagePickerActivity to show the empty-list
     * text, so it must be that activity.
     */
    public ImageAdapter(Context context, int remainingImages) {
        this.context = context;
        this.remainingSelections = remainingImages;
        // load all images on the device
        loadImages();
        if(imagePaths.length == 0) {
            ((ImagePickerActivity) context).noImagesText.setVisibility(View.VISIBLE);
        }
    }


    private void loadImages() {
        // initialize a columns array for the image queries
        final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN};
        // Sorting by DATE_TAKEN descending puts the newest images first. The DATA column holds
        // each image's file path.
        Cursor imagecursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        imageCount = imagecursor.getCount(); // get the number of images on the device
        // The array is sized from the cursor count, so getItemCount matches its length.
        imagePaths = new String[imageCount]; // create an array size of the number of images found

        // if at least one image was found
        if(imageCount != 0) {
            for (int i = 0; i < imageCount; i++) {
                imagecursor.moveToPosition(i);

                // get the column index for image paths and collect them in an array
                int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                imagePaths[i] = imagecursor.getString(dataColumnIndex);

                OptionState imageItem = new OptionState();
                imageItem.setLabel(imagecursor.getString(dataColumnIndex));
                imageItem.setSelected(false);
                imageItems.add(imageItem);
            }
        }
        imagecursor.close();
    }


    @Override
    public int getItemCount() {
        return imageCount;
    }


    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {

        // Overlay state comes from imageItems, since a recycled holder may still show an earlier
        // row's overlay.
        holder.selectedOverlay.setVisibility(imageItems.get(holder.getAdapterPosition()).isSelected() ? View.VISIBLE : View.GONE);

        // The stored value is a plain file path, so it is made into a file URI for Picasso.
        RequestCreator creator = Picasso.get().load(Uri.parse("file://" + imagePaths[position]));
        creator.fit();
        creator.centerCrop();
        creator.into(holder.imageView);

        // set click listener to the image view
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // if the current position was not selected before
                if(!imageItems.get(holder.getAdapterPosition()).isSelected()) {

                    // check whether no more images may be selected
                    if(remainingSelections == 0) {
                        Toast.makeText(context, "You cannot select more than 30 images for one transfer", Toast.LENGTH_SHORT).show();
                    } else {
                        selectedPaths.add(imagePaths[holder.getAdapterPosition()]);
                        imageItems.get(holder.getAdapterPosition()).setSelected(true);
                        holder.selectedOverlay.setVisibility(View.VISIBLE);
                        // Counts down on each pick and back up on each un-pick. Picks are refused
                        // once it reaches 0.
                        remainingSelections--;
                    }
                } else {

                    // remove the item path from the list of paths to be copied
                    int tmpIndex = selectedPaths.indexOf(imagePaths[holder.getAdapterPosition()]);
                    // The path was added when this item was selected, so indexOf finds it. remove
                    // is given the int index, not the path.
                    imageItems.get(holder.getAdapterPosition()).setSelected(false);
                    selectedPaths.remove(tmpIndex);
                    holder.selectedOverlay.setVisibility(View.GONE);
                    remainingSelections++;
                }
            }
        });
    }


    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_images_view, parent, false);
        return new ImageViewHolder(v);
    }


    // inner class for the image view holder
    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView; // image view
        private RelativeLayout selectedOverlay; // the selection overlay view

        public ImageViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.image_view);
            selectedOverlay = view.findViewById(R.id.selected_image_view);
        }
    }
}
