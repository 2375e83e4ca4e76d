package app.picker.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sa.filemanager.fileexplorer.managefiles.R;
import com.meltaza.filesharing.activity.FilePickerActivity;

import app.state.SwitchState;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists document and archive files under external storage and tracks which ones the user picks, up
 * to a limit given at construction. Rows index filePaths and fileItems by the same position, so
 * the two lists must keep the same length and order.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    private Context context; //context
    /**
     * Counts down on each pick and back up on each un-pick. Further picks are refused once it
     * reaches 0.
     */
    private int remainingSelections = 0; // number of files that can still be selected
    private long fileBytes; // the file size in bytes
    private long sizeKb; // the file size in kilobytes
    private long sizeMb; // the file size in megabytes
    private long sizeGb; // the file size in gigabytes
    private String sizeLabel; // the string for the file size label
    private ArrayList<SwitchState> fileItems = new ArrayList<>(); // the list of file items needed to track selected files
    public ArrayList<String> selectedPaths = new ArrayList<>(); // the list of paths to all selected file items
    public ArrayList<String> filePaths = new ArrayList<>(); // the list of paths to all matching files on the device


    /**
     * When no files are found the context is cast to FilePickerActivity to show the empty-list
     * text, so it must be that activity.
     */
    public FileAdapter(Context context, int remainingFiles) {
        this.context = context;
        this.remainingSelections = remainingFiles;

        // collect all document and archive files from external storage
        filePaths = collectFiles(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));

        // make the text view visible if there have been no file paths to copy
        if(filePaths.size() == 0) {
            ((FilePickerActivity) context).noFilesText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks the tree depth first and appends each match straight to the filePaths field, so the
     * recursive call's return value is not needed. Each match also gets an unselected entry in
     * fileItems at the same index. A directory that cannot be listed gives null and is skipped.
     */
    private ArrayList<String> collectFiles(File directory) {
        File listFile[] = directory.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    collectFiles(listFile[i]);
                } else {
                    // The extension test is case sensitive, so a name ending in ".PDF" is not
                    // collected.
                    if (listFile[i].getName().endsWith(".pdf") || listFile[i].getName().endsWith(".xls")
                            || listFile[i].getName().endsWith(".doc")|| listFile[i].getName().endsWith(".docx")
                            || listFile[i].getName().endsWith(".ppt") || listFile[i].getName().endsWith(".rar")
                            || listFile[i].getName().endsWith(".zip")) {
                        filePaths.add(listFile[i].getAbsolutePath());
                        SwitchState fileItem = new SwitchState();
                        fileItem.setLabel(listFile[i].getAbsolutePath());
                        fileItem.setSelected(false);
                        fileItems.add(fileItem);
                    }
                }
            }
        }
        return filePaths;
    }


    @Override
    public int getItemCount() {
        return filePaths.size();
    }


    @Override
    public void onBindViewHolder(final FileViewHolder holder, int position) {

        // get the file size in bytes
        fileBytes = new File(filePaths.get(position)).length();

        // determine the file size further & add the corresponding label to a string
        // e.g. if the file size in bytes is smaller than 1kb, the label is in bytes
        if(fileBytes < 1024) {
            sizeLabel = Integer.toString((int) fileBytes) + "B";
        } else if(fileBytes >= 1024 && fileBytes < 1048576) {
            // Each step divides by 1024 and truncates, with 1048576 being 1024 squared and
            // 1073741824 being 1024 cubed. For example, 1536 bytes shows "1KB", and 5,000,000
            // bytes gives 4882 KB and then "4MB".
            sizeKb = fileBytes / 1024;
            sizeLabel = Integer.toString((int) sizeKb) + "KB";
        } else if(fileBytes >= 1048576 && fileBytes < 1073741824) {
            sizeKb = fileBytes / 1024;
            sizeMb = sizeKb / 1024;
            sizeLabel = Integer.toString((int) sizeMb) + "MB";
        } else {
            sizeKb = fileBytes / 1024;
            sizeMb = sizeKb / 1024;
            // Files of 1024 MB or more show whole gigabytes, so about 1.9 GB shows as "1GB".
            sizeGb = sizeMb / 1024;
            sizeLabel = Integer.toString((int) sizeGb) + "GB";
        }

        // set all the file items' parameters
        holder.nameView.setText(filePaths.get(position).substring(filePaths.get(position).lastIndexOf("/") + 1));
        holder.sizeView.setText(sizeLabel);
        // The icon comes from the first extension found in the name, so ".docx" falls into the
        // ".doc" branch. A name matching none keeps whatever icon the recycled view already had.
        if(holder.nameView.getText().toString().contains(".pdf")) {
            holder.iconView.setImageResource(R.drawable.ic_pdf);
        } else if(holder.nameView.getText().toString().contains(".xls")) {
            holder.iconView.setImageResource(R.drawable.ic_xls);
        } else if(holder.nameView.getText().toString().contains(".doc")) {
            holder.iconView.setImageResource(R.drawable.ic_doc);
        } else if(holder.nameView.getText().toString().contains(".ppt")) {
            holder.iconView.setImageResource(R.drawable.ic_ppt);
        } else if(holder.nameView.getText().toString().contains(".rar")) {
            holder.iconView.setImageResource(R.drawable.ic_rar);
        } else if(holder.nameView.getText().toString().contains(".zip")) {
            holder.iconView.setImageResource(R.drawable.ic_zip);
        }
        // Selection is read from fileItems rather than from the view, because a recycled holder
        // may still show an earlier row's overlay.
        holder.selectedOverlay.setVisibility(fileItems.get(holder.getAdapterPosition()).isSelected() ? View.VISIBLE : View.GONE);

        // set click listener to the item
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // check if this item was selected before
                // if not, allow the selection
                if(!fileItems.get(holder.getAdapterPosition()).isSelected()) {

                    // check if the selection limit was reached
                    // if so, cancel the selection
                    // else, show the overlay as an indication the file was picked
                    if(remainingSelections == 0) {
                        Toast.makeText(context, "You cannot select more than 10 files for one transfer", Toast.LENGTH_SHORT).show();
                    } else {
                        selectedPaths.add(filePaths.get(holder.getAdapterPosition()));
                        fileItems.get(holder.getAdapterPosition()).setSelected(true);
                        holder.selectedOverlay.setVisibility(View.VISIBLE);
                        remainingSelections--;
                    }

                } else { // if the item was selected, default its parameters

                    // A path sits in selectedPaths exactly while its item is selected, so indexOf
                    // finds it here. tmpIndex is an int, so remove drops by position, not by
                    // value.
                    int tmpIndex = selectedPaths.indexOf(filePaths.get(holder.getAdapterPosition()));
                    fileItems.get(holder.getAdapterPosition()).setSelected(false);
                    selectedPaths.remove(tmpIndex);
                    holder.selectedOverlay.setVisibility(View.GONE);
                    remainingSelections++;
                }
            }
        });
    }


    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_files_view, parent, false);
        return new FileViewHolder(v);
    }


    // inner class for the view holder
    public class FileViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView; // the file icon
        private TextView nameView; // the file name
        private TextView sizeView; // the file size label
        private RelativeLayout selectedOverlay; // the selection overlay view
        private RelativeLayout itemLayout; // the item layout itself

        public FileViewHolder(View view) {
            super(view);

            itemLayout = view.findViewById(R.id.audio_layout);
            selectedOverlay = view.findViewById(R.id.selected_audio_view);
            iconView = view.findViewById(R.id.audio_icon);
            nameView = view.findViewById(R.id.audio_name);
            sizeView = view.findViewById(R.id.audio_size);
        }
    }
}
