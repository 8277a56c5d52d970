// Stand-in for Ponder's SceneBuilder: records a scene's instructions in order (world, overlay, effect and timing steps).
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.EntityElement;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.TextElementBuilder;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public interface SceneBuilder {
    WorldInstructions world();

    OverlayInstructions overlay();

    EffectInstructions effects();

    PonderScene getScene();

    void title(String sceneId, String title);

    void scaleSceneView(float factor);

    void removeShadow();

    void idle(int ticks);

    void addKeyframe();

    void addInstruction(PonderInstruction instruction);

    void addInstruction(Consumer<PonderScene> callback);

    interface WorldInstructions {
        void rotateSection(ElementLink<WorldSectionElement> link, double xRotation, double yRotation, double zRotation,
                int duration);

        void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration);

        ElementLink<EntityElement> createEntity(Function<Level, Entity> factory);

        void modifyEntity(ElementLink<EntityElement> link, Consumer<Entity> entityCallBack);

        <T extends Entity> void modifyEntities(Class<T> entityClass, Consumer<T> entityCallBack);

        <T extends Entity> void modifyEntitiesInside(Class<T> entityClass, Selection area, Consumer<T> entityCallBack);

        void setBlocks(Selection selection, BlockState state, boolean spawnParticles);

        void setBlock(BlockPos pos, BlockState state, boolean spawnParticles);

        void destroyBlock(BlockPos pos);

        void replaceBlocks(Selection selection, BlockState state, boolean spawnParticles);

        void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles);

        void toggleRedstonePower(Selection selection);

        <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> beType,
                Consumer<CompoundTag> consumer, boolean reDrawBlocks);

    }

    interface OverlayInstructions {
        TextElementBuilder showText(int duration);

        InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration);

        void showOutline(PonderPalette color, Object slot, Selection selection, int duration);
    }

    interface EffectInstructions {
        void emitParticles(Vec3 location, ParticleEmitter emitter, float amountPerCycle, int cycles);

        void indicateRedstone(BlockPos pos);

        void indicateSuccess(BlockPos pos);

        @FunctionalInterface
        interface ParticleEmitter {
            void create(Level world, double x, double y, double z);
        }
    }
}
