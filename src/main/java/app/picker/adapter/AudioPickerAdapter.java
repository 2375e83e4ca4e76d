/*
 * Queries the media store once, at construction, for the paths of all audio files and keeps a
 * matching ToggleState for each path. Each path is shown as a row with the file name and formatted
 * size. A tap toggles selection: selecting appends the path to selectedPaths and uses up one of
 * remainingSelections, while deselecting removes it and gives one back. The owning activity reads
 * selectedPaths directly. The context must be an AudioPickerActivity, because an empty result
 * makes its empty text visible.
 */
package app.picker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.meltaza.filesharing.activity.AudioPickerActivity;

import app.state.ToggleState;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists device audios with name and size and tracks which ones the user picks, up to a limit.
 * audioPaths and audioItems share one order, so one position indexes both.
 */
public class AudioPickerAdapter extends RecyclerView.Adapter<AudioPickerAdapter.AudioViewHolder> {

    private Context context;
    private int remainingSelections = 0; // the number of audios that can still be selected
    private ArrayList<ToggleState> audioItems = new ArrayList<>(); // tracks which audios are selected
    public ArrayList<String> selectedPaths = new ArrayList<>(); // the paths of the selected audios
    private ArrayList<String> audioPaths = new ArrayList<>(); // the paths of all audios on the device

    public AudioPickerAdapter(Context context, int remainingAudios) {
        this.context = context;
        this.remainingSelections = remainingAudios;
        loadAudios();
        // This check runs after loading, so the count is final; a null cursor also leaves the list
        // empty and shows the empty text.
        if (audioPaths.size() == 0) {
            ((AudioPickerActivity) context).emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void loadAudios() {
        String[] columns = {MediaStore.Audio.Media.DATA};
        // Only the DATA column is requested, with no selection and no sort order, so rows come in
        // the provider's own order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (cursor == null) {
            return;
        }
        // moveToNext starts before the first row, so an empty cursor adds nothing.
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            audioPaths.add(path);
            ToggleState audioItem = new ToggleState();
            audioItem.setLabel(path);
            audioItem.setSelected(false);
            audioItems.add(audioItem);
        }
        cursor.close();
    }

    @Override
    public int getItemCount() {
        return audioPaths.size();
    }

    @Override
    public void onBindViewHolder(final AudioViewHolder holder, int position) {
        String path = audioPaths.get(position);
        holder.iconView.setImageResource(R.drawable.ic_audio);
        // The name is the text after the last slash, so /music/a.mp3 shows a.mp3. A path with no
        // slash shows whole, because lastIndexOf gives -1 and substring then starts at 0.
        holder.nameView.setText(path.substring(path.lastIndexOf("/") + 1));
        // The size is read from disk on every bind; File.length gives 0 for a missing file, so it
        // shows as zero.
        holder.sizeView.setText(Formatter.formatShortFileSize(context, new File(path).length()));
        // The overlay is set on every bind, so a recycled row never keeps another row's selection.
        holder.selectedOverlay.setVisibility(audioItems.get(position).isSelected() ? View.VISIBLE : View.GONE);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at click time, because the position bound
                // earlier can be stale after the list shifts.
                int index = holder.getAdapterPosition();
                if (!audioItems.get(index).isSelected()) {
                    // At zero, nothing is added, so the count never goes below zero.
                    if (remainingSelections == 0) {
                        Toast.makeText(context, "You cannot select more than 30 audios for one transfer", Toast.LENGTH_SHORT).show();
                    } else {
                        selectedPaths.add(audioPaths.get(index));
                        audioItems.get(index).setSelected(true);
                        holder.selectedOverlay.setVisibility(View.VISIBLE);
                        remainingSelections--;
                    }
                } else {
                    // The path is removed by value, taking the first entry equal to it.
                    selectedPaths.remove(audioPaths.get(index));
                    audioItems.get(index).setSelected(false);
                    holder.selectedOverlay.setVisibility(View.GONE);
                    // Each deselect gives the slot back, so the count always equals the starting
                    // value minus the number of paths selected.
                    remainingSelections++;
                }
            }
        });
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_files_view, parent, false);
        return new AudioViewHolder(v);
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView sizeView;
        private RelativeLayout selectedOverlay;
        private RelativeLayout itemLayout;

        public AudioViewHolder(View view) {
            super(view);

            itemLayout = view.findViewById(R.id.audio_layout);
            selectedOverlay = view.findViewById(R.id.selected_audio_view);
            iconView = view.findViewById(R.id.audio_icon);
            nameView = view.findViewById(R.id.audio_name);
            sizeView = view.findViewById(R.id.audio_size);
        }
    }
}
