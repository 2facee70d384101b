/*
 * A callback the host implements; PELMELIXContext.init stores it for the SDK to call.
 */
package pelmelix.commonWifi;

import java.util.HashMap;
import java.util.Map;

/**
 * Host-supplied user info: returns the given fields with the host's own added.
 */
public interface UserInfoProvider {
	HashMap<String, String> addUserInfo(Map<String, String> userInfo);
}
