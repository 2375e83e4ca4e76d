package app.picker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.meltaza.filesharing.activity.VideoPickerActivity;

import app.state.ModeState;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Lists device videos with thumbnail, name and size, and tracks which ones the user picks.
 * videoPaths and videoItems share one order, so one position indexes both.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private Context context; // the context
    private int itemCountValue = 0; // the total number of video items on the device
    private int remainingSelections = 0; // the number of videos that can still be selected
    private long fileBytes; // the file size in bytes
    private long sizeKb; // the file size in kilobytes
    private long sizeMb; // the file size in megabytes
    private long sizeGb; // the file size in gigabytes
    private String sizeLabel; // the string for video file size
    private ArrayList<ModeState> videoItems = new ArrayList<>(); // the list of video items needed to track selected files
    public ArrayList<String> selectedPaths = new ArrayList<>(); // the list of paths to all selected video items
    public ArrayList<String> videoPaths = new ArrayList<>(); // the list of paths to all video files on the device


    /**
     * When no videos are found the context is cast to VideoPickerActivity to show the empty-list
     * text, so it must be that activity.
     */
    public VideoAdapter(Context context, int remainingVideos) {
        this.context = context;
        this.remainingSelections = remainingVideos;

        // get() blocks until the background query finishes, so both lists are filled before the
        // constructor continues. On interruption or failure videoPaths keeps its empty starting
        // list and no rows are shown.
        try {
            // get all the video file paths for use in the adapter
            videoPaths = new LoadVideosTask(context, videoItems).execute().get();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (ExecutionException ex) {
            ex.printStackTrace();
        }

        // get the number of the file items
        itemCountValue = videoPaths.size();

        // make the text view visible if there have been no file paths to copy
        if(videoPaths.size() == 0) {
            ((VideoPickerActivity) context).noVideosText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Being static, it holds no reference to the adapter. The annotation silences the lint warning
     * about keeping a Context in an AsyncTask.
     */
    @SuppressLint("StaticFieldLeak")
    public static class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<String>> {

        private Context context;
        private ArrayList<ModeState> videoItems = new ArrayList<>();
        private LoadVideosTask(Context context, ArrayList<ModeState> videoItems) {
            this.context = context;
            // The adapter's own list is passed in and filled here, which keeps videoItems in step
            // with the returned paths.
            this.videoItems = videoItems;
        }
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            ArrayList<String> tempPaths = new ArrayList<>();
            String[] proj = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME};
            Cursor videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
            try {
                // With no rows, moveToFirst fails and the first read throws. The catch then
                // returns the paths gathered so far, here none, instead of failing the load.
                videoCursor.moveToFirst();
                do {
                    int columnIndex = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    tempPaths.add(videoCursor.getString(columnIndex));

                    ModeState videoItem = new ModeState();
                    videoItem.setLabel(videoCursor.getString(columnIndex));
                    videoItem.setSelected(false);
                    videoItems.add(videoItem);
                } while (videoCursor.moveToNext());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (videoCursor != null) {
                    videoCursor.close();
                }
            }
            return tempPaths;
        }
    }


    @Override
    public int getItemCount() {
        // Fixed when the adapter is built and not updated from videoPaths afterwards.
        return itemCountValue;
    }


    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int position) {

        // get the file size in bytes
        fileBytes = new File(videoPaths.get(position)).length();

        // determine the file size further & add the corresponding label to a string
        // e.g. if the file size in bytes is smaller than 1kb, the label is in bytes
        if(fileBytes < 1024) {
            sizeLabel = Integer.toString((int) fileBytes) + "B";
        } else if(fileBytes >= 1024 && fileBytes < 1048576) {
            // Each step divides by 1024 and truncates. For example, 1536 bytes shows "1KB", and
            // 5,000,000 bytes gives 4882 KB and then "4MB".
            sizeKb = fileBytes / 1024;
            sizeLabel = Integer.toString((int) sizeKb) + "KB";
        } else if(fileBytes >= 1048576 && fileBytes < 1073741824) {
            sizeKb = fileBytes / 1024;
            sizeMb = sizeKb / 1024;
            sizeLabel = Integer.toString((int) sizeMb) + "MB";
        } else {
            sizeKb = fileBytes / 1024;
            sizeMb = sizeKb / 1024;
            sizeGb = sizeMb / 1024;
            sizeLabel = Integer.toString((int) sizeGb) + "GB";
        }

        // set all video items' parameters
        Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(videoPaths.get(position), MediaStore.Video.Thumbnails.MINI_KIND);
        // createVideoThumbnail returns null when no frame can be taken, and a null bitmap leaves
        // the view empty.
        holder.thumbnailView.setImageBitmap(bmThumbnail);
        holder.nameView.setText(videoPaths.get(position).substring(videoPaths.get(position).lastIndexOf("/") + 1));
        holder.sizeView.setText(sizeLabel);
        // Overlay state comes from videoItems, since a recycled holder may still show an earlier
        // row's overlay.
        holder.selectedOverlay.setVisibility(videoItems.get(holder.getAdapterPosition()).isSelected() ? View.VISIBLE : View.GONE);

        // set click listener
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // check if this item was selected before
                // if not, allow the selection
                if(!videoItems.get(holder.getAdapterPosition()).isSelected()) {

                    // check if the selection limit was reached
                    // if so, cancel the selection
                    // else, show the overlay as an indication the item was picked
                    if(remainingSelections == 0) {
                        Toast.makeText(context, "You cannot select more than 5 videos for one transfer", Toast.LENGTH_SHORT).show();
                    } else {
                        selectedPaths.add(videoPaths.get(holder.getAdapterPosition()));
                        videoItems.get(holder.getAdapterPosition()).setSelected(true);
                        holder.selectedOverlay.setVisibility(View.VISIBLE);
                        // Counts down on each pick and back up on each un-pick. Picks are refused
                        // once it reaches 0.
                        remainingSelections--;
                    }

                } else { // if this item was selected, reverse the selection and default all the item's parameters

                    int tmpIndex = selectedPaths.indexOf(videoPaths.get(holder.getAdapterPosition()));
                    // The path was added when this item was selected, so indexOf finds it. tmpIndex
                    // is an int, so remove drops by position.
                    videoItems.get(holder.getAdapterPosition()).setSelected(false);
                    selectedPaths.remove(tmpIndex);
                    holder.selectedOverlay.setVisibility(View.GONE);
                    remainingSelections++;
                }
            }
        });
    }


    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_videos_view, parent, false);
        return new VideoViewHolder(v);
    }


    // inner class for the view holder
    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnailView; // the video thumbnail
        private TextView nameView; // the video file name
        private TextView sizeView; // the size label
        private RelativeLayout itemLayout; // the item layout itself
        private RelativeLayout selectedOverlay; // the selection overlay view

        public VideoViewHolder(View view) {
            super(view);

            itemLayout = view.findViewById(R.id.video_layout);
            selectedOverlay = view.findViewById(R.id.selected_video_view);
            thumbnailView = view.findViewById(R.id.video_icon);
            nameView = view.findViewById(R.id.video_name);
            sizeView = view.findViewById(R.id.video_size);
        }
    }
}
