package com.example.freead.ui;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The application under Robolectric (it takes "Test" + the manifest's application class when there is one): the
 * app's requests and image loads run on the thread that starts them, so no other thread posts to the main looper
 * and no answer lands in a later test (whose reset looper has lost the barriers of the earlier test's windows).
 */
public class TestZApplication extends ZApplication {
	/** Runs each task at once, on the thread that hands it on. */
	public static final ExecutorService SAME_THREAD = new AbstractExecutorService() {
		public void execute(Runnable task) {
			task.run();
		}

		public void shutdown() {
		}

		public List<Runnable> shutdownNow() {
			return List.of();
		}

		public boolean isShutdown() {
			return false;
		}

		public boolean isTerminated() {
			return false;
		}

		public boolean awaitTermination(long timeout, TimeUnit unit) {
			return true;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		getHttpClient().setThreadPool(SAME_THREAD);
		try {
			Field engine = ImageLoader.class.getDeclaredField("engine");
			engine.setAccessible(true);
			Object e = engine.get(ImageLoader.getInstance());
			for (String executor : new String[] { "taskExecutor", "taskExecutorForCachedImages", "taskDistributor" }) {
				Field f = e.getClass().getDeclaredField(executor);
				f.setAccessible(true);
				f.set(e, SAME_THREAD);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
