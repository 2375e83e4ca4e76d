package app.filemanager.core.data.model;

/**
 * A media or document file of a category screen.
 */
public class FileItem2 {
}
