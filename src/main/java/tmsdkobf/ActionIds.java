/*
 * Plain int constants. ActionReporter uses the decimal text of each one as its counter key, so ids
 * must stay unique and unchanged for existing counts to keep adding up.
 */
package tmsdkobf;

/**
 * Ids of the user actions that ActionReporter counts.
 */
public class ActionIds {
    /** The Wi-Fi screen shown. */
    public static final int SCREEN_SHOWN = 1;
    public static final int CONNECTION_SUCCESS_SHOWN = 2;
    public static final int SPEED_TEST_CLICKED = 3;
    public static final int QUALITY_DOWNLOAD_SHOWN = 4;
    public static final int QUALITY_INSTALL_SHOWN = 5;
    public static final int QUALITY_OPEN_SHOWN = 6;
    public static final int SPEED_DOWNLOAD_SHOWN = 7;
    public static final int SPEED_OPEN_SHOWN = 8;
    public static final int BANNER_SHOWN = 9;
}
