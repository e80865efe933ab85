package wellerix.basics;

/**
 * The mechanism for a FlexCCDirectoryList item.
 *
 * This class holds the mechanisms and information on every item in a list in
 * the FlexCCFileHistory for example if it is a default directory (by
 * convention).
 *
 */
public class FlexCCDirectoryListItem {

    // some strings for tooltips, more details about an item
    public static final String DEFAULT_STRING = "(default) ";
    private boolean isDefault = false;
    private String itemPath = "empty";

    /**
     * Construct the full string of an item if it is goint to be added to the
     * table.
     *
     * This method creates a tooltip string with the same information as the
     * item, but also includes details on the default state of the directory,
     * e.g. if it is marked as a default directory.
     *
     * @param htmlColor The color the font should be (in HTML) e.g.:
     * #0000FF for blue
     * @return The alli nnclusive string of the directory and its details.
     */
    public String generateItemTooltip(String htmlColor) {
        // The markup contains the item path without any escaping, so HTML characters in a path are
        // interpreted as markup.
        return "<html> <body bgcolor=\"#F2F2F2\"> "
                + "<TABLE  cellspacing=\"0\" cellpadding=\"4\"><TR>"
                + "<b><font color=\"" + htmlColor + "\" face=\"Dialog\">"
                + (isDefault ? (DEFAULT_STRING + itemPath) : itemPath)
                + "</TR>"
                + "</b></font></body></TABLE></html>";
    }

    /**
     * Tell the item that it represents a default directory (together with all
     * properties that come from it)
     *
     * @param isDefault {@code true} if the directory is a default directory,
     * {@code false} otherwise.
     */
    public void setAsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * Returns if the item is a default directory or not.
     *
     * @return {@code true} if the directory is a default directory,
     * {@code false} otherwise.
     */
    public boolean getIsDefault() {
        return this.isDefault;
    }

    /**
     * Set a path string of the item representing a directory
     *
     * @param text A string representing a directory
     */
    public void setItemPath(String text) {
        // The path is stored as given, with no check on null or on whether the directory exists.
        this.itemPath = text;
    }

    /**
     * Returns the path string of the item representing a directory
     *
     * @return A string representing a directory
     */
    public String getItemPath() {
        return this.itemPath;
    }
}
