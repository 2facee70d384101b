package tmsdkobf;

/**
 * Presenter of one part of the Wi-Fi screen (made by PresenterFactory, handed to the part's
 * IAdapter). WifiController forgets every presenter when the screen closes.
 */
public interface BasePresenter {
}
