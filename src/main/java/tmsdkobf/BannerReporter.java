/*
 * Records one banner-shown action through ActionReporter under ActionIds.BANNER_SHOWN.
 */
package tmsdkobf;

/**
 * The banner: counts that it was shown.
 */
public class BannerReporter {
    public static void reportShown() {
        ActionReporter.saveActionData(ActionIds.BANNER_SHOWN);
    }
}
