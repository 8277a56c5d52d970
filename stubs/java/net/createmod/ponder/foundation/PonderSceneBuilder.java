// Stand-in for Ponder's PonderSceneBuilder: the SceneBuilder that turns every call into instructions appended, through addInstruction, to the scene's schedule.
package net.createmod.ponder.foundation;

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
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.element.ElementLinkImpl;
import net.createmod.ponder.foundation.element.EntityElementImpl;
import net.createmod.ponder.foundation.element.InputWindowElement;
import net.createmod.ponder.foundation.element.TextWindowElement;
import net.createmod.ponder.foundation.instruction.AnimateWorldSectionInstruction;
import net.createmod.ponder.foundation.instruction.DelayInstruction;
import net.createmod.ponder.foundation.instruction.EmitParticlesInstruction;
import net.createmod.ponder.foundation.instruction.KeyframeInstruction;
import net.createmod.ponder.foundation.instruction.OutlineSelectionInstruction;
import net.createmod.ponder.foundation.instruction.PonderInstruction;
import net.createmod.ponder.foundation.instruction.ShowElementInstruction;
import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * Records scene-script calls as instructions appended to the scene's schedule in call order, and
 * nothing touches the level until the scene plays them. Title, scale and shadow calls are the
 * exception: they set the scene at once. The three nested instruction sets share addInstruction.
 * Most world edits are callbacks that, when run, change the scene's level and then queue a redraw
 * of every world section. createEntity returns its link at once, but the link resolves only after
 * its callback has run and linked the new element.
 */
public class PonderSceneBuilder implements SceneBuilder {
    private final PonderScene scene;
    private final WorldInstructions world = new PonderWorldInstructions();
    private final OverlayInstructions overlay = new PonderOverlayInstructions();
    private final EffectInstructions effects = new PonderEffectInstructions();

    public PonderSceneBuilder(PonderScene scene) {
        this.scene = scene;
    }

    @Override
    public WorldInstructions world() {
        return world;
    }

    @Override
    public OverlayInstructions overlay() {
        return overlay;
    }

    @Override
    public EffectInstructions effects() {
        return effects;
    }

    @Override
    public PonderScene getScene() {
        return scene;
    }

    @Override
    public void title(String sceneId, String title) {
        scene.setTitle(sceneId, title);
    }

    @Override
    public void scaleSceneView(float factor) {
        scene.setScaleFactor(factor);
    }

    @Override
    public void removeShadow() {
        scene.removeShadow();
    }

    @Override
    public void idle(int ticks) {
        addInstruction(new DelayInstruction(ticks));
    }

    @Override
    public void addKeyframe() {
        addInstruction(new KeyframeInstruction());
    }

    @Override
    public void addInstruction(PonderInstruction instruction) {
        scene.getSchedule().add(instruction);
    }

    @Override
    public void addInstruction(Consumer<PonderScene> callback) {
        addInstruction(PonderInstruction.simple(callback));
    }

    private void redraw(PonderScene s) {
        s.forEach(WorldSectionElement.class, WorldSectionElement::queueRedraw);
    }

    public class PonderWorldInstructions implements WorldInstructions {
        @Override
        public void rotateSection(ElementLink<WorldSectionElement> link, double xRotation, double yRotation,
                double zRotation, int duration) {
            addInstruction(AnimateWorldSectionInstruction.rotate(link, new Vec3(xRotation, yRotation, zRotation), duration));
        }

        @Override
        public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {
            addInstruction(AnimateWorldSectionInstruction.move(link, offset, duration));
        }

        @Override
        public ElementLink<EntityElement> createEntity(Function<Level, Entity> factory) {
            ElementLink<EntityElement> link = new ElementLinkImpl<>(EntityElement.class);
            addInstruction(s -> {
                Entity entity = factory.apply(s.getWorld());
                if (entity == null)
                    return;
                s.getWorld().addFreshEntity(entity);
                EntityElementImpl element = new EntityElementImpl(entity);
                element.forceApplyFade(1);
                s.addElement(element);
                s.linkElement(element, link);
            });
            return link;
        }

        @Override
        public void modifyEntity(ElementLink<EntityElement> link, Consumer<Entity> entityCallBack) {
            addInstruction(s -> {
                EntityElement element = s.resolve(link);
                if (element != null)
                    element.ifPresent(entityCallBack);
            });
        }

        @Override
        public <T extends Entity> void modifyEntities(Class<T> entityClass, Consumer<T> entityCallBack) {
            addInstruction(s -> s.forEachWorldEntity(entityClass, entityCallBack));
        }

        @Override
        public <T extends Entity> void modifyEntitiesInside(Class<T> entityClass, Selection area,
                Consumer<T> entityCallBack) {
            addInstruction(s -> s.forEachWorldEntity(entityClass, entity -> {
                if (area.test(entity.blockPosition()))
                    entityCallBack.accept(entity);
            }));
        }

        @Override
        public void setBlocks(Selection selection, BlockState state, boolean spawnParticles) {
            addInstruction(s -> {
                for (BlockPos pos : selection)
                    place(s, pos, state, spawnParticles);
                redraw(s);
            });
        }

        @Override
        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
            addInstruction(s -> {
                place(s, pos, state, spawnParticles);
                redraw(s);
            });
        }

        @Override
        public void destroyBlock(BlockPos pos) {
            setBlock(pos, Blocks.AIR.defaultBlockState(), true);
        }

        @Override
        public void replaceBlocks(Selection selection, BlockState state, boolean spawnParticles) {
            addInstruction(s -> {
                for (BlockPos pos : selection)
                    if (!s.getWorld().getBlockState(pos).isAir())
                        place(s, pos, state, spawnParticles);
                redraw(s);
            });
        }

        @Override
        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> stateFunc, boolean spawnParticles) {
            addInstruction(s -> {
                place(s, pos, stateFunc.apply(s.getWorld().getBlockState(pos)), spawnParticles);
                redraw(s);
            });
        }

        @Override
        public void toggleRedstonePower(Selection selection) {
            addInstruction(s -> {
                PonderLevel level = s.getWorld();
                for (BlockPos pos : selection) {
                    BlockState state = level.getBlockState(pos);
                    if (state.hasProperty(BlockStateProperties.POWER))
                        state = state.setValue(BlockStateProperties.POWER,
                                state.getValue(BlockStateProperties.POWER) == 0 ? 15 : 0);
                    if (state.hasProperty(BlockStateProperties.POWERED))
                        state = state.cycle(BlockStateProperties.POWERED);
                    if (state.hasProperty(BlockStateProperties.LIT))
                        state = state.cycle(BlockStateProperties.LIT);
                    level.setBlock(pos, state, 0);
                }
                redraw(s);
            });
        }

        @Override
        public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> beType,
                Consumer<CompoundTag> consumer, boolean reDrawBlocks) {
            addInstruction(s -> {
                PonderLevel level = s.getWorld();
                for (BlockPos pos : selection) {
                    BlockEntity blockEntity = level.getBlockEntity(pos);
                    if (!beType.isInstance(blockEntity))
                        continue;
                    CompoundTag tag = blockEntity.saveWithFullMetadata(level.registryAccess());
                    consumer.accept(tag);
                    blockEntity.loadWithComponents(tag, level.registryAccess());
                }
                if (reDrawBlocks)
                    redraw(s);
            });
        }

        private void place(PonderScene s, BlockPos pos, BlockState state, boolean spawnParticles) {
            PonderLevel level = s.getWorld();
            BlockState previous = level.getBlockState(pos);
            if (spawnParticles && !previous.isAir())
                level.addDestroyBlockEffect(pos, previous);
            level.setBlockAndUpdate(pos, state);
        }
    }

    public class PonderOverlayInstructions implements OverlayInstructions {
        @Override
        public TextElementBuilder showText(int duration) {
            TextWindowElement element = new TextWindowElement();
            addInstruction(new ShowElementInstruction(element, duration));
            return element.new Builder(scene);
        }

        @Override
        public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
            InputWindowElement element = new InputWindowElement(sceneSpace, direction);
            addInstruction(new ShowElementInstruction(element, duration));
            return element;
        }

        @Override
        public void showOutline(PonderPalette color, Object slot, Selection selection, int duration) {
            addInstruction(new OutlineSelectionInstruction(color, slot, selection, duration));
        }
    }

    public class PonderEffectInstructions implements EffectInstructions {
        @Override
        public void emitParticles(Vec3 location, ParticleEmitter emitter, float amountPerCycle, int cycles) {
            addInstruction(new EmitParticlesInstruction(location, emitter, amountPerCycle, cycles));
        }

        @Override
        public void indicateRedstone(BlockPos pos) {
            emitParticles(Vec3.atCenterOf(pos),
                    (level, x, y, z) -> level.addParticle(DustParticleOptions.REDSTONE, x, y, z, 0, 0, 0), 20, 2);
        }

        @Override
        public void indicateSuccess(BlockPos pos) {
            emitParticles(Vec3.atCenterOf(pos),
                    (level, x, y, z) -> level.addParticle(ParticleTypes.HAPPY_VILLAGER, x, y, z, 0, 0, 0), 20, 2);
        }
    }
}
