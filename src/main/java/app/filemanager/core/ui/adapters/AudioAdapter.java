/*
 * Adapts a list of FileItem2 to RecyclerView rows for the music screen. It inflates the shared
 * category-file layout and copies the name, size text and date text into three TextViews. The list
 * is kept by reference, not copied, so the owner must call a notify method after changing it for
 * the rows to match.
 */
package app.filemanager.core.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.filemanager.core.data.model.FileItem2;

import com.sa.filemanager.fileexplorer.managefiles.R;

import java.util.ArrayList;

/**
 * Rows of the music screen: the file name, its size and date.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

    private ArrayList<FileItem2> audios;

    public AudioAdapter(ArrayList<FileItem2> audios) {
        this.audios = audios;
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_file, parent, false);
        return new AudioViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        // RecyclerView passes a position from 0 to getItemCount()-1; a null size or date string
        // shows as empty text.
        FileItem2 audio = audios.get(position);
        holder.nameText.setText(audio.getName());
        holder.sizeText.setText(audio.getSize());
        holder.dateText.setText(audio.getDate());
    }

    @Override
    public int getItemCount() {
        return audios.size();
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView sizeText;
        private TextView dateText;

        public AudioViewHolder(View view) {
            super(view);
            // The views are looked up once per holder and reused as rows recycle; the details view
            // carries the size here.
            nameText = view.findViewById(R.id.tv_category_name);
            sizeText = view.findViewById(R.id.tv_category_details);
            dateText = view.findViewById(R.id.tv_category_date);
        }
    }
}
