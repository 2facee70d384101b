/*
 * Static holders that init fills and the getters read. Until init runs, the context and
 * package-provider getters return null, and a second init replaces everything stored.
 */
package pelmelix.commonWifi;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * Process-wide state of the Wi-Fi SDK: the application context and the providers handed in by
 * init.
 */
public class PELMELIXContext {
	private static Context sContext;
	private static UserInfoProvider sUserInfoProvider;
	private static PackageProvider sPackageProvider;
	private static boolean sAutoConnectionSwitch;

	/**
	 * Answers installed-package queries for the SDK.
	 */
	public interface PackageProvider {
		List<PackageInfo> getInstalledPackages(int flags);
	}

	public static void setAutoConnectionSwitch(boolean on) {
		sAutoConnectionSwitch = on;
	}

	/**
	 * Keeps the application context of the given one, so an activity passed here is not held.
	 */
	public static void init(Context context, UserInfoProvider userInfoProvider, PackageProvider packageProvider) {
		sContext = context.getApplicationContext();
		// Providers are stored as given, with no null check.
		sUserInfoProvider = userInfoProvider;
		sPackageProvider = packageProvider;
	}

	public static Context getApplicaionContext() {
		return sContext;
	}

	public static PackageProvider getPackageProvider() {
		return sPackageProvider;
	}
}
