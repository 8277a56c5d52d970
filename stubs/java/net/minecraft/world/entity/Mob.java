// Stand-in for the game's Mob: a living entity with (switchable) AI and movement inputs.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private boolean noAi;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean value) {
        this.noAi = value;
    }

    public void setXxa(float value) {
        this.xxa = value;
    }

    public void setYya(float value) {
        this.yya = value;
    }

    public void setZza(float value) {
        this.zza = value;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The game's Mob saves many more keys, such as equipment, drop chances and persistence;
        // this stub saves only NoAI.
        tag.putBoolean("NoAI", noAi);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        noAi = tag.getBoolean("NoAI");
    }
}
