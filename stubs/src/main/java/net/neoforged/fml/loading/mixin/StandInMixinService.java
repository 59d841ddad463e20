// Stand-in for the mod loader's Mixin host: the IMixinService through which Mixin reads classes while the Weaver runs.
package net.neoforged.fml.loading.mixin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment.CompatibilityLevel;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.ITransformer;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.util.ReEntranceLock;

/**
 * Mixin host of the stand-in loader. Class bytes come from the classes folder being woven (set by the {@link Weaver}),
 * else from the classpath; nothing is loaded. Side CLIENT: the integrated game applies both "mixins" and "client".
 */
@SuppressWarnings("deprecation") // IClassProvider.findClass(String) is deprecated in Mixin, still part of the interface
public class StandInMixinService implements IMixinService, IClassProvider, IClassBytecodeProvider, ITransformerProvider,
        IClassTracker {
    /** Classes folder being woven; read before the classpath. */
    static volatile Path root;
    /** ERROR and FATAL lines Mixin logged; the Weaver fails when there are any. */
    static final AtomicInteger ERRORS = new AtomicInteger();
    private static volatile IMixinTransformerFactory factory;
    private static IMixinTransformer transformer;

    private final ReEntranceLock lock = new ReEntranceLock(1);

    static synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            if (factory == null) {
                throw new IllegalStateException("Mixin offered no transformer factory (no MixinBootstrap.init()?)");
            }
            transformer = factory.createTransformer();
        }
        return transformer;
    }

    @Override public String getName() { return "Speed stand-in loader (build-time weaving)"; }
    @Override public boolean isValid() { return true; }
    @Override public void prepare() { }
    @Override public Phase getInitialPhase() { return Phase.PREINIT; }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory f) {
            factory = f;
        }
    }

    @Override public void init() { }
    @Override public void beginPhase() { }
    @Override public void checkEnv(Object bootSource) { }
    @Override public ReEntranceLock getReEntranceLock() { return lock; }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return this; }
    @Override public IClassTracker getClassTracker() { return this; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    /**
     * Each call returns a new virtual container with no jar or folder behind it.
     */
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual("speed-weaver"); }
    @Override public Collection<IContainerHandle> getMixinContainers() { return List.of(); }
    /**
     * Fixed to CLIENT, where a running loader reports the side it actually runs on, so Mixin here
     * always selects each config's client list as well.
     */
    @Override public String getSideName() { return "CLIENT"; }
    @Override public CompatibilityLevel getMinCompatibilityLevel() { return CompatibilityLevel.JAVA_8; }
    @Override public CompatibilityLevel getMaxCompatibilityLevel() { return CompatibilityLevel.JAVA_22; }
    @Override public ILogger getLogger(String name) { return new PrintingLogger(name); }

    @Override
    public InputStream getResourceAsStream(String name) {
        try {
            byte[] bytes = read(name);
            return bytes == null ? null : new ByteArrayInputStream(bytes);
        } catch (IOException e) {
            return null;
        }
    }

    /** A resource's bytes: the woven folder first, then the classpath; null when missing. */
    static byte[] read(String resource) throws IOException {
        Path folder = root;
        if (folder != null) {
            Path file = folder.resolve(resource);
            if (Files.isRegularFile(file)) {
                return Files.readAllBytes(file);
            }
        }
        ClassLoader loader = StandInMixinService.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(resource)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    // IClassProvider
    @Override
    public URL[] getClassPath() {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            try {
                if (!entry.isEmpty()) {
                    urls.add(Path.of(entry).toUri().toURL());
                }
            } catch (MalformedURLException ignored) {
                // not a usable entry
            }
        }
        return urls.toArray(URL[]::new);
    }

    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name.replace('/', '.'), initialize, StandInMixinService.class.getClassLoader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return findClass(name, initialize);
    }

    // IClassBytecodeProvider
    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * runTransformers is dropped: the bytes always come raw from the woven folder or the
     * classpath, since this host registers no other transformer.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
            throws ClassNotFoundException, IOException {
        byte[] bytes = read(name.replace('.', '/') + ".class");
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    // ITransformerProvider: no other transformers at build time
    @Override public Collection<ITransformer> getTransformers() { return List.of(); }
    @Override public Collection<ITransformer> getDelegatedTransformers() { return List.of(); }
    /**
     * Exclusions are discarded; with no transformers listed there is nothing for them to exempt.
     */
    @Override public void addTransformerExclusion(String name) { }

    // IClassTracker: the Weaver loads no target class
    @Override public void registerInvalidClass(String className) { }
    /**
     * Always false, and registerInvalidClass records nothing, whereas a running host tracks which
     * classes it has loaded or rejected.
     */
    @Override public boolean isClassLoaded(String className) { return false; }
    @Override public String getClassRestrictions(String className) { return ""; }

    /** Prints WARN and worse (everything with -Dspeed.weaver.verbose=true) and counts errors. */
    static final class PrintingLogger extends LoggerAdapterAbstract {
        private static final boolean VERBOSE = Boolean.getBoolean("speed.weaver.verbose");

        PrintingLogger(String id) { super(id); }

        @Override public String getType() { return "Stand-in console"; }

        @Override public void catching(Level level, Throwable t) { log(level, "Catching " + t, t); }

        @Override
        public void log(Level level, String message, Object... params) {
            FormattedMessage formatted = new FormattedMessage(message, params);
            print(level, formatted.getMessage(), formatted.hasThrowable() ? formatted.getThrowable() : null);
        }

        @Override public void log(Level level, String message, Throwable t) { print(level, message, t); }

        @Override
        public <T extends Throwable> T throwing(T t) {
            // Logged at WARN, unlike Log4j's throwing, which logs at ERROR, so it never adds to
            // ERRORS or fails the Weaver.
            print(Level.WARN, "Throwing " + t, t);
            return t;
        }

        private void print(Level level, String message, Throwable t) {
            boolean error = level == Level.ERROR || level == Level.FATAL;
            if (error) {
                ERRORS.incrementAndGet();
            }
            if (!error && level != Level.WARN && !VERBOSE) {
                return;
            }
            PrintStream out = System.err;
            out.println("[" + getId() + "/" + level + "] " + message);
            if (t != null) {
                t.printStackTrace(out);
            }
        }
    }
}
