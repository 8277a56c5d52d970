// Stand-in for Ponder's PonderScene: one scene's schedule of instructions, its level and elements, played tick by tick.
package net.createmod.ponder.foundation;

import net.createmod.ponder.api.element.PonderOverlayElement;
import net.createmod.ponder.foundation.ui.PonderUI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;
import net.createmod.catnip.animation.LerpedFloat;
import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.PonderElement;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.element.WorldSectionElementImpl;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.registration.PonderLocalization;
import net.minecraft.client.Camera;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/**
 * Holds one scene's instruction schedule, elements, links, keyframes and texts, and plays it tick
 * by tick. begin resets the scene and clears totalTime and keyframes before each instruction's
 * onScheduled runs. It then copies the schedule into the active list, and tick works through that
 * list until it empties, which sets finished. seekToTime replays from the start when given an
 * earlier time. SceneTransform maps scene points to screen pixels and back at 30 pixels per block
 * times scaleFactor, around the centre of the level bounds, or the origin when there is no level.
 * Texts are keyed by the scene id current when they are registered, so setTitle must come before
 * registerText.
 */
public class PonderScene {
    private final PonderLevel world;
    private final PonderLocalization localization;
    private final String namespace;
    private final ResourceLocation location;
    private final List<ResourceLocation> tags;
    private final List<ResourceLocation> relatedScenes;
    private ResourceLocation sceneId;

    private final List<PonderInstruction> schedule = new ArrayList<>();
    private final List<PonderInstruction> activeSchedule = new ArrayList<>();
    private final List<PonderElement> elements = new ArrayList<>();
    private final Map<UUID, PonderElement> linkedElements = new HashMap<>();
    private final List<Integer> keyframeTimes = new ArrayList<>();
    private final Outliner outliner = new Outliner();
    private final SceneBuildingUtil sceneBuildingUtil;
    private SceneTransform transform = new SceneTransform();
    private final SceneCamera camera = new SceneCamera();
    private WorldSectionElement baseWorldSection = new WorldSectionElementImpl();

    private float scaleFactor = 1;
    private boolean hidePlatformShadow;
    private int textIndex;
    private int currentTime;
    private int totalTime;
    private boolean finished;
    @Nullable
    private BlockPos selectedBlock;

    public PonderScene(@Nullable PonderLevel world, PonderLocalization localization, String namespace,
            ResourceLocation location, Collection<ResourceLocation> tags, Collection<ResourceLocation> relatedScenes) {
        this.world = world;
        this.localization = localization;
        this.namespace = namespace;
        this.location = location;
        this.tags = new ArrayList<>(tags);
        this.relatedScenes = new ArrayList<>(relatedScenes);
        this.sceneId = ResourceLocation.fromNamespaceAndPath(namespace, "missing_title");
        this.sceneBuildingUtil = new SceneBuildingUtil(() -> world == null ? new BoundingBox(BlockPos.ZERO) : world.getBounds());
    }

    // --- playback

    /** Starts the scene from the beginning: resets it, then resets and schedules every instruction in order. */
    public void begin() {
        reset();
        totalTime = 0;
        keyframeTimes.clear();
        for (PonderInstruction instruction : schedule) {
            instruction.reset(this);
            instruction.onScheduled(this);
        }
        activeSchedule.clear();
        activeSchedule.addAll(schedule);
        finished = activeSchedule.isEmpty();
    }

    public void reset() {
        currentTime = 0;
        finished = false;
        selectedBlock = null;
        for (PonderElement element : new ArrayList<>(elements))
            element.reset(this);
        elements.clear();
        linkedElements.clear();
        outliner.clear();
        activeSchedule.clear();
        if (world != null)
            world.restore();
        transform = new SceneTransform();
        baseWorldSection = new WorldSectionElementImpl();
        baseWorldSection.setVisible(false);
        elements.add(baseWorldSection);
    }

    /**
     * Advances one tick: elements tick, then the active instructions run in order. Non-blocking instructions run side by
     * side; a blocking one holds back the rest of the list until the tick after it completes.
     */
    public void tick() {
        transform.tick();
        for (PonderElement element : new ArrayList<>(elements))
            element.tick(this);
        outliner.tickOutlines();
        if (finished)
            return;
        currentTime++;
        for (int i = 0; i < activeSchedule.size(); i++) {
            PonderInstruction instruction = activeSchedule.get(i);
            instruction.tick(this);
            boolean blocking = instruction.isBlocking();
            if (instruction.isComplete()) {
                activeSchedule.remove(i--);
                if (blocking)
                    break;
                continue;
            }
            if (blocking)
                break;
        }
        if (activeSchedule.isEmpty())
            finished = true;
    }

    /** Plays the scene from its start (when going back) or from now up to the given time, as fast as possible. */
    public void seekToTime(int time) {
        if (time < currentTime)
            begin();
        while (currentTime < time && !finished) {
            for (PonderElement element : new ArrayList<>(elements))
                element.whileSkipping(this);
            tick();
        }
    }

    public void addToSceneTime(int time) {
        totalTime += time;
    }

    public void markKeyframe(int offset) {
        keyframeTimes.add(totalTime + offset);
    }

    public int getKeyframeCount() {
        return keyframeTimes.size();
    }

    public int getKeyframeTime(int index) {
        return keyframeTimes.get(index);
    }

    public List<Integer> getKeyframeTimes() {
        return keyframeTimes;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public float getSceneProgress() {
        return totalTime == 0 ? 0 : currentTime / (float) totalTime;
    }

    /** Draws the visible world sections layer by layer under the scene transform (drawing itself is a no-op here). */
    public void renderScene(SuperRenderTypeBuffer buffer, GuiGraphics graphics, float partialTicks) {
        graphics.pose().pushPose();
        transform.apply(graphics.pose(), partialTicks);
        if (world != null)
            for (RenderType type : RenderType.chunkBufferLayers())
                forEach(WorldSectionElementImpl.class, section -> {
                    if (section.isVisible())
                        section.renderLayer(world, buffer, type, graphics, section.getFade(partialTicks), partialTicks);
                });
        graphics.pose().popPose();
    }

    public void renderOverlay(PonderUI screen, GuiGraphics graphics, float partialTicks) {
        forEach(PonderOverlayElement.class, element -> {
            if (element.isVisible())
                element.render(this, screen, graphics, partialTicks);
        });
    }

    public BoundingBox getBounds() {
        return world == null ? new BoundingBox(BlockPos.ZERO) : world.getBounds();
    }

    public int getTotalTime() {
        return totalTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public List<PonderInstruction> getSchedule() {
        return schedule;
    }

    public List<PonderInstruction> getActiveSchedule() {
        return activeSchedule;
    }

    // --- elements

    public void addElement(PonderElement element) {
        elements.add(element);
    }

    public List<PonderElement> getElements() {
        return elements;
    }

    public <E extends PonderElement> void linkElement(E element, ElementLink<? extends E> link) {
        linkedElements.put(link.getId(), element);
    }

    @Nullable
    public <E extends PonderElement> E resolve(ElementLink<E> link) {
        return link.cast(linkedElements.get(link.getId()));
    }

    public <T extends PonderElement> void forEach(Class<T> type, Consumer<T> action) {
        for (PonderElement element : new ArrayList<>(elements))
            if (type.isInstance(element))
                action.accept(type.cast(element));
    }

    public <T extends Entity> void forEachWorldEntity(Class<T> type, Consumer<T> action) {
        if (world == null)
            return;
        for (Entity entity : new ArrayList<>(world.getEntityList()))
            if (type.isInstance(entity))
                action.accept(type.cast(entity));
    }

    public WorldSectionElement getBaseWorldSection() {
        return baseWorldSection;
    }

    public Outliner getOutliner() {
        return outliner;
    }

    public void deselect() {
        selectedBlock = null;
    }

    // --- texts and identity

    public void setTitle(String sceneIdPath, String title) {
        sceneId = ResourceLocation.fromNamespaceAndPath(namespace, sceneIdPath);
        localization.registerSpecific(sceneId, "header", title);
    }

    public String getTitle() {
        return getString("header");
    }

    public Supplier<String> registerText(String defaultText) {
        String key = "text_" + (++textIndex);
        localization.registerSpecific(sceneId, key, defaultText);
        return () -> getString(key);
    }

    public Supplier<String> registerText(String defaultText, Object... parameters) {
        Supplier<String> text = registerText(defaultText);
        return () -> String.format(text.get(), parameters);
    }

    public String getString(String key) {
        return localization.getSpecific(sceneId, key);
    }

    public PonderLocalization getLocalization() {
        return localization;
    }

    public ResourceLocation getId() {
        return sceneId;
    }

    public String getNamespace() {
        return namespace;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public List<ResourceLocation> getTags() {
        return tags;
    }

    public List<ResourceLocation> getRelatedScenes() {
        return relatedScenes;
    }

    @Nullable
    public PonderLevel getWorld() {
        return world;
    }

    public SceneBuildingUtil getSceneBuildingUtil() {
        return sceneBuildingUtil;
    }

    public SceneTransform getTransform() {
        return transform;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void removeShadow() {
        hidePlatformShadow = true;
    }

    public boolean isShadowHidden() {
        return hidePlatformShadow;
    }

    /** The scene camera: pitch and yaw around the scene centre and an orthographic projection onto the screen. */
    public static class SceneCamera extends Camera {
        public void set(float xRotation, float yRotation) {
            setRotation(yRotation, xRotation);
        }
    }

    public class SceneTransform {
        public LerpedFloat xRotation = LerpedFloat.linear().startWithValue(-35);
        public LerpedFloat yRotation = LerpedFloat.linear().startWithValue(55);
        private int width = 1;
        private int height = 1;
        private double offset;

        public void tick() {
            xRotation.tickChaser();
            yRotation.tickChaser();
        }

        /** Puts the camera on the scene's view for entity rendering; rendering is a no-op here. */
        public void updateSceneRVE(float partialTicks) {
        }

        public void updateScreenParams(int width, int height, double offset) {
            this.width = width;
            this.height = height;
            this.offset = offset;
        }

        private double pixelsPerBlock() {
            return 30 * scaleFactor;
        }

        private Vec3 center() {
            if (world == null)
                return Vec3.ZERO;
            BoundingBox bounds = world.getBounds();
            return new Vec3((bounds.minX() + bounds.maxX() + 1) / 2.0, (bounds.minY() + bounds.maxY() + 1) / 2.0,
                    (bounds.minZ() + bounds.maxZ() + 1) / 2.0);
        }

        public Vec2 sceneToScreen(Vec3 vec, float partialTicks) {
            Vec3 p = vec.subtract(center());
            double yaw = Math.toRadians(yRotation.getValue(partialTicks));
            double pitch = Math.toRadians(xRotation.getValue(partialTicks));
            double x1 = p.x * Math.cos(yaw) + p.z * Math.sin(yaw);
            double z1 = -p.x * Math.sin(yaw) + p.z * Math.cos(yaw);
            double y2 = p.y * Math.cos(pitch) - z1 * Math.sin(pitch);
            double s = pixelsPerBlock();
            return new Vec2((float) (width / 2.0 + x1 * s), (float) (height / 2.0 + offset - y2 * s));
        }

        /** Puts the scene camera on the pose: the same mapping as sceneToScreen (depth towards the viewer). */
        public PoseStack apply(PoseStack ms, float partialTicks) {
            float s = 30 * scaleFactor;
            Vec3 center = center();
            ms.translate(width / 2.0, height / 2.0 + offset, 0);
            ms.scale(s, -s, s);
            ms.mulPose(new Quaternionf().rotationX((float) Math.toRadians(xRotation.getValue(partialTicks))));
            ms.mulPose(new Quaternionf().rotationY((float) Math.toRadians(yRotation.getValue(partialTicks))));
            ms.translate(-center.x, -center.y, -center.z);
            return ms;
        }

        /** The scene point under a screen position, at the given depth (in pixels, towards the viewer). */
        public Vec3 screenToScene(double x, double y, int depth, float partialTicks) {
            double s = 30 * scaleFactor;
            double x1 = (x - width / 2.0) / s;
            double y2 = -(y - height / 2.0 - offset) / s;
            double z2 = depth / s;
            double yaw = Math.toRadians(yRotation.getValue(partialTicks));
            double pitch = Math.toRadians(xRotation.getValue(partialTicks));
            double py = y2 * Math.cos(pitch) + z2 * Math.sin(pitch);
            double z1 = -y2 * Math.sin(pitch) + z2 * Math.cos(pitch);
            double px = x1 * Math.cos(yaw) - z1 * Math.sin(yaw);
            double pz = x1 * Math.sin(yaw) + z1 * Math.cos(yaw);
            return new Vec3(px, py, pz).add(center());
        }
    }
}
