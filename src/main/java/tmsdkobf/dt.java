package tmsdkobf;

/**
 * The banner: counts that it was shown.
 */
public class dt {
    public static void bo() {
        ActionReporter.saveActionData(ActionIds.BANNER_SHOWN);
    }
}
