// Stand-in for NeoForge's ModLoader (NeoForge is not served): constructs each mod's @Mod class with the mod's
// own event bus and posts mod bus events to every mod.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforgespi.language.IModInfo;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    private static final java.util.Map<String, ModContainer> CONTAINERS = new java.util.LinkedHashMap<>();

    static ModContainer container(String modId) {
        return CONTAINERS.get(modId);
    }

    /** Constructs the @Mod class of every loading mod, in mods file order. */
    public static void gatherAndInitializeMods() {
        for (IModInfo mod : FMLLoader.getLoadingModList().getMods()) {
            Path root = mod.getOwningFile().getFile().findResource("");
            String className = findModClass(root, mod.getModId());
            IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
            MOD_BUSES.add(modBus);
            LOGGER.info("Constructing mod {} ({})", mod.getModId(), className);
            ModContainer container = new ModContainer(mod.getModId(), modBus);
            CONTAINERS.put(mod.getModId(), container);
            construct(className, modBus, container);
        }
    }

    public static <T extends Event & IModBusEvent> void postEvent(T event) {
        for (IEventBus modBus : MOD_BUSES) {
            modBus.post(event);
        }
    }

    /**
     * Each mod must have exactly one class annotated with its id, and only the annotation's value
     * is read, so its dist is ignored; NeoForge also accepts several such classes, for example one
     * meant only for the client dist.
     */
    private static String findModClass(Path root, String modId) {
        List<String> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String[] declared = new String[2];
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(int version, int access, String name, String signature, String superName,
                            String[] interfaces) {
                        declared[0] = name.replace('/', '.');
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!descriptor.equals(MOD_ANNOTATION)) {
                            return null;
                        }
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String name, Object value) {
                                if (name.equals("value")) {
                                    declared[1] = (String) value;
                                }
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                if (modId.equals(declared[1])) {
                    found.add(declared[0]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot scan the mod file of " + modId, e);
        }
        if (found.size() != 1) {
            throw new IllegalStateException("Expected one @Mod(\"" + modId + "\") class, found " + found);
        }
        return found.get(0);
    }

    /** The constructor may take the mod bus, the mod's container and the dist, in any order. */
    private static void construct(String className, IEventBus modBus, ModContainer container) {
        try {
            Class<?> modClass = Class.forName(className, true, ModLoader.class.getClassLoader());
            Constructor<?>[] constructors = modClass.getDeclaredConstructors();
            if (constructors.length != 1) {
                throw new IllegalStateException(className + " must have exactly one constructor");
            }
            Constructor<?> constructor = constructors[0];
            Object[] args = new Object[constructor.getParameterCount()];
            Class<?>[] types = constructor.getParameterTypes();
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) {
                    args[i] = modBus;
                } else if (types[i] == ModContainer.class) {
                    args[i] = container;
                } else if (types[i] == Dist.class) {
                    args[i] = FMLEnvironment.dist;
                } else {
                    throw new IllegalStateException(className + " has an unsupported constructor parameter " + types[i]);
                }
            }
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod class " + className + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod class " + className, e);
        }
    }
}
