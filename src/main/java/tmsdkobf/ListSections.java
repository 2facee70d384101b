/*
 * The controller and HeaderModel index TITLES by a row's section number.
 */
package tmsdkobf;

/**
 * Section titles of the Wi-Fi list: 0 open (free) networks, 1 networks that need a password.
 */
public class ListSections {
    public static final String[] TITLES = {"免费WiFi", "加密WiFi"};
}
