// Stand-in for Ponder's WorldSectionElementImpl: the blocks of a selection shown as one section with an animated offset and rotation.
package net.createmod.ponder.foundation.element;

import com.mojang.blaze3d.vertex.PoseStack;
import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.data.Pair;
import net.createmod.catnip.render.SuperByteBuffer;
import net.createmod.catnip.render.SuperByteBufferCache;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class WorldSectionElementImpl extends AnimatedSceneElementBase implements WorldSectionElement {
    public static final SuperByteBufferCache.Compartment<Pair<Integer, Integer>> PONDER_WORLD_SECTION =
            new SuperByteBufferCache.Compartment<>();

    private Selection section;
    private Vec3 centerOfRotation;
    private Vec3 prevAnimatedOffset = Vec3.ZERO;
    private Vec3 animatedOffset = Vec3.ZERO;
    private Vec3 prevAnimatedRotation = Vec3.ZERO;
    private Vec3 animatedRotation = Vec3.ZERO;
    private boolean redraw;

    public WorldSectionElementImpl() {
    }

    public WorldSectionElementImpl(Selection section) {
        this.section = section.copy();
        this.centerOfRotation = section.getCenter();
    }

    @Override
    public void set(Selection selection) {
        this.section = selection.copy();
        this.centerOfRotation = section.getCenter();
        queueRedraw();
    }

    @Override
    public void add(Selection toAdd) {
        if (section == null)
            set(toAdd);
        else
            section.add(toAdd);
        queueRedraw();
    }

    @Override
    public void erase(Selection toErase) {
        if (section != null)
            section.substract(toErase);
        queueRedraw();
    }

    @Override
    public boolean isEmpty() {
        return section == null || section.isEmpty();
    }

    @Override
    public Selection getSelection() {
        return section;
    }

    @Override
    public void mergeOnto(WorldSectionElement other) {
        setVisible(false);
        if (section == null)
            return;
        other.setVisible(true);
        if (other.isEmpty())
            other.set(section);
        else
            other.add(section);
    }

    @Override
    public void queueRedraw() {
        redraw = true;
    }

    @Override
    public void setCenterOfRotation(Vec3 center) {
        this.centerOfRotation = center;
    }

    @Override
    public Vec3 getAnimatedRotation() {
        return animatedRotation;
    }

    @Override
    public void setAnimatedRotation(Vec3 eulerAngles, boolean force) {
        this.animatedRotation = eulerAngles;
        if (force)
            prevAnimatedRotation = eulerAngles;
    }

    @Override
    public Vec3 getAnimatedOffset() {
        return animatedOffset;
    }

    @Override
    public void setAnimatedOffset(Vec3 offset, boolean force) {
        this.animatedOffset = offset;
        if (force)
            prevAnimatedOffset = offset;
    }

    @Override
    public void resetAnimatedTransform() {
        prevAnimatedOffset = animatedOffset = Vec3.ZERO;
        prevAnimatedRotation = animatedRotation = Vec3.ZERO;
    }

    @Override
    public void tick(PonderScene scene) {
        prevAnimatedOffset = animatedOffset;
        prevAnimatedRotation = animatedRotation;
        fade.tickChaser();
        redraw = false;
    }

    @Override
    public void reset(PonderScene scene) {
        super.reset(scene);
        resetAnimatedTransform();
    }

    /** Draws the section's blocks of one render type from the section buffer cached for this world and type. */
    public void renderLayer(PonderLevel world, MultiBufferSource buffer, RenderType type, GuiGraphics graphics,
                            float fade, float pt) {
        Pair<Integer, Integer> key = Pair.of(hashCode() ^ world.hashCode(),
                RenderType.chunkBufferLayers().indexOf(type));
        SuperByteBuffer contents = SuperByteBufferCache.getInstance()
                .get(PONDER_WORLD_SECTION, key, SuperByteBuffer::new);
        contents.renderInto(graphics.pose(), buffer.getBuffer(type));
    }

    /** Puts the section's animated offset and its rotation about the center (Z, Y, X applied to the point) on the pose. */
    public void transformMS(PoseStack ms, float pt) {
        Vec3 offset = prevAnimatedOffset.lerp(animatedOffset, pt);
        ms.translate(offset.x, offset.y, offset.z);
        Vec3 rotation = prevAnimatedRotation.lerp(animatedRotation, pt);
        if (!rotation.equals(Vec3.ZERO) && centerOfRotation != null) {
            ms.translate(centerOfRotation.x, centerOfRotation.y, centerOfRotation.z);
            ms.mulPose(new org.joml.Quaternionf().rotationX((float) Math.toRadians(rotation.x)));
            ms.mulPose(new org.joml.Quaternionf().rotationY((float) Math.toRadians(rotation.y)));
            ms.mulPose(new org.joml.Quaternionf().rotationZ((float) Math.toRadians(rotation.z)));
            ms.translate(-centerOfRotation.x, -centerOfRotation.y, -centerOfRotation.z);
        }
    }

    /** Takes a scene point back into the section's space: the offset, then the rotation about the center (X, Y, Z). */
    public Vec3 reverseTransformVec(Vec3 in) {
        float pt = AnimationTickHolder.getPartialTicks();
        Vec3 result = in.subtract(prevAnimatedOffset.lerp(animatedOffset, pt));
        Vec3 rotation = prevAnimatedRotation.lerp(animatedRotation, pt);
        if (!rotation.equals(Vec3.ZERO) && centerOfRotation != null) {
            result = result.subtract(centerOfRotation)
                    .xRot((float) Math.toRadians(-rotation.x))
                    .yRot((float) Math.toRadians(-rotation.y))
                    .zRot((float) Math.toRadians(-rotation.z))
                    .add(centerOfRotation);
        }
        return result;
    }

    /** Walks the ray through the section (offset removed) and returns the first non-air block of it that the ray enters. */
    @Override
    public Pair<Vec3, BlockHitResult> rayTrace(PonderLevel world, Vec3 source, Vec3 target) {
        if (section == null)
            return null;
        // Only the animated offset is taken off the ray, and the animated rotation is ignored,
        // whereas Ponder's own section reverses both offset and rotation before it traces.
        Vec3 from = source.subtract(animatedOffset);
        Vec3 to = target.subtract(animatedOffset);
        Vec3 delta = to.subtract(from);
        int steps = Math.max(1, (int) Math.ceil(delta.length() * 8));
        BlockPos previous = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale(i / (double) steps));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (pos.equals(previous))
                continue;
            previous = pos;
            if (!section.test(pos) || world.getBlockState(pos).isAir())
                continue;
            Vec3 hit = point.add(animatedOffset);
            Direction face = Direction.getNearest(-delta.x, -delta.y, -delta.z);
            return Pair.of(hit, new BlockHitResult(hit, face, pos, false));
        }
        return null;
    }
}
