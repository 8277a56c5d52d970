// Stand-in for the game's main class (the game is not served): does the host's part of a start (mixins and their config
// plugins, mods, mod bus events, resources, integrated server, client) and then takes typed lines from standard input.
package net.minecraft.client.main;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.createmod.ponder.foundation.PonderTooltipHandler;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.CommonLifecycleEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.ClientRecipeBook;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.mixin.FMLMixinLaunch;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger(Main.class);

    private static Path gameDir;
    private static ReloadableResourceManager resourceManager;
    private static final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();

    public static void main(String[] args) throws IOException {
        Path dir = Path.of("run");
        boolean fabric = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--gameDir") && i + 1 < args.length) {
                dir = Path.of(args[++i]);
            } else if (args[i].equals("--fabric")) {
                fabric = true;
            } else if (args[i].equals("--ae2")) {
                // The AE2 stand-in joins the mods (see FMLLoader).
                System.setProperty("standin.ae2", "true");
            } else if (args[i].equals("--jei")) {
                System.setProperty("standin.jei", "true");
            }
        }
        boot(dir, fabric);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                if (!runLine(line)) {
                    break;
                }
            } catch (RuntimeException e) {
                LOGGER.error("Command failed: {}", line, e);
            }
        }
        LOGGER.info("Stopping!");
    }

    /**
     * Loads the mods and starts the client in the game directory, as the game and its loader do. A process
     * boots once: a second call for the same directory does nothing.
     */
    public static void boot(Path gameDirectory) throws IOException {
        boot(gameDirectory, false);
    }

    /**
     * Loads the mods on NeoForge, or with {@code fabric} on Fabric: Fabric Loader reads the fabric.mod.json files,
     * Mixin starts on their configs and the mods' client entrypoints run where NeoForge would construct the mods.
     */
    public static synchronized void boot(Path gameDirectory, boolean fabric) throws IOException {
        Path dir = gameDirectory.toAbsolutePath().normalize();
        if (gameDir != null) {
            if (!gameDir.equals(dir)) {
                throw new IllegalStateException("Already booted in " + gameDir + ", cannot boot in " + dir);
            }
            return;
        }
        // The served event bus logs through log4j-api; its own simple logger keeps that from warning.
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory",
                "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        gameDir = dir;
        Files.createDirectories(gameDir);
        LOGGER.info("Game directory: {}", gameDir);
        if (fabric) {
            Map<String, String> configs = new java.util.LinkedHashMap<>();
            FabricLoader.load(gameDir).getAllMods().forEach(mod -> mod.getMetadata().mixinConfigs()
                    .forEach(config -> configs.put(config, mod.getMetadata().getId())));
            FMLMixinLaunch.startConfigs(configs);
        } else {
            FMLLoader.load(gameDir);
            FMLMixinLaunch.start(FMLLoader.getLoadingModList());
        }
        Map<String, String> options = readOptions();
        resourceManager = new ReloadableResourceManager(PackType.CLIENT_RESOURCES);
        new Minecraft(gameDir.toFile(), resourceManager, options.getOrDefault("lang", "en_us"));
        if (fabric) {
            FabricLoader.getInstance().invokeEntrypoints("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
            ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).listeners().forEach(resourceManager::registerReloadListener);
        } else {
            ModLoader.gatherAndInitializeMods();
            // One registry event each, blocks and items first, as NeoForge fills the registries.
            for (var key : List.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU,
                    Registries.CREATIVE_MODE_TAB)) {
                ModLoader.postEvent(new RegisterEvent(key, BuiltInRegistries.REGISTRY.get(key.location())));
            }
            ModLoader.postEvent(new RegisterMenuScreensEvent());
            ModLoader.postEvent(new RegisterPayloadHandlersEvent());
            ModLoader.postEvent(new RegisterClientReloadListenersEvent(resourceManager));
        }
        reloadResources(options);
        if (!fabric && mezz.jei.standin.JeiStandIn.present()) {
            mezz.jei.standin.JeiStandIn.start();
        }
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        startIntegratedServer();
        // The AI service the mods' configs name on this machine is the stand-in LLM service.
        standin.llm.LlmService.startFromConfigs(gameDir.resolve("config"));
    }

    /**
     * Starts the integrated server of the world saves/world with the local player on it, and joins the client to it:
     * payloads go between the two in-process. There is no world simulation.
     */
    private static void startIntegratedServer() {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        IntegratedServer server = new IntegratedServer(gameDir.resolve("saves/world"));
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server, ServerWorld.create(), profile));
        // The world's owner is an operator; a second player, Guest, is not (the "as" line speaks for it).
        server.getPlayerList().op(profile);
        server.getPlayerList().placeNewPlayer(new ServerPlayer(server, ServerWorld.current(), new GameProfile(
                UUID.nameUUIDFromBytes("OfflinePlayer:Guest".getBytes(StandardCharsets.UTF_8)), "Guest")));
        Minecraft minecraft = Minecraft.getInstance();
        // Vanilla packets (menu clicks...) have no server-side handling here.
        ClientPacketListener connection = new ClientPacketListener(minecraft, profile, packet -> { });
        ClientLevel level = new ClientLevel(connection, Level.OVERWORLD, 8);
        minecraft.setLevel(server, level, new LocalPlayer(minecraft, level, connection, new StatsCounter(),
                new ClientRecipeBook(), false, false));
        ServerWorld.load(server.getWorldPath(LevelResource.ROOT));
        LOGGER.info("Started the integrated server; {} joined", profile.getName());
        // The client receives the server's tags on joining.
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED));
        CommonLifecycleEvents.TAGS_LOADED.invoker().onTagsLoaded(level.registryAccess(), true);
    }

    /**
     * The server's level; apart from Main so that verifying Main loads no Level, which mixins may target. Its block
     * changes and block entity data reach the client's level, as the game's block update packets do; its blocks and
     * block entities are saved into the world folder when the world is left and read when it is joined.
     */
    private static final class ServerWorld {
        private static Level current;

        static Level current() {
            return current;
        }

        static Level create() {
            current = new Level(false) {
                @Override
                public void sendBlockUpdated(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState oldState,
                        net.minecraft.world.level.block.state.BlockState newState, int flags) {
                    mirror(this, pos);
                }

                @Override
                public boolean setBlock(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state,
                        int flags, int recursionLeft) {
                    boolean changed = super.setBlock(pos, state, flags, recursionLeft);
                    Level client = Minecraft.getInstance().level;
                    if (changed && client != null) {
                        client.setBlock(pos, state, flags, recursionLeft);
                    }
                    return changed;
                }
            };
            return current;
        }

        private static void mirror(Level server, net.minecraft.core.BlockPos pos) {
            Level client = Minecraft.getInstance().level;
            var blockEntity = server.getBlockEntity(pos);
            var copy = client == null ? null : client.getBlockEntity(pos);
            if (blockEntity != null && copy != null
                    && blockEntity.getUpdatePacket() instanceof net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket packet) {
                copy.loadWithComponents(packet.getTag(), server.registryAccess());
            }
        }

        static void tick() {
            if (current != null) {
                current.tickBlockEntities();
            }
        }

        static void save(Path worldDir) {
            var blocks = new net.minecraft.nbt.ListTag();
            current.placedBlocks().forEach((pos, state) -> {
                var entry = new net.minecraft.nbt.CompoundTag();
                entry.put("pos", net.minecraft.nbt.NbtUtils.writeBlockPos(pos));
                entry.put("state", net.minecraft.nbt.NbtUtils.writeBlockState(state));
                var blockEntity = current.getBlockEntity(pos);
                if (blockEntity != null) {
                    entry.put("blockEntity", blockEntity.saveWithId(current.registryAccess()));
                }
                blocks.add(entry);
            });
            var tag = new net.minecraft.nbt.CompoundTag();
            tag.put("blocks", blocks);
            try {
                Files.createDirectories(worldDir);
                net.minecraft.nbt.NbtIo.writeCompressed(tag, worldDir.resolve("blocks.dat"));
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }

        static void load(Path worldDir) {
            Path file = worldDir.resolve("blocks.dat");
            if (!Files.isRegularFile(file)) {
                return;
            }
            try {
                var blocks = net.minecraft.nbt.NbtIo.readCompressed(file, net.minecraft.nbt.NbtAccounter.unlimitedHeap())
                        .getList("blocks", net.minecraft.nbt.Tag.TAG_COMPOUND);
                for (int i = 0; i < blocks.size(); i++) {
                    var entry = blocks.getCompound(i);
                    var pos = net.minecraft.nbt.NbtUtils.readBlockPos(entry, "pos").orElseThrow();
                    current.setBlock(pos, net.minecraft.nbt.NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(),
                            entry.getCompound("state")), 2);
                    var blockEntity = current.getBlockEntity(pos);
                    if (blockEntity != null && entry.contains("blockEntity")) {
                        blockEntity.loadWithComponents(entry.getCompound("blockEntity"), current.registryAccess());
                        mirror(current, pos);
                    }
                }
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
    }

    /** The local player's hands and place, on the client and on the integrated server. */
    private static final class Hands {
        static void hold(ItemStack stack) {
            for (var player : players()) {
                player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, stack.copy());
            }
        }

        static void moveTo(net.minecraft.core.BlockPos pos) {
            for (var player : players()) {
                player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, player.getYRot(), player.getXRot());
            }
        }

        static List<net.minecraft.world.entity.player.Player> players() {
            Minecraft minecraft = Minecraft.getInstance();
            List<net.minecraft.world.entity.player.Player> players = new ArrayList<>();
            if (minecraft.player != null) {
                players.add(minecraft.player);
                ServerPlayer server = minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
                if (server != null) {
                    players.add(server);
                }
            }
            return players;
        }

        /** Aims at the top face of the block and presses the use or pick key. */
        static void aim(String action, net.minecraft.core.BlockPos pos) {
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.hitResult = new net.minecraft.world.phys.BlockHitResult(net.minecraft.world.phys.Vec3.atCenterOf(pos),
                    net.minecraft.core.Direction.UP, pos, false);
            // The player turns to the block on both sides, so the server sees the same aim.
            for (var player : players()) {
                player.lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES,
                        net.minecraft.world.phys.Vec3.atCenterOf(pos));
            }
            (action.equals("use") ? minecraft.options.keyUse : minecraft.options.keyPickItem).click();
        }
    }

    /** Runs one typed line; returns false when the game should stop. */
    public static boolean runLine(String line) {
        if (line.trim().startsWith("/")) {
            command(line.trim().substring(1));
            return true;
        }
        String[] words = line.trim().split("\\s+", 2);
        String argument = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "" -> { }
            case "tick" -> tick(argument.isEmpty() ? 1 : Integer.parseInt(argument));
            case "show" -> show();
            case "ponder" -> ponder(argument);
            case "config" -> config(argument);
            case "click", "scroll" -> mouse(words[0], argument.split("\\s+"));
            case "drag" -> drag(argument.split("\\s+"));
            case "key" -> key(argument);
            case "type" -> argument.codePoints().forEach(c -> Minecraft.getInstance().keyboardHandler.charTyped(0L, c, 0));
            case "reload" -> {
                // As F3+T does: the packs options.txt selects are read again and every reload listener runs.
                try {
                    reloadResources(readOptions());
                } catch (IOException e) {
                    LOGGER.error("Resource reload failed", e);
                }
            }
            case "hold" -> hold(argument);
            case "goto" -> Hands.moveTo(position(argument));
            case "use", "pick" -> aimAndClick(words[0], position(argument));
            case "leave" -> {
                if (Minecraft.getInstance().getSingleplayerServer() != null) {
                    ServerWorld.save(Minecraft.getInstance().getSingleplayerServer().getWorldPath(LevelResource.ROOT));
                }
                Minecraft.getInstance().setLevel(null, null, null);
            }
            case "join" -> startIntegratedServer();
            case "as" -> as(argument);
            case "jei" -> mezz.jei.standin.JeiStandIn.runLine(argument);
            case "quit" -> {
                return false;
            }
            default -> LOGGER.warn("Unknown command: {}", line.trim());
        }
        return true;
    }

    /**
     * Runs a chat command as the client does: the client command dispatcher first; a command it does not know would go
     * to the server's, and with no server connected it is unknown.
     */
    private static void command(String input) {
        CommandSourceStack source = new CommandSourceStack();
        try {
            clientCommands.execute(input, source);
        } catch (CommandSyntaxException e) {
            if (e.getCursor() == 0) {
                LOGGER.warn("Unknown command (no server connected): /{}", input);
            } else {
                source.sendFailure(Component.literal(e.getMessage()));
            }
        } catch (RuntimeException e) {
            LOGGER.error("Command failed: /{}", input, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    /** Posts the model registration, then reads the packs and calls every reload listener. */
    private static void reloadResources(Map<String, String> options) throws IOException {
        Set<ModelResourceLocation> additionalModels = new LinkedHashSet<>();
        ModLoader.postEvent(new ModelEvent.RegisterAdditional(additionalModels));
        LOGGER.info("Additional models: {}", additionalModels);
        List<PathPackResources> packs = new ArrayList<>(classpathPacks());
        packs.addAll(selectedPacks(options));
        LOGGER.info("Reloading resources: {}", packs);
        resourceManager.createReload(packs);
        loadLanguage(List.of("en_us", options.getOrDefault("lang", "en_us")));
    }

    /** Fills the translation table from every namespace's lang files, English first, then the selected language. */
    private static void loadLanguage(List<String> codes) throws IOException {
        Map<String, String> entries = new HashMap<>();
        for (String code : new LinkedHashSet<>(codes)) {
            for (var resource : resourceManager.listResources("lang", id -> id.getPath().equals("lang/" + code + ".json")).values()) {
                try (var reader = resource.openAsReader()) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
        }
        Language.inject(Language.ofMap(entries));
    }

    /** Every classpath root that holds assets, in classpath order (the game's and the mods' own resources). */
    private static List<PathPackResources> classpathPacks() throws IOException {
        List<PathPackResources> packs = new ArrayList<>();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("assets"))) {
            try {
                Path root;
                if (url.getProtocol().equals("jar")) {
                    URL jar = ((JarURLConnection) url.openConnection()).getJarFileURL();
                    root = FileSystems.newFileSystem(Path.of(jar.toURI())).getPath("/");
                } else {
                    root = Path.of(url.toURI()).getParent();
                }
                packs.add(new PathPackResources("classpath:" + url.toString().replaceAll("/?assets/?$", ""), root));
            } catch (URISyntaxException e) {
                throw new IOException("Bad classpath location " + url, e);
            }
        }
        return packs;
    }

    /** The packs options.txt selects ("file/NAME" entries), from the resourcepacks folder, in their order. */
    private static List<PathPackResources> selectedPacks(Map<String, String> options) throws IOException {
        List<PathPackResources> packs = new ArrayList<>();
        String selected = options.get("resourcePacks");
        if (selected == null) {
            return packs;
        }
        Path folder = gameDir.resolve("resourcepacks");
        for (var entry : JsonParser.parseString(selected).getAsJsonArray()) {
            String name = entry.getAsString();
            if (!name.startsWith("file/")) {
                continue;
            }
            Path pack = folder.resolve(name.substring("file/".length())).normalize();
            if (!pack.startsWith(folder) || !Files.exists(pack)) {
                LOGGER.warn("Selected resource pack not found: {}", name);
            } else if (Files.isDirectory(pack)) {
                packs.add(new PathPackResources(name, pack));
            } else {
                packs.add(new PathPackResources(name, FileSystems.newFileSystem(pack).getPath("/")));
            }
        }
        return packs;
    }

    /** The "key:value" lines of the game directory's options.txt. */
    private static Map<String, String> readOptions() throws IOException {
        Map<String, String> options = new HashMap<>();
        Path file = gameDir.resolve("options.txt");
        if (Files.isRegularFile(file)) {
            for (String line : Files.readAllLines(file)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    options.put(line.substring(0, colon), line.substring(colon + 1));
                }
            }
        }
        return options;
    }

    /** Client ticks as the game runs them: the integrated server's queued tasks, the client's queued tasks, then the tick between the tick events. */
    private static void tick(int count) {
        Minecraft minecraft = Minecraft.getInstance();
        for (int i = 0; i < count; i++) {
            if (minecraft.getSingleplayerServer() != null) {
                minecraft.getSingleplayerServer().runAllTasks();
                ServerWorld.tick();
            }
            minecraft.runAllTasks();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(minecraft);
            minecraft.tick();
            if (minecraft.level != null) {
                minecraft.level.tickBlockEntities();
            }
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
        }
    }

    /** Draws one frame and prints the text lines the open screen (or, with none, the in-game overlay) drew, then the items it drew. */
    private static void show() {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.gameRenderer.render(minecraft.getTimer(), true);
        // Without a screen, what the in-game overlay drew (title, action bar).
        System.out.println(minecraft.screen == null ? "(no screen open)" : "[" + minecraft.screen.getClass().getSimpleName() + "]");
        for (GuiGraphics.DrawnText text : minecraft.gameRenderer.lastFrame().drawnText()) {
            System.out.println((text.tooltip() ? "tooltip " : "") + text.x() + "," + text.y() + " " + text.text());
        }
        for (GuiGraphics.DrawnBox box : minecraft.gameRenderer.lastFrame().drawnBoxes()) {
            if (box.kind().startsWith("item ")) {
                System.out.println(box.x1() + "," + box.y1() + " " + box.kind());
            }
        }
    }

    /** Moves the pointer to (X, Y) in screen (gui) coordinates, then clicks the left (or with "middle" the middle) button or turns the wheel by D. */
    private static void mouse(String action, String[] args) {
        Minecraft minecraft = Minecraft.getInstance();
        var window = minecraft.getWindow();
        double x = Double.parseDouble(args[0]) * window.getScreenWidth() / window.getGuiScaledWidth();
        double y = Double.parseDouble(args[1]) * window.getScreenHeight() / window.getGuiScaledHeight();
        minecraft.mouseHandler.onMove(0L, x, y);
        if (action.equals("scroll")) {
            minecraft.mouseHandler.onScroll(0L, 0, Double.parseDouble(args[2]));
        } else {
            int button = args.length > 2 && args[2].equals("middle") ? GLFW.GLFW_MOUSE_BUTTON_MIDDLE : GLFW.GLFW_MOUSE_BUTTON_LEFT;
            minecraft.mouseHandler.onPress(0L, button, GLFW.GLFW_PRESS, 0);
            minecraft.mouseHandler.onPress(0L, button, GLFW.GLFW_RELEASE, 0);
        }
    }

    /** Presses the left button at (X1, Y1), moves the pointer to (X2, Y2) and releases it there (gui coordinates). */
    private static void drag(String[] args) {
        Minecraft minecraft = Minecraft.getInstance();
        var window = minecraft.getWindow();
        double scaleX = (double) window.getScreenWidth() / window.getGuiScaledWidth();
        double scaleY = (double) window.getScreenHeight() / window.getGuiScaledHeight();
        minecraft.mouseHandler.onMove(0L, Double.parseDouble(args[0]) * scaleX, Double.parseDouble(args[1]) * scaleY);
        minecraft.mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        minecraft.mouseHandler.onMove(0L, Double.parseDouble(args[2]) * scaleX, Double.parseDouble(args[3]) * scaleY);
        minecraft.mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
    }

    /** Presses and releases the key of that GLFW name (SPACE, Q, ESCAPE...). */
    private static void key(String name) {
        // The constant is read from GLFW's class file: loading the class would load the native library.
        Integer key = null;
        try (var in = Main.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
            var node = new org.objectweb.asm.tree.ClassNode();
            new org.objectweb.asm.ClassReader(in).accept(node, org.objectweb.asm.ClassReader.SKIP_CODE);
            for (var field : node.fields) {
                if (field.name.equals("GLFW_KEY_" + name.toUpperCase(java.util.Locale.ROOT)) && field.value instanceof Integer value) {
                    key = value;
                }
            }
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        if (key == null) {
            LOGGER.warn("Unknown key: {}", name);
            return;
        }
        Minecraft.getInstance().keyboardHandler.keyPress(0L, key, 0, GLFW.GLFW_PRESS, 0);
        Minecraft.getInstance().keyboardHandler.keyPress(0L, key, 0, GLFW.GLFW_RELEASE, 0);
    }

    /**
     * "as NAME LINE": runs the line and two ticks (a screen the line opens gets its first answer) with the client
     * speaking for that player of the server.
     */
    private static void as(String argument) {
        String[] parts = argument.split("\\s+", 2);
        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer player = minecraft.getSingleplayerServer() == null ? null
                : minecraft.getSingleplayerServer().getPlayerList().getPlayerByName(parts[0]);
        if (player == null || parts.length < 2) {
            LOGGER.warn("No player {} on the server, or no line to run", parts[0]);
            return;
        }
        net.neoforged.neoforge.network.PacketDistributor.speakAs(player.getUUID());
        try {
            runLine(parts[1]);
            tick(2);
        } finally {
            net.neoforged.neoforge.network.PacketDistributor.speakAs(null);
        }
    }

    /** Puts a stack of the item (one, or the count given after it) in the player's main hand. */
    private static void hold(String argument) {
        String[] parts = argument.split("\\s+");
        ResourceLocation id = ResourceLocation.tryParse(parts[0]);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            LOGGER.warn("Unknown item: {}", argument);
            return;
        }
        Hands.hold(new ItemStack(BuiltInRegistries.ITEM.get(id), parts.length > 1 ? Integer.parseInt(parts[1]) : 1));
    }

    private static net.minecraft.core.BlockPos position(String argument) {
        String[] xyz = argument.split("\\s+");
        return new net.minecraft.core.BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
    }

    /**
     * Aims at the block and clicks the use or pick key; the game handles the click in the next tick and the server
     * answers in the one after.
     */
    private static void aimAndClick(String action, net.minecraft.core.BlockPos pos) {
        Hands.aim(action, pos);
        tick(2);
    }

    /**
     * Opens Ponder for the item (a stack with the custom data given as SNBT after it), as holding the ponder key
     * over it does when it has scenes.
     */
    private static void ponder(String argument) {
        String[] parts = argument.split("\\s+", 2);
        ResourceLocation id = ResourceLocation.tryParse(parts[0]);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            LOGGER.warn("Unknown item: {}", parts[0]);
            return;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id));
        try {
            if (parts.length > 1) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(TagParser.parseTag(parts[1])));
        } catch (CommandSyntaxException e) {
            LOGGER.warn("Bad custom data {}: {}", parts[1], e.getMessage());
            return;
        }
        PonderTooltipHandler.updateHovered(stack);
        if (PonderTooltipHandler.hoveredStack() != stack) {
            LOGGER.warn("No Ponder scenes for {}", id);
            return;
        }
        // Cast through Object: verifying Main must load no mixin target (PonderUI, Screen) before Mixin starts.
        Screen screen = (Screen) (Object) PonderUI.of(stack);
        Minecraft.getInstance().setScreen(screen);
    }

    /** Opens a mod's config screen, as the Config button of the mods list does (over no parent screen). */
    private static void config(String modId) {
        Optional<? extends ModContainer> container = ModList.get().getModContainerById(modId);
        Optional<IConfigScreenFactory> factory = container.isPresent()
                ? container.get().getCustomExtension(IConfigScreenFactory.class) : Optional.empty();
        if (factory.isEmpty()) {
            LOGGER.warn("No config screen for mod {}", modId);
            return;
        }
        Minecraft.getInstance().setScreen(factory.get().createScreen(container.get(), null));
    }
}
