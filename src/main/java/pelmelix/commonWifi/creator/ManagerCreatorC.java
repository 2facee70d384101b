/*
 * Hands out one shared manager per class through a lazily built process-wide creator. A request
 * first checks the strong cache, then the weak cache, and only then builds the manager
 * reflectively and initializes it with the application context. All cache access runs under one
 * lock, so concurrent requests for the same class see one instance.
 */
package pelmelix.commonWifi.creator;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import pelmelix.commonWifi.PELMELIXContext;

import tmsdkobf.ManagerComponent;

/**
 * Creates manager instances and caches them either strongly or through weak references,
 * depending on their singleton type.
 */
public final class ManagerCreatorC {
	private static volatile ManagerCreatorC instance = null;
	private HashMap<Class<? extends ManagerComponent>,ManagerComponent> singletonManagers = new HashMap<Class<? extends ManagerComponent>,ManagerComponent>();
	private HashMap<Class<? extends ManagerComponent>,WeakReference<? extends ManagerComponent>> weakManagers = new HashMap<Class<? extends ManagerComponent>,WeakReference<? extends ManagerComponent>>();
	private final Object lock = new Object();
	private Context mContext;

	private ManagerCreatorC(Context context) {
		// Keeping only the application context avoids holding on to a shorter-lived context such
		// as an Activity.
		mContext = context.getApplicationContext();
	}

	private <T extends BaseManagerC> T obtainManager(Class<T> manager) {
		if (manager == null) {
			throw new NullPointerException("the param of getManager can't be null.");
		}

		synchronized (lock) {
			T result = manager.cast(singletonManagers.get(manager));
			if (result == null) {
				// A weak entry whose manager was collected yields null here and falls through to
				// creating a replacement.
				WeakReference<? extends ManagerComponent> ref = weakManagers.get(manager);
				if(ref != null) {
					result = manager.cast(ref.get());
				}
			}
			if (result == null) {
				try {
					result = manager.newInstance();
					result.onCreate(mContext);
					// Type 1 is held strongly, type 0 weakly; any other value is not cached, so
					// each call builds a new manager.
					if (result.getSingletonType() == 1) {
						singletonManagers.put(manager, result);
					} else if (result.getSingletonType() == 0) {
						weakManagers.put(manager,new WeakReference(result));
					}
				} catch (Exception e) {
					// Construction or onCreate failures surface unchecked, wrapping the original
					// cause.
					throw new RuntimeException(e);
				}
			}
			return result;
		}
	}

	static ManagerCreatorC getInstance() {
		// Double-checked locking; the volatile field makes the fully constructed creator visible
		// to threads skipping the lock.
		if (instance == null) {
			synchronized (ManagerCreatorC.class) {
				if (instance == null) {
					Context context = PELMELIXContext.getApplicaionContext();
					instance = new ManagerCreatorC(context);
				}
			}
		}

		return instance;
	}

	public static <T extends BaseManagerC> T getManager(Class<T> manager) {
		return getInstance().obtainManager(manager);
	}

}
