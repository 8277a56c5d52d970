// Stand-in for the game's Minecraft: the client singleton with its level, player, screen, font, window and managers; tasks given to execute are queued for the client thread, which the start drains each tick.
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft implements java.util.concurrent.Executor {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");

    @Nullable
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font;
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public final GameRenderer gameRenderer;
    public final net.minecraft.client.gui.Gui gui;
    public final Options options = new Options();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    public net.minecraft.world.entity.Entity cameraEntity;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;
    @Nullable
    public net.minecraft.world.phys.HitResult hitResult;
    @Nullable
    private IntegratedServer singleplayerServer;
    @Nullable
    private ServerData currentServer;

    private final Window window;
    private final DeltaTracker.Timer timer = new DeltaTracker.Timer(0.0F);
    private final ResourceManager resourceManager;
    private final LanguageManager languageManager;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final SoundManager soundManager = new SoundManager();
    private final ModelManager modelManager = new ModelManager();
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    private final Thread gameThread;

    /** Creates the client on the current thread, which becomes the client and render thread; the window is 854x480 at GUI scale 2. */
    public Minecraft(File gameDirectory, ResourceManager resourceManager, String languageCode) {
        instance = this;
        this.gameThread = Thread.currentThread();
        RenderSystem.initRenderThread();
        this.gameDirectory = gameDirectory;
        this.resourceManager = resourceManager;
        this.languageManager = new LanguageManager(languageCode);
        this.window = new Window(854, 480);
        this.window.setGuiScale(2.0);
        this.font = new Font();
        this.mouseHandler = new MouseHandler(this);
        this.keyboardHandler = new KeyboardHandler(this);
        this.gameRenderer = new GameRenderer(this);
        this.gui = new net.minecraft.client.gui.Gui();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** Whether the GUI is forced to the Unicode font; the stand-in never forces it. */
    public boolean isWindowActive() {
        return true;
    }

    public boolean isEnforceUnicode() {
        return false;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker.Timer getTimer() {
        return timer;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    /** The multiplayer server joined; the stand-in game only plays its integrated server, so none is set. */
    @Nullable
    public ServerData getCurrentServer() {
        return currentServer;
    }

    @Nullable
    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** The start joins the client to the world of the integrated server it started. */
    public void setLevel(IntegratedServer server, ClientLevel level, LocalPlayer player) {
        this.singleplayerServer = server;
        this.level = level;
        this.player = player;
        this.gameMode = player == null ? null : new MultiPlayerGameMode(this, player.connection);
    }

    /** Closes the current screen (closing event, removed) and opens the given one (added, then init at the GUI-scaled window size). */
    public void setScreen(@Nullable Screen guiScreen) {
        Screen old = this.screen;
        if (old != null && guiScreen != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
            net.fabricmc.fabric.impl.client.screen.FabricScreenHooks.removed(old);
        }
        this.screen = guiScreen;
        if (guiScreen != null) {
            guiScreen.added();
            guiScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: the open screen's, or with none open the key bindings pressed since the last tick. */
    public void tick() {
        gui.tick();
        if (screen != null) {
            screen.tick();
        } else if (player != null) {
            handleKeybinds();
        }
    }

    private void handleKeybinds() {
        while (options.keyUse.consumeClick()) {
            startUseItem();
        }
        while (options.keyPickItem.consumeClick()) {
            pickBlock();
        }
    }

    /** Right click: each hand in turn uses its item on the block aimed at, then in the air, until one acts. */
    private void startUseItem() {
        if (player == null || gameMode == null) {
            return;
        }
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            var stack = player.getItemInHand(hand);
            if (hitResult instanceof net.minecraft.world.phys.BlockHitResult blockHit) {
                var result = gameMode.useItemOn(player, hand, blockHit);
                if (result.consumesAction() || result == net.minecraft.world.InteractionResult.FAIL) {
                    return;
                }
            }
            if (!stack.isEmpty() && gameMode.useItem(player, hand).consumesAction()) {
                return;
            }
        }
    }

    /** Middle click: selects the hotbar slot holding the aimed block's item, or puts it in hand when building freely. */
    private void pickBlock() {
        if (player == null || level == null || !(hitResult instanceof net.minecraft.world.phys.BlockHitResult blockHit)) {
            return;
        }
        var state = level.getBlockState(blockHit.getBlockPos());
        var stack = new net.minecraft.world.item.ItemStack(state.getBlock().asItem());
        if (state.isAir() || stack.isEmpty()) {
            return;
        }
        var inventory = player.getInventory();
        int slot = inventory.findSlotMatchingItem(stack);
        if (net.minecraft.world.entity.player.Inventory.isHotbarSlot(slot)) {
            inventory.selected = slot;
        } else if (player.getAbilities().instabuild) {
            inventory.setItem(inventory.selected, stack);
        }
    }

    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }

    /** Queues the task for the client thread; it runs at the next {@link #runAllTasks()}. */
    public void execute(Runnable task) {
        pendingRunnables.add(task);
    }

    public CompletableFuture<Void> submit(Runnable task) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        execute(() -> {
            try {
                task.run();
                future.complete(null);
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    /** Runs every queued task, including tasks queued while draining. */
    public void runAllTasks() {
        Runnable task;
        while ((task = pendingRunnables.poll()) != null) {
            task.run();
        }
    }

    public int getPendingTasksCount() {
        return pendingRunnables.size();
    }
}
