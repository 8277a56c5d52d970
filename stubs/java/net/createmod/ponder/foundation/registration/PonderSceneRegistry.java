// Stand-in for Ponder's PonderSceneRegistry: storyboards per component, compiled on demand into scenes over their schematics.
package net.createmod.ponder.foundation.registration;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.logging.LogUtils;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.api.registration.SceneRegistryAccess;
import net.createmod.ponder.api.registration.StoryBoardEntry;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderSceneBuilder;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.slf4j.Logger;

public class PonderSceneRegistry implements SceneRegistryAccess {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final PonderLocalization localization;
    private final Map<ResourceLocation, List<StoryBoardEntry>> scenes = new LinkedHashMap<>();

    public PonderSceneRegistry(PonderLocalization localization) {
        this.localization = localization;
    }

    public void clearRegistry() {
        scenes.clear();
    }

    public void addStoryBoard(StoryBoardEntry entry) {
        scenes.computeIfAbsent(entry.getComponent(), id -> new ArrayList<>()).add(entry);
    }

    public Map<ResourceLocation, List<StoryBoardEntry>> getRegisteredEntries() {
        return scenes;
    }

    @Override
    public boolean doScenesExistForId(ResourceLocation id) {
        return scenes.containsKey(id);
    }

    /** One scene per storyboard registered for the component, in registration order. */
    @Override
    public List<PonderScene> compile(ResourceLocation id) {
        List<PonderScene> compiled = new ArrayList<>();
        for (StoryBoardEntry entry : scenes.getOrDefault(id, List.of()))
            compiled.add(compile(entry));
        return compiled;
    }

    public PonderScene compile(StoryBoardEntry entry) {
        StructureTemplate template = loadSchematic(entry.getSchematicLocation());
        PonderLevel world = new PonderLevel(BlockPos.ZERO, Minecraft.getInstance().level);
        template.placeInWorld(world, BlockPos.ZERO, BlockPos.ZERO, new StructurePlaceSettings(), world.random, 2);
        world.createBackup();
        PonderScene scene = new PonderScene(world, localization, entry.getNamespace(), entry.getComponent(),
                entry.getTags(), List.of());
        entry.getBoard().program(new PonderSceneBuilder(scene), scene.getSceneBuildingUtil());
        return scene;
    }

    /** Reads namespace:ponder/path.nbt from the client resources; a missing or broken file gives an empty template. */
    public static StructureTemplate loadSchematic(ResourceLocation location) {
        return loadSchematic(Minecraft.getInstance().getResourceManager(), location);
    }

    public static StructureTemplate loadSchematic(ResourceManager resources, ResourceLocation location) {
        ResourceLocation asset = ResourceLocation.fromNamespaceAndPath(location.getNamespace(),
                "ponder/" + location.getPath() + ".nbt");
        try (InputStream in = resources.getResourceOrThrow(asset).open()) {
            return loadSchematic(in);
        } catch (IOException e) {
            LOGGER.error("Ponder schematic missing: {}", asset, e);
            return new StructureTemplate();
        }
    }

    public static StructureTemplate loadSchematic(InputStream in) throws IOException {
        CompoundTag nbt = NbtIo.readCompressed(new BufferedInputStream(in), NbtAccounter.create(0x20000000L));
        StructureTemplate template = new StructureTemplate();
        template.load(BuiltInRegistries.BLOCK.asLookup(), nbt);
        return template;
    }
}
