// Stand-in for the mod loader's Mixin weaving: applies the mod's mixins to target/classes at build time.
package net.neoforged.fml.loading.mixin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Build-time weaving: {@code Weaver <classes folder>} applies the mixin configs named by the folder's mod metadata to
 * the mixin targets in that folder (and generates the static invokers of accessor interfaces), writing the woven
 * bytes back. Nothing is written unless every class weaves; any Mixin error exits with status 1.
 */
public final class Weaver {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";
    private static final Set<String> ACCESSORS =
            Set.of("Lorg/spongepowered/asm/mixin/gen/Invoker;", "Lorg/spongepowered/asm/mixin/gen/Accessor;");
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    private static final Pattern CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"\\s*(#.*)?");

    private Weaver() { }

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("usage: Weaver <classes folder>");
            System.exit(2);
        }
        int status;
        try {
            status = weave(Path.of(args[0]).toAbsolutePath().normalize());
        } catch (Throwable t) {
            System.err.println("Weaver: failed: " + t);
            t.printStackTrace();
            status = 1;
        }
        System.exit(status);
    }

    /** Mixin config names the mod declares: neoforge.mods.toml ({@code [[mixins]] config = "..."}) and fabric.mod.json. */
    static List<String> mixinConfigs(Path root) throws IOException {
        Set<String> configs = new LinkedHashSet<>();
        Path toml = root.resolve("META-INF/neoforge.mods.toml");
        if (Files.isRegularFile(toml)) {
            boolean inMixins = false;
            for (String raw : Files.readAllLines(toml, StandardCharsets.UTF_8)) {
                String line = raw.strip();
                if (line.startsWith("[")) {
                    // A line-based reading, not full TOML: any table header ends the mixins
                    // section, and only single-line config entries in double quotes, as CONFIG
                    // matches them, are taken, where the loader's TOML parser also accepts other
                    // forms such as single-quoted strings.
                    inMixins = line.replace(" ", "").startsWith("[[mixins]]");
                    continue;
                }
                Matcher m = CONFIG.matcher(line);
                if (inMixins && m.matches()) {
                    configs.add(m.group(1));
                }
            }
        }
        Path fabric = root.resolve("fabric.mod.json");
        if (Files.isRegularFile(fabric)) {
            // Each entry is read as a plain string, whereas fabric.mod.json also allows entries
            // that are objects naming a config and an environment.
            JsonParser.parseString(Files.readString(fabric)).getAsJsonObject().getAsJsonArray("mixins")
                    .forEach(config -> configs.add(config.getAsString()));
        }
        return new ArrayList<>(configs);
    }

    static int weave(Path root) throws Exception {
        StandInMixinService.root = root;
        List<String> configs = mixinConfigs(root);
        if (configs.isEmpty()) {
            System.out.println("Weaver: no mixin configs declared in " + root + ", nothing woven");
            return 0;
        }
        int failures = 0;
        Set<String> targets = new TreeSet<>();
        Map<String, Set<String>> marking = new LinkedHashMap<>(); // target -> mixins that leave @MixinMerged in it
        Map<String, Accessor> accessors = new LinkedHashMap<>();
        int mixins = 0;
        for (String config : configs) {
            for (String mixin : mixinClasses(config)) {
                byte[] bytes = StandInMixinService.read(mixin + ".class");
                if (bytes == null) {
                    System.err.println("Weaver: mixin " + mixin.replace('/', '.') + " of " + config + " not found");
                    failures++;
                    continue;
                }
                mixins++;
                ClassNode node = node(bytes);
                Set<String> mixinTargets = mixinTargets(node);
                targets.addAll(mixinTargets);
                if (node.methods.stream().anyMatch(Weaver::merges)) {
                    for (String target : mixinTargets) {
                        marking.computeIfAbsent(target, k -> new TreeSet<>()).add(mixin.replace('/', '.'));
                    }
                }
                Set<String> statics = new LinkedHashSet<>();
                for (MethodNode method : node.methods) {
                    if ((method.access & Opcodes.ACC_STATIC) != 0 && (annotated(method.visibleAnnotations, ACCESSORS)
                            || annotated(method.invisibleAnnotations, ACCESSORS))) {
                        statics.add(method.name + method.desc);
                    }
                }
                if ((node.access & Opcodes.ACC_INTERFACE) != 0 && !statics.isEmpty()) {
                    accessors.put(mixin, new Accessor(mixinTargets, statics));
                }
            }
        }

        // name the service outright: the classpath order then does not matter (Mixin's own services need launchers)
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        // Mixin prepares configs registered for a phase only once the environment reaches it,
        // which a launcher drives as the game starts; gotoPhase is not public, so reflection steps
        // it through INIT to DEFAULT before the transformer is taken.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, Phase.INIT);
        gotoPhase.invoke(null, Phase.DEFAULT);
        IMixinTransformer transformer = StandInMixinService.transformer();

        Map<Path, byte[]> output = new LinkedHashMap<>();
        Set<String> woven = new TreeSet<>();
        int skipped = 0;
        for (String target : targets) {
            Path file = root.resolve(target + ".class");
            if (!Files.isRegularFile(file)) {
                System.err.println("Weaver: mixin target " + target.replace('/', '.') + " is not in " + root);
                failures++;
                continue;
            }
            byte[] bytes = Files.readAllBytes(file);
            ClassNode present = node(bytes);
            // A runtime loader weaves fresh bytes on every launch, but here the output overwrites
            // its input, so a class already carrying @MixinMerged is kept as it is and only
            // checked for mixins that should have marked it but did not.
            if (alreadyWoven(present)) {
                Set<String> missing = new TreeSet<>(marking.getOrDefault(target, Set.of()));
                missing.removeAll(mergedMixins(present));
                if (!missing.isEmpty()) {
                    System.err.println("Weaver: warning: " + target.replace('/', '.') + " was woven by an earlier run"
                            + " without " + missing + "; run 'mvn clean' to weave it again");
                }
                skipped++;
                continue;
            }
            byte[] result = transform(transformer, target, bytes);
            if (result == null) {
                failures++;
            } else {
                output.put(file, result);
                woven.add(target);
            }
        }
        int accessorCount = 0;
        for (Map.Entry<String, Accessor> entry : accessors.entrySet()) {
            if (entry.getValue().targets().stream().noneMatch(woven::contains)) {
                continue; // its targets were woven by an earlier run (or failed): generated then, or never
            }
            byte[] result = transform(transformer, entry.getKey(), StandInMixinService.read(entry.getKey() + ".class"));
            if (result == null) {
                failures++;
            } else {
                output.put(root.resolve(entry.getKey() + ".class"), clearSynthetic(result, entry.getValue().statics()));
                accessorCount++;
            }
        }

        failures += StandInMixinService.ERRORS.get();
        if (failures > 0) {
            System.err.println("Weaver: " + failures + " error(s); nothing written, see above");
            return 1;
        }
        for (Map.Entry<Path, byte[]> entry : output.entrySet()) {
            Files.write(entry.getKey(), entry.getValue());
        }
        System.out.println("Weaver: " + woven.size() + " classes woven, " + accessorCount + " accessors generated, "
                + skipped + " already woven (" + mixins + " mixins from " + String.join(", ", configs) + ")");
        return 0;
    }

    private record Accessor(Set<String> targets, Set<String> statics) { }

    /** Internal names of the mixin classes a config applies on side CLIENT ("mixins" and "client"). */
    private static List<String> mixinClasses(String config) throws IOException {
        byte[] bytes = StandInMixinService.read(config);
        if (bytes == null) {
            throw new IOException("mixin config " + config + " not found");
        }
        JsonObject json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        String pkg = json.get("package").getAsString();
        List<String> names = new ArrayList<>();
        // Only the common and client lists are read, matching the CLIENT side StandInMixinService
        // reports; a config's server list never contributes classes or targets.
        for (String list : List.of("mixins", "client")) {
            if (json.get(list) instanceof JsonArray array) {
                for (JsonElement name : array) {
                    names.add((pkg + "." + name.getAsString()).replace('.', '/'));
                }
            }
        }
        return names;
    }

    /** Internal names of the classes a mixin's {@code @Mixin} names (value and targets). */
    private static Set<String> mixinTargets(ClassNode mixin) {
        Set<String> targets = new LinkedHashSet<>();
        List<AnnotationNode> annotations = new ArrayList<>();
        if (mixin.invisibleAnnotations != null) {
            annotations.addAll(mixin.invisibleAnnotations);
        }
        if (mixin.visibleAnnotations != null) {
            annotations.addAll(mixin.visibleAnnotations);
        }
        for (AnnotationNode annotation : annotations) {
            if (!MIXIN.equals(annotation.desc) || annotation.values == null) {
                continue;
            }
            for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                Object key = annotation.values.get(i);
                if (annotation.values.get(i + 1) instanceof List<?> values) {
                    for (Object value : values) {
                        if ("value".equals(key) && value instanceof Type type) {
                            targets.add(type.getInternalName());
                        } else if ("targets".equals(key) && value instanceof String name) {
                            targets.add(name.replace('.', '/'));
                        }
                    }
                }
            }
        }
        return targets;
    }

    private static byte[] transform(IMixinTransformer transformer, String internalName, byte[] bytes) {
        String name = internalName.replace('/', '.');
        int logged = StandInMixinService.ERRORS.get();
        try {
            return transformer.transformClassBytes(name, name, bytes);
        } catch (Throwable t) {
            System.err.println("Weaver: weaving " + name + " failed: " + t);
            if (StandInMixinService.ERRORS.get() == logged) {
                t.printStackTrace(); // Mixin did not log it: print the whole trace here
            } else {
                for (Throwable cause = t.getCause(); cause != null; cause = cause.getCause()) {
                    System.err.println("  caused by: " + cause);
                }
            }
            return null;
        }
    }

    /** Whether weaving merges this mixin method into the target (and so marks it with {@code @MixinMerged}). */
    private static boolean merges(MethodNode method) {
        if (method.name.startsWith("<") || annotated(method.invisibleAnnotations, Set.of(SHADOW))
                || annotated(method.visibleAnnotations, Set.of(SHADOW))) {
            return false;
        }
        return (method.access & Opcodes.ACC_ABSTRACT) == 0 || annotated(method.visibleAnnotations, ACCESSORS)
                || annotated(method.invisibleAnnotations, ACCESSORS);
    }

    /** Names of the mixins whose members the woven class carries. */
    private static Set<String> mergedMixins(ClassNode node) {
        Set<String> names = new TreeSet<>();
        for (MethodNode method : node.methods) {
            for (List<AnnotationNode> list : Arrays.asList(method.visibleAnnotations, method.invisibleAnnotations)) {
                for (AnnotationNode annotation : list == null ? List.<AnnotationNode>of() : list) {
                    for (int i = 0; MERGED.equals(annotation.desc) && i + 1 < annotation.values.size(); i += 2) {
                        if ("mixin".equals(annotation.values.get(i))) {
                            names.add(String.valueOf(annotation.values.get(i + 1)));
                        }
                    }
                }
            }
        }
        return names;
    }

    private static boolean alreadyWoven(ClassNode node) {
        for (MethodNode method : node.methods) {
            if (annotated(method.visibleAnnotations, Set.of(MERGED))
                    || annotated(method.invisibleAnnotations, Set.of(MERGED))) {
                return true;
            }
        }
        for (FieldNode field : node.fields) {
            if (annotated(field.visibleAnnotations, Set.of(MERGED))
                    || annotated(field.invisibleAnnotations, Set.of(MERGED))) {
                return true;
            }
        }
        return false;
    }

    private static boolean annotated(List<AnnotationNode> annotations, Set<String> descs) {
        return annotations != null && annotations.stream().anyMatch(a -> descs.contains(a.desc));
    }

    private static ClassNode node(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        return node;
    }

    /** The generated static accessor/invoker methods come out synthetic; javac would not let callers see them. */
    private static byte[] clearSynthetic(byte[] bytes, Set<String> methods) {
        ClassReader reader = new ClassReader(bytes);
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] ex) {
                int flags = methods.contains(name + desc) ? access & ~Opcodes.ACC_SYNTHETIC : access;
                return super.visitMethod(flags, name, desc, signature, ex);
            }
        }, 0);
        return writer.toByteArray();
    }
}
