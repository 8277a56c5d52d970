/*
 * Defines a block with a block entity whose state stores FACING, POWERED and LIT. Placement
 * derives FACING from the context according to the kind and POWERED from method_49803 at the
 * position, while rotation and mirroring transform only FACING. When level.field_9236 is false,
 * neighbour changes push that same check into the ProjectorBlockEntity, using the block opens its
 * menu through PondererServices, and replacing it with a different block drops its contents. The
 * ticker routes to clientTick or serverTick depending on level.field_9236.
 */
package com.cytadex.ponderer.features.projector;

import com.cytadex.ponderer.platform.PondererServices;
import com.cytadex.ponderer.features.projector.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2415;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

/**
 * Block shared by all {@link ProjectorKind} variants; the kind decides which way the block faces when placed.
 */
public class ProjectorBlock extends class_2237 {

    public static final class_2753 FACING = class_2741.field_12481;
    public static final class_2746 POWERED = class_2741.field_12484;
    public static final class_2746 LIT = class_2741.field_12548;

    /**
     * Fixed per instance; read by method_9605 to choose the facing and exposed through kind().
     */
    private final ProjectorKind kind;

    public ProjectorBlock(ProjectorKind kind, class_4970.class_2251 properties) {
        super(properties);
        this.kind = kind;
        // Default state before placement: FACING field_11043 and both flags false.
        method_9590(method_9564()
                .method_11657(FACING, class_2350.field_11043)
                .method_11657(POWERED, Boolean.FALSE)
                .method_11657(LIT, Boolean.FALSE));
    }

    public ProjectorKind kind() {
        return kind;
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Miniature projectors face away from the placer; other kinds face the placer.
        class_2350 facing = kind == ProjectorKind.MINIATURE
                ? context.method_8042()
                : context.method_8042().method_10153();
        // POWERED takes the same method_49803 check that method_9612 later passes to the block
        // entity, so the state matches the position at placement time; LIT always starts false.
        return method_9564()
                .method_11657(FACING, facing)
                .method_11657(POWERED, context.method_8045().method_49803(context.method_8037()))
                .method_11657(LIT, Boolean.FALSE);
    }

    @Override
    public class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Only FACING is rotated; POWERED and LIT carry over unchanged.
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        // The mirror is turned into the rotation mirror.method_10345 derives from the current
        // FACING, then applied to the whole state.
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, POWERED, LIT);
    }

    @Override
    public void method_9612(class_2680 state, class_1937 level, class_2338 pos, class_2248 neighborBlock,
                            class_2338 neighborPos, boolean movedByPiston) {
        super.method_9612(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        // The superclass call always runs first; the block entity is refreshed only when
        // level.field_9236 is false and the entity is a ProjectorBlockEntity.
        if (!level.field_9236 && level.method_8321(pos) instanceof ProjectorBlockEntity projector) {
            projector.refreshRedstoneState(level.method_49803(pos));
        }
    }

    @Override
    public class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                   class_3965 hitResult) {
        // The menu opens only for a class_3222 player on a ProjectorBlockEntity; the return value
        // depends on level.field_9236 alone, whether or not a menu opened.
        if (!level.field_9236 && player instanceof class_3222 serverPlayer
                && level.method_8321(pos) instanceof ProjectorBlockEntity projector) {
            PondererServices.PROJECTOR.openProjectorMenu(serverPlayer, projector);
        }
        return class_1269.method_29236(level.field_9236);
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState,
                            boolean movedByPiston) {
        // Contents are dropped only when the block itself changes, so a state-only change such as
        // a new FACING or LIT skips the drop; both branches still call the superclass.
        if (state.method_31709() && state.method_26204() != newState.method_26204()) {
            if (!level.field_9236 && level.method_8321(pos) instanceof ProjectorBlockEntity projector) {
                class_1264.method_5451(level, pos, projector);
            }
            super.method_9536(state, level, pos, newState, movedByPiston);
        } else {
            super.method_9536(state, level, pos, newState, movedByPiston);
        }
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new ProjectorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state,
                                                            class_2591<T> type) {
        // method_31618 compares the requested type with ModBlockEntities.PROJECTOR; the lambda is
        // chosen from level.field_9236 so each side runs its own static tick method.
        return method_31618(type, ModBlockEntities.PROJECTOR.get(),
                level.field_9236
                        ? (tickLevel, tickPos, tickState, entity) -> ProjectorBlockEntity.clientTick(tickLevel, tickPos, tickState, entity)
                        : (tickLevel, tickPos, tickState, entity) -> ProjectorBlockEntity.serverTick(tickLevel, tickPos, tickState, entity));
    }

    @Override
    public boolean method_9526(class_2680 state) {
        return true;
    }

    @Override
    public float method_9575(class_2680 state, class_1922 level, class_2338 pos) {
        return 1.0f;
    }
}
