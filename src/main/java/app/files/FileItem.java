/*
 * Wraps a File so it can travel through Bundles. Only the absolute path goes into the parcel, and
 * reading it back rebuilds the File from that path with no context.
 */
package app.files;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A file or directory of the file list; parcelable so that dialogs get it in their arguments.
 */
public class FileItem implements Parcelable {

    private final File file;

    /**
     * The context is accepted but never stored, which is why CREATOR can pass null.
     */
    public FileItem(File file, Context context) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The path is written as one string, which createFromParcel reads back in the same order.
        // A relative file is stored in its absolute form, so the rebuilt item holds that absolute
        // path.
        dest.writeString(file.getAbsolutePath());
    }

    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(new File(in.readString()), null);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };
}
