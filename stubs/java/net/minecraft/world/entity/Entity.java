// Stand-in for the game's Entity: a thing in a level with an id, UUID, position, motion, rotation and NBT save/load.
package net.minecraft.world.entity;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    public boolean noPhysics;
    private boolean onGround;
    private boolean noGravity;
    private boolean invisible;
    private boolean silent;
    private boolean shiftKeyDown;
    public int tickCount;
    private @Nullable RemovalReason removalReason;
    private @Nullable Component customName;
    private final Set<String> tags = new HashSet<>();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0.0, 0.0, 0.0);
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level newLevel) {
        this.level = newLevel;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean value) {
        this.shiftKeyDown = value;
    }

    public int getId() {
        return id;
    }

    public void setId(int newId) {
        this.id = newId;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID newUuid) {
        this.uuid = newUuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    /**
     * Only the position and its cached block position change here, while the game's setPosRaw also
     * updates the chunk position and tells the level when the entity moves.
     */
    public void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
    }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void moveTo(double x, double y, double z, float newYRot, float newXRot) {
        setPos(x, y, z);
        setYRot(newYRot);
        setXRot(newXRot);
        setOldPosAndRot();
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z, getYRot(), getXRot());
    }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float value) {
        if (Float.isFinite(value)) {
            this.yRot = value;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float value) {
        if (Float.isFinite(value)) {
            this.xRot = Mth.clamp(value % 360.0F, -90.0F, 90.0F);
        }
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float value) {
    }

    public void setYBodyRot(float value) {
    }

    /**
     * Always 0.85 of the type's height here, while in the game each type and pose can set its own
     * eye height, as players do at 1.62 blocks.
     */
    public float getEyeHeight() {
        return type.getHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getY() + getEyeHeight(), getZ());
    }

    /**
     * Ignores partialTick, while the game interpolates between the previous and current position.
     */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    /**
     * Also ignores partialTick, while the game interpolates pitch and yaw first.
     */
    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.apply(this);
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot(Mth.wrapDegrees((float) (-(Mth.atan2(dy, horizontal) * Mth.RAD_TO_DEG))));
        setYRot(Mth.wrapDegrees((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F));
        setYHeadRot(getYRot());
        xRotO = getXRot();
        yRotO = getYRot();
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean value) {
        this.onGround = value;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean value) {
        this.noGravity = value;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean value) {
        this.invisible = value;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean value) {
        this.silent = value;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public @Nullable RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /**
     * Only the first reason is kept, while the game's setRemoved also makes riders dismount and
     * notifies the level of the removal.
     */
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public void tick() {
        baseTick();
    }

    /**
     * Only records the previous position and rotation and counts ticks, while the game's baseTick
     * also handles fire, water, lava and portals.
     */
    public void baseTick() {
        xo = getX();
        yo = getY();
        zo = getZ();
        xRotO = getXRot();
        yRotO = getYRot();
        tickCount++;
    }

    public AABB getBoundingBox() {
        double half = type.getWidth() / 2.0;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + type.getHeight(), getZ() + half);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public double distanceToSqr(Vec3 pos) {
        return position.distanceToSqr(pos);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other.position()));
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public @Nullable Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public final @Nullable String getEncodeId() {
        ResourceLocation key = EntityType.getKey(type);
        return key == null ? null : key.toString();
    }

    /**
     * Any removed entity refuses to save here, while the game still saves one whose removal reason
     * allows saving, such as UNLOADED_TO_CHUNK.
     */
    public boolean save(CompoundTag tag) {
        String encodeId = getEncodeId();
        if (isRemoved() || encodeId == null) {
            return false;
        }
        tag.putString("id", encodeId);
        saveWithoutId(tag);
        return true;
    }

    /**
     * Writes fewer fields than the game, which also stores fall distance, fire, air,
     * invulnerability, glowing and passengers.
     */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubleList(getX(), getY(), getZ()));
        tag.put("Motion", doubleList(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(getYRot()));
        rotation.add(FloatTag.valueOf(getXRot()));
        tag.put("Rotation", rotation);
        tag.putBoolean("OnGround", onGround);
        tag.putUUID("UUID", uuid);
        if (customName != null) {
            ComponentSerialization.CODEC.encodeStart(NbtOps.INSTANCE, customName).result()
                    .ifPresent(encoded -> tag.putString("CustomName", encoded.toString()));
        }
        if (silent) {
            tag.putBoolean("Silent", true);
        }
        if (noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        if (invisible) {
            tag.putBoolean("Invisible", true);
        }
        if (!tags.isEmpty()) {
            ListTag tagList = new ListTag();
            for (String name : tags) {
                tagList.add(StringTag.valueOf(name));
            }
            tag.put("Tags", tagList);
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        // Loaded values are not checked here, while the game zeroes motion components larger than
        // 10 in magnitude and rejects non-finite positions or rotations.
        if (motion.size() == 3) {
            setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        }
        if (pos.size() == 3) {
            setPosRaw(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        }
        if (rotation.size() == 2) {
            setYRot(rotation.getFloat(0));
            setXRot(rotation.getFloat(1));
            setYHeadRot(getYRot());
            setYBodyRot(getYRot());
        }
        setOldPosAndRot();
        onGround = tag.getBoolean("OnGround");
        if (tag.hasUUID("UUID")) {
            uuid = tag.getUUID("UUID");
        }
        if (tag.contains("CustomName", Tag.TAG_STRING)) {
            String text = tag.getString("CustomName");
            customName = Component.literal(text);
            try {
                Tag encoded = TagParser.parseTag("{v:" + text + "}").get("v");
                customName = ComponentSerialization.CODEC.parse(NbtOps.INSTANCE, encoded).result().orElse(customName);
            } catch (CommandSyntaxException ignored) {
                // a name that is not a serialized component stays literal
            }
        }
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        invisible = tag.getBoolean("Invisible");
        if (tag.contains("Tags", Tag.TAG_LIST)) {
            tags.clear();
            ListTag tagList = tag.getList("Tags", Tag.TAG_STRING);
            for (int i = 0; i < Math.min(tagList.size(), 1024); i++) {
                tags.add(tagList.getString(i));
            }
        }
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    private static ListTag doubleList(double... values) {
        ListTag list = new ListTag();
        for (double value : values) {
            list.add(DoubleTag.valueOf(value));
        }
        return list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
