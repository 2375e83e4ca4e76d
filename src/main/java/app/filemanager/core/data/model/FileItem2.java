/*
 * Plain mutable holder of four strings that a category screen fills and its adapters read. Size
 * and date are kept as ready-formatted text, not numbers, and every field stays null until it is
 * set.
 */
package app.filemanager.core.data.model;

/**
 * A media or document file of a category screen: its display name, path, and the size and
 * last-modified date texts the screens that read them fill in.
 */
public class FileItem2 {

    private String name;
    private String path;
    private String size;
    private String date;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
