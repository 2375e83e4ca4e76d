/*
 * Lists FileItem2 entries as rows of the shared category-file layout, showing the name and path.
 * Rows are inflated through the context passed at construction, not the parent's, so that context
 * supplies each row's theme.
 */
package app.filemanager.core.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.filemanager.core.data.model.FileItem2;

import com.sa.filemanager.fileexplorer.managefiles.R;

import java.util.ArrayList;

/**
 * Rows of the videos screen: the name and the path.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private Context context;
    private ArrayList<FileItem2> videos;

    public VideoAdapter(Context context, ArrayList<FileItem2> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView attaches the row itself; the parent is passed only
        // so the row gets layout params from it.
        View v = LayoutInflater.from(context).inflate(R.layout.item_category_file, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        FileItem2 video = videos.get(position);
        holder.nameText.setText(video.getName());
        // The path lands in the details view; the item's size and date are not used.
        holder.pathText.setText(video.getPath());
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView pathText;

        public VideoViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tv_category_name);
            pathText = view.findViewById(R.id.tv_category_details);
        }
    }
}
