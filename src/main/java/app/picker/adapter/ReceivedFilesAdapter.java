/*
 * Lists the plain files found directly inside the "Transfer Data" folder of external storage as
 * RecyclerView rows, each with a generic file icon, its name and a short formatted size. The
 * folder is read once, in the constructor, and the list is never reloaded afterwards. When nothing
 * is found, the constructor also makes the hosting screen's no-files text visible, so the context
 * passed in must be a ReceivedFilesActivity.
 */
package app.picker.adapter;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.meltaza.filesharing.activity.ReceivedFilesActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the files received into "Transfer Data" under external storage, with name and size.
 */
public class ReceivedFilesAdapter extends RecyclerView.Adapter<ReceivedFilesAdapter.ReceivedViewHolder> {

    private Context context;
    private ArrayList<File> files = new ArrayList<>();

    public ReceivedFilesAdapter(Context context) {
        this.context = context;
        // listFiles returns null when the folder is missing or cannot be read; the null check
        // below then leaves the list empty.
        File[] received = new File(Environment.getExternalStorageDirectory(), "Transfer Data").listFiles();
        if (received != null) {
            for (File file : received) {
                // Only regular files directly in the folder are kept; subfolders and their
                // contents are skipped.
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        // The cast throws ClassCastException for any context other than ReceivedFilesActivity.
        if (files.size() == 0) {
            ((ReceivedFilesActivity) context).noFilesText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(ReceivedViewHolder holder, int position) {
        holder.iconView.setImageResource(R.drawable.ic_file);
        holder.nameView.setText(files.get(position).getName());
        // The length is read at bind time, so a file that changed since the scan shows its current
        // size.
        holder.sizeView.setText(Formatter.formatShortFileSize(context, files.get(position).length()));
    }

    @Override
    public ReceivedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_files_view, parent, false);
        return new ReceivedViewHolder(v);
    }

    public class ReceivedViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView sizeView;

        public ReceivedViewHolder(View view) {
            super(view);

            // The row layout's views carry audio_ ids, even though these rows list files of any
            // kind.
            iconView = view.findViewById(R.id.audio_icon);
            nameView = view.findViewById(R.id.audio_name);
            sizeView = view.findViewById(R.id.audio_size);
        }
    }
}
