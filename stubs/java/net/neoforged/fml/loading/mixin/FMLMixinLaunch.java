// Stand-in for NeoForge's mixin launch (NeoForge is not served): starts Mixin on the mods' mixin configs and
// applies the mixins to each class of the game's class loader as it is first loaded.
package net.neoforged.fml.loading.mixin;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.fml.loading.moddiscovery.ModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigSource;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

public class FMLMixinLaunch implements ClassFileTransformer {
    private static final Logger LOGGER = LoggerFactory.getLogger(FMLMixinLaunch.class);
    /** Never transformed: the platform, Mixin itself and what it runs on. */
    private static final String[] EXCLUDED = {
            "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "com/llamalad7/mixinextras/",
            "org/objectweb/asm/", "net/bytebuddy/", "com/google/", "org/slf4j/"
    };

    private static final String MIXIN_MERGED = Type.getDescriptor(MixinMerged.class);

    /** A class file the class loader refuses (truncated), for a class whose mixins failed. */
    private static final byte[] REJECTED = {(byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE};

    private static Instrumentation instrumentation;

    private final ClassLoader loader = FMLMixinLaunch.class.getClassLoader();
    private final IMixinTransformer transformer;

    private FMLMixinLaunch(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    /**
     * Starts Mixin once, before any mixin target class is loaded: each mods file's mixin configs are added (Mixin
     * loads each config's plugin), the environment goes to its default phase, the configs are selected and
     * prepared, and from then on each class the game's class loader loads passes through the mixin transformer.
     */
    public static synchronized void start(LoadingModList mods) {
        Map<String, Source> configs = new LinkedHashMap<>();
        for (ModFileInfo file : mods.getModFiles()) {
            List<IModInfo> modInfos = file.getMods();
            Source source = new Source(modInfos.isEmpty() ? file.getFile().toString() : modInfos.get(0).getModId(),
                    file.getFile().toString());
            file.getMixinConfigs().forEach(config -> configs.put(config, source));
        }
        start(configs);
    }

    /** Starts Mixin on the given configs, each of the mod named beside it (the Fabric start's form). */
    public static synchronized void startConfigs(Map<String, String> modIdsByConfig) {
        Map<String, Source> configs = new LinkedHashMap<>();
        modIdsByConfig.forEach((config, modId) -> configs.put(config, new Source(modId, modId)));
        start(configs);
    }

    private static void start(Map<String, Source> sources) {
        if (instrumentation != null) {
            throw new IllegalStateException("Mixin has already started");
        }
        instrumentation = ByteBuddyAgent.install();
        MixinBootstrap.init();
        IMixinTransformer transformer = FMLMixinService.transformerFactory().createTransformer();
        MixinExtrasBootstrap.init();
        List<String> configs = new ArrayList<>();
        sources.forEach((config, source) -> {
            Mixins.addConfiguration(config, source);
            // Mixin's messages name the mod a config belongs to by this decoration.
            for (Config added : Mixins.getConfigs()) {
                if (added.getName().equals(config)) {
                    added.getConfig().decorate(FabricUtil.KEY_MOD_ID, source.getId());
                }
            }
            configs.add(config);
        });
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new FMLMixinLaunch(transformer));
        // The first lookup selects and prepares the configs now rather than inside some later class load.
        transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), FMLMixinLaunch.class.getName());
        LOGGER.info("Mixin started with configs {}", configs);
    }

    /** Whether the game's class loader (or the platform) has loaded the class; Mixin refuses late targets. */
    static boolean isLoaded(String className) {
        if (instrumentation == null) {
            return false;
        }
        for (Class<?> loaded : instrumentation.getAllLoadedClasses()) {
            if (loaded.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method method = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            method.setAccessible(true);
            method.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move Mixin to phase " + phase, e);
        }
    }

    /**
     * A class whose mixins fail to apply does not load, as on the game's loader: the error is logged and the class
     * gets bytes the class loader rejects (an exception thrown here would only let it load untransformed).
     */
    @Override
    public byte[] transform(ClassLoader classLoader, String className, Class<?> classBeingRedefined,
                            ProtectionDomain protectionDomain, byte[] classfileBuffer) {
        if (classLoader != loader || classBeingRedefined != null || className == null || excluded(className)) {
            return null;
        }
        String name = className.replace('/', '.');
        try {
            byte[] transformed = transformer.transformClass(MixinEnvironment.getCurrentEnvironment(), name,
                    classfileBuffer);
            if (transformed == classfileBuffer) {
                return null;
            }
            Set<String> applied = appliedMixins(transformed);
            if (!applied.isEmpty()) {
                LOGGER.info("Applied mixins to {}: {}", name, applied);
            }
            return transformed;
        } catch (Throwable t) {
            LOGGER.error("Mixins failed for {}; the class cannot load", name, t);
            return REJECTED;
        }
    }

    /** The mixins whose members the class now holds (Mixin marks each member it merges with the mixin's name). */
    private static Set<String> appliedMixins(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        Set<String> applied = new TreeSet<>();
        List<List<AnnotationNode>> annotations = new ArrayList<>();
        node.methods.forEach(method -> annotations.add(method.visibleAnnotations));
        node.fields.forEach(field -> annotations.add(field.visibleAnnotations));
        for (List<AnnotationNode> list : annotations) {
            for (AnnotationNode annotation : list == null ? List.<AnnotationNode>of() : list) {
                if (annotation.desc.equals(MIXIN_MERGED) && annotation.values != null) {
                    for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                        if (annotation.values.get(i).equals("mixin")) {
                            String mixin = (String) annotation.values.get(i + 1);
                            applied.add(mixin.substring(mixin.lastIndexOf('.') + 1));
                        }
                    }
                }
            }
        }
        return applied;
    }

    private static boolean excluded(String className) {
        for (String prefix : EXCLUDED) {
            if (className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The mod a config comes from (a mods file is named by its first mod). */
    private record Source(String getId, String getDescription) implements IMixinConfigSource {
    }
}
