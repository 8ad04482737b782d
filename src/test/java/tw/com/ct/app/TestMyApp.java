package tw.com.ct.app;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

import java.io.File;

import standin.StandInServer;

/**
 * Robolectric's test application (the host's part): SoLoader has no native library folder under
 * Robolectric, so it runs in test mode before MyApp initialises Fresco, Fresco is then set up
 * again without native code (Java-heap buffers, so fetches run), and the stand-in server answers
 * for the app's hosts.
 */
public class TestMyApp extends MyApp {
	@Override
	public void onCreate() {
		try {
			// Starts before super.onCreate(), so anything MyApp fetches at start finds the server;
			// a failure is rethrown so the application does not come up without it.
			StandInServer.start(new File(System.getProperty("standin.data")),
					new File(System.getProperty("standin.run")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Must come before super.onCreate(), where MyApp first initialises Fresco and with it
		// SoLoader.
		SoLoader.setInTestMode();
		super.onCreate();
		// no native code here: Fresco again with Java-heap buffers, so fetches and prefetches run
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true).build());
	}
}
