/*
 * Holds the full app's package name and reports the app's state by combining the host's
 * installed-package list with WifiAppInstaller's download record. formatSpeedText underlines a
 * text so it can be shown as a link.
 */
package tmsdkobf;

import android.content.pm.PackageInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

import pelmelix.commonWifi.PELMELIXContext;

/**
 * The full Wi-Fi app that the SDK's banner and dialogs offer.
 */
public class WifiAppHelper {
    public static final String PACKAGE_NAME = "com.raltara.wifi";

    /**
     * The text underlined, as a link.
     */
    public static CharSequence formatSpeedText(String text) {
        SpannableString link = new SpannableString(text);
        link.setSpan(new UnderlineSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return link;
    }

    /**
     * 0: not downloaded, 1: downloaded, 2: installed. Installed packages come from the host's
     * package provider (PELMELIXContext.init).
     */
    public static int getState() {
        // Installed wins over downloaded: a match here returns 2 before the download record is
        // looked at.
        for (PackageInfo info : PELMELIXContext.getPackageProvider().getInstalledPackages(0)) {
            if (PACKAGE_NAME.equals(info.packageName)) {
                return 2;
            }
        }
        // When the app is not installed, this returns 1 only if the stored download finished
        // successfully, otherwise 0, including when no download was ever started.
        return new WifiAppInstaller(PELMELIXContext.getApplicaionContext()).isDownloaded() ? 1 : 0;
    }
}
