// Stand-in for JEI itself (JEI is not served): present when the stand-in game starts with --jei (or the system
// property standin.jei=true). It finds the @JeiPlugin classes in the loaded mods' files, constructs them and lets them register
// their screen handlers; while the client is in a world its runtime is available to the plugins. The start's "jei"
// lines do what the player does with JEI: drag from its list, look up recipes and uses, toggle or print the list.
package mezz.jei.standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IClickableIngredient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforgespi.language.IModInfo;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JeiStandIn {
    private static final Logger LOGGER = LoggerFactory.getLogger("JEI");
    private static final String PLUGIN_ANNOTATION = "Lmezz/jei/api/JeiPlugin;";
    private static final List<IModPlugin> PLUGINS = new ArrayList<>();
    @Nullable
    private static StandInRuntime runtime;
    @Nullable
    private static GuiHandlers handlers;

    private JeiStandIn() {
    }

    /** Whether the game was started with JEI. */
    public static boolean present() {
        return Boolean.getBoolean("standin.jei");
    }

    /** Constructs the plugins and has them register their handlers; the runtime follows the client's world each tick. */
    public static void start() {
        handlers = new GuiHandlers();
        for (String className : findPlugins()) {
            try {
                PLUGINS.add((IModPlugin) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct JEI plugin " + className, e);
            }
        }
        for (IModPlugin plugin : PLUGINS) {
            LOGGER.info("Registering JEI plugin {}", plugin.getPluginUid());
            plugin.registerGuiHandlers(handlers);
        }
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> {
            boolean inWorld = Minecraft.getInstance().level != null;
            if (inWorld && runtime == null) {
                runtime = new StandInRuntime(handlers);
                PLUGINS.forEach(plugin -> plugin.onRuntimeAvailable(runtime));
            } else if (!inWorld && runtime != null) {
                runtime = null;
                PLUGINS.forEach(IModPlugin::onRuntimeUnavailable);
            }
        });
    }

    private static Set<String> findPlugins() {
        Set<Path> roots = new LinkedHashSet<>();
        for (IModInfo mod : FMLLoader.getLoadingModList().getMods()) {
            roots.add(mod.getOwningFile().getFile().findResource(""));
        }
        Set<String> found = new LinkedHashSet<>();
        for (Path root : roots) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                    new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                        private String name;

                        @Override
                        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                            this.name = name.replace('/', '.');
                        }

                        @Override
                        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            if (descriptor.equals(PLUGIN_ANNOTATION)) found.add(name);
                            return null;
                        }
                    }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot scan " + root + " for JEI plugins", e);
            }
        }
        return found;
    }

    /**
     * A "jei" line of the start: {@code drag ID X Y} drags that ingredient from the list and drops it at (X, Y),
     * {@code recipes X Y} and {@code uses X Y} press JEI's recipe (R) and uses (U) keys with the mouse at (X, Y),
     * {@code toggle} shows or hides the list (Ctrl+O), {@code list} prints the areas the list keeps clear of and its cells.
     */
    public static void runLine(String line) {
        String[] words = line.trim().split("\\s+");
        Screen screen = Minecraft.getInstance().screen;
        if (runtime == null || handlers == null) {
            System.out.println("jei: not available");
        } else if (words[0].equals("toggle")) {
            runtime.listEnabled = !runtime.listEnabled;
            System.out.println("jei: list " + (runtime.listEnabled ? "shown" : "hidden"));
        } else if (words[0].equals("list")) {
            if (screen != null) handlers.extraAreas(screen).forEach(area -> System.out.println("jei extra " + area.getX() + ","
                    + area.getY() + " " + area.getWidth() + "x" + area.getHeight()));
            runtime.cells().forEach(cell -> System.out.println("jei cell " + cell.area().getX() + "," + cell.area().getY()
                    + " " + runtime.idOf(cell.ingredient())));
        } else if (words[0].equals("drag") && words.length == 4) {
            drag(screen, words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]));
        } else if ((words[0].equals("recipes") || words[0].equals("uses")) && words.length == 3) {
            int x = Integer.parseInt(words[1]);
            int y = Integer.parseInt(words[2]);
            pointAt(x, y);
            Optional<ITypedIngredient<?>> under = runtime.cells().stream().filter(cell -> cell.area().contains(x, y))
                    .findFirst().<ITypedIngredient<?>>map(StandInRuntime.Cell::ingredient)
                    .or(() -> screen == null ? Optional.empty() : handlers.clickableUnderMouse(runtime, screen, x, y).<ITypedIngredient<?>>map(IClickableIngredient::getTypedIngredient));
            if (under.isEmpty()) {
                System.out.println("jei: no ingredient at " + x + "," + y);
            } else {
                Minecraft.getInstance().setScreen(new RecipesScreen(screen, under.get(),
                        words[0].equals("recipes") ? RecipeIngredientRole.OUTPUT : RecipeIngredientRole.INPUT));
            }
        } else {
            System.out.println("jei: unknown line " + line);
        }
    }

    /** Moves the pointer to (x, y) and draws a frame, as the game does before a key is pressed there. */
    private static void pointAt(int x, int y) {
        Minecraft minecraft = Minecraft.getInstance();
        var window = minecraft.getWindow();
        minecraft.mouseHandler.onMove(0L, x * (double) window.getScreenWidth() / window.getGuiScaledWidth(),
                y * (double) window.getScreenHeight() / window.getGuiScaledHeight());
        minecraft.gameRenderer.render(minecraft.getTimer(), true);
    }

    /** Drags from the list: the screen's ghost handler offers targets, the one under (x, y) takes the ingredient. */
    private static void drag(@Nullable Screen screen, String id, int x, int y) {
        Optional<ITypedIngredient<?>> dragged = runtime.isListDisplayed() ? runtime.find(id) : Optional.empty();
        IGhostIngredientHandler<Screen> handler = screen == null ? null : handlers.ghostHandler(screen);
        if (dragged.isEmpty()) {
            System.out.println("jei: " + id + " is not in the displayed list");
        } else if (handler == null || !drop(handler, screen, dragged.get(), x, y)) {
            System.out.println("jei: no drop target at " + x + "," + y);
        } else {
            System.out.println("jei: dropped " + id + " at " + x + "," + y);
        }
    }

    private static <I> boolean drop(IGhostIngredientHandler<Screen> handler, Screen screen, ITypedIngredient<I> typed, int x, int y) {
        for (IGhostIngredientHandler.Target<I> target : handler.getTargetsTyped(screen, typed, true)) {
            if (target.getArea().contains(x, y)) {
                target.accept(typed.getIngredient());
                handler.onComplete();
                return true;
            }
        }
        handler.onComplete();
        return false;
    }

    /** JEI's recipe view, opened for a looked-up ingredient: the recipes that make it, or its uses. */
    static final class RecipesScreen extends Screen {
        private final Screen parent;
        private final ITypedIngredient<?> focus;

        RecipesScreen(Screen parent, ITypedIngredient<?> focus, RecipeIngredientRole role) {
            super(Component.literal(role == RecipeIngredientRole.OUTPUT ? "Recipes" : "Uses"));
            this.parent = parent;
            this.focus = focus;
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.render(graphics, mouseX, mouseY, partialTick);
            if (runtime == null) return;
            runtime.createDrawableIngredient(focus).draw(graphics, width / 2 - 8, 20);
            graphics.drawCenteredString(font, Component.literal(title.getString() + ": " + runtime.tooltip(focus).get(0).getString()
                    + " (" + runtime.idOf(focus) + ")"), width / 2, 40, 0xFFFFFF);
        }

        @Override
        public void onClose() {
            Minecraft.getInstance().setScreen(parent);
        }
    }
}
