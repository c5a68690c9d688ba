package unnamed;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside the MIDlet as MicroEmulator's headless host started it: the class is
 * loaded by the MIDlet's own class loader, so it sees the game's statics and its /res/ files.
 */
public final class MidletRunner extends Runner {
    private static MIDletClassLoader loader;
    /** The MIDlet that the host started. */
    public static MIDlet midlet;
    private final Runner runner;

    public MidletRunner(Class<?> testClass) throws Exception {
        runner = new BlockJUnit4ClassRunner(midletLoader(testClass).loadClass(testClass.getName()));
    }

    private static synchronized MIDletClassLoader midletLoader(Class<?> testClass) throws Exception {
        if (loader == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"MLand.MLand_2"});
            while (MIDletBridge.getCurrentMIDlet() == null) {
                Thread.sleep(10);
            }
            midlet = MIDletBridge.getCurrentMIDlet();
            loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
            loader.addURL(testClass.getProtectionDomain().getCodeSource().getLocation());
            // JUnit's annotations and the host's own classes, not copies loaded by the MIDlet.
            Class<?>[] shared = {Test.class, Before.class, After.class, RunWith.class, MIDletBridge.class, MidletRunner.class};
            for (int i = 0; i < shared.length; i++) {
                loader.disableClassPreporcessing(shared[i]);
            }
        }
        return loader;
    }

    public Description getDescription() {
        return runner.getDescription();
    }

    public void run(RunNotifier notifier) {
        runner.run(notifier);
    }
}
