package tmsdkobf;

/**
 * Presenter of the banner; the banner adapter does its own work (texts by dd.L, clicks to dd.q).
 */
public class BannerPresenter implements BasePresenter {
}
