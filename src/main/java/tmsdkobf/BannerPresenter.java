package tmsdkobf;

/**
 * Presenter of the banner; the banner adapter does its own work (texts by
 * WifiAppInstaller.textsForState, clicks to WifiAppInstaller.nextStep).
 */
public class BannerPresenter implements BasePresenter {
}
