package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.application.api.RuntimeAccess;
import com.cytadex.ponderer.scene.DslScene;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The editor's tag screens, item id fields and UI scale through the start. Layout (427x240 at the
 * game's scale 2): the custom tag form's rows are 24 high from y 30 (fields from x 184, the icon
 * field from 210 with its held-item button at 329), the bottom buttons Back, Discard, Save at y 212.
 */
class EditorKitTest {
    private static Path gameDir;

    @BeforeAll
    static void boot() throws Exception {
        gameDir = TestGame.boot();
        Files.writeString(gameDir.resolve("config/ponderer/scripts/kit_tags.json"), """
                {"id": "ponderer:kit_tags", "items": ["kit:tags_item"], "title": "Kit", "structure": "demo:base",
                 "scenes": [{"steps": [{"type": "show_structure"}]}]}
                """);
        TestGame.run("/ponderer reload");
    }

    @Test
    void customTagsAreAddedEditedAndRemovedAndAnEmptyNameIsRefused() {
        List<String> applied = new ArrayList<>();
        Open.tags(applied);
        // + in the header opens the custom tag form; a title and an icon without a name are refused.
        String shown = TestGame.run("tick 1", "show", "click 339 42", "tick 1", "show",
                "click 250 64", "type Ores", "click 260 112", "type minecraft:stone", "tick 1", "click 290 222", "show");
        assertTrue(shown.contains("[CustomTagEditorScreen]") && shown.contains("Enter a name of lowercase letters"), shown);
        shown = TestGame.run("click 250 40", "type ores", "tick 1", "click 290 222", "show");
        assertTrue(shown.contains("[SceneTagsScreen]") && shown.contains("Ores") && shown.contains("ponderer:ores")
                && shown.contains("1 selected"), shown);
        // The row's edit button reopens the form on the tag; a new title replaces the old one.
        TestGame.run("click 315 76", "tick 1", "show", "click 250 64", "key BACKSPACE", "key BACKSPACE",
                "key BACKSPACE", "key BACKSPACE", "type Gems", "tick 1", "click 290 222");
        shown = TestGame.run("show");
        assertTrue(shown.contains("[SceneTagsScreen]") && shown.contains("Gems") && !shown.contains("Ores"), shown);
        TestGame.run("tick 1", "click 290 222");
        assertEquals(List.of("[ponderer:ores] {ponderer:ores=Gems}"), applied);
        // Reopened on the saved tags, the row's delete button asks first; yes removes the tag.
        Open.tags(applied);
        shown = TestGame.run("tick 1", "show", "click 339 76", "show");
        assertTrue(shown.contains("[PondererDialogScreen]") && shown.contains("Delete the custom tag ponderer:ores?"), shown);
        shown = TestGame.run("click 170 150", "tick 1", "show", "click 290 222");
        assertTrue(shown.contains("[SceneTagsScreen]") && shown.contains("No tags to choose from"), shown);
        assertEquals("[] {}", applied.getLast());
    }

    @Test
    void aCustomTagNameAnotherSceneOwnsIsRefused() throws Exception {
        Path other = gameDir.resolve("config/ponderer/scripts/kit_other.json");
        Files.writeString(other, """
                {"id": "ponderer:kit_other", "items": ["kit:other_item"], "title": "Other", "structure": "demo:base",
                 "tags": ["ponderer:shared"], "customTags": {"ponderer:shared": {"title": "Shared", "icon": "minecraft:book"}},
                 "scenes": [{"steps": [{"type": "show_structure"}]}]}
                """);
        TestGame.run("/ponderer reload");
        try {
            Open.tags(new ArrayList<>());
            String shown = TestGame.run("tick 1", "show");
            assertTrue(shown.contains("Shared") && shown.contains("ponderer:shared"), shown);
            shown = TestGame.run("click 339 42", "tick 1", "show", "click 250 40", "type shared", "click 250 64", "type Mine",
                    "click 260 112", "type minecraft:stone", "tick 1", "click 290 222", "show");
            assertTrue(shown.contains("[CustomTagEditorScreen]") && shown.contains("A tag ponderer:shared already exists"), shown);
        } finally {
            Files.delete(other);
            TestGame.run("key ESCAPE", "show", "click 170 150", "key ESCAPE", "/ponderer reload");
            Minecraft.getInstance().setScreen(null);
        }
    }

    @Test
    void itemIdFieldsAreFilledFromTheHeldItemTheInventoryPickerAndTheTagDropdown() {
        Open.bindGemsTag(true);
        try {
            Open.tags(new ArrayList<>());
            TestGame.run("tick 1", "show", "click 339 42", "tick 1");
            // With an item in hand the held-item button takes it.
            String shown = TestGame.run("hold minecraft:diamond", "show", "click 339 112", "show");
            assertTrue(shown.contains("minecraft:diamond"), shown);
            // Over the field, the dropdown lists the item and its tags; its second row puts the tag in.
            shown = TestGame.run("click 260 112", "show");
            assertTrue(shown.contains("#kit:gems"), shown);
            shown = TestGame.run("click 230 147", "show");
            assertTrue(shown.contains("214,110 #kit:gems"), shown);
            // With an empty hand the button opens the inventory picker; its first slot holds the apple.
            Open.putInInventory(9, Items.APPLE);
            shown = TestGame.run("hold minecraft:air", "show", "click 339 112", "show");
            assertTrue(shown.contains("Inventory"), shown);
            shown = TestGame.run("click 225 150", "show");
            assertTrue(shown.contains("Filled in Apple") && shown.contains("minecraft:apple"), shown);
        } finally {
            Open.putInInventory(9, Items.AIR);
            Open.bindGemsTag(false);
            TestGame.run("key ESCAPE", "show", "click 170 150", "key ESCAPE");
            Minecraft.getInstance().setScreen(null);
        }
    }

    @Test
    void theEditorUiScaleSetOnTheConfigScreenScalesTheEditor() throws Exception {
        try {
            String shown = TestGame.run("config ponderer", "show", "click 300 42", "show");
            assertTrue(shown.contains("[PondererConfigScreen]") && shown.contains("Native") && shown.contains("301,38 1\n"), shown);
            TestGame.run("tick 1", "click 290 222");
            assertTrue(Files.readString(gameDir.resolve("config/ponderer-client.toml")).contains("editorUiScale = \"1\""));
            // At scale 1 the editor's screens get the whole 854x480 window; closing gives the game's scale back.
            Open.tags(new ArrayList<>());
            shown = TestGame.run("tick 1", "show");
            assertTrue(shown.contains("352,10 Scene editor > Scene tags"), shown);
            TestGame.run("key ESCAPE");
            assertEquals(2.0, Minecraft.getInstance().getWindow().getGuiScale());
            // The scene editor itself, opened from Ponder's edit button, takes the scale too.
            TestGame.run("ponder minecraft:book", "click 397 150");
            assertEquals("SceneEditorScreen", Minecraft.getInstance().screen.getClass().getSimpleName());
            assertEquals(1.0, Minecraft.getInstance().getWindow().getGuiScale());
        } finally {
            Open.resetScale();
        }
    }

    /** Kept apart from the test class so that verifying it loads no screen class before the start. */
    private static final class Open {
        private static DslScene scene;

        /** Opens the tags screen on the scene's tags, as the editor's tags button does. */
        static void tags(List<String> applied) {
            if (scene == null) scene = RuntimeAccess.engine().catalog().getScenes().stream()
                    .filter(candidate -> "ponderer:kit_tags".equals(candidate.id)).findFirst().orElseThrow();
            Minecraft.getInstance().execute(() -> Minecraft.getInstance().setScreen(new SceneTagsScreen(null, scene,
                    scene.tags == null ? List.of() : scene.tags, scene.customTags == null ? Map.of() : scene.customTags,
                    (tags, custom) -> {
                        // As the editor does: the scene takes the tags it is handed.
                        scene.tags = tags;
                        scene.customTags = custom;
                        Map<String, String> titles = new LinkedHashMap<>();
                        custom.forEach((id, tag) -> titles.put(id, tag.title.getExact("en_us")));
                        applied.add(tags + " " + titles);
                    })));
        }

        static void bindGemsTag(boolean bound) {
            BuiltInRegistries.ITEM.bindTags(bound ? Map.of(TagKey.create(Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath("kit", "gems")), List.of(Items.DIAMOND.builtInRegistryHolder())) : Map.of());
        }

        static void putInInventory(int slot, net.minecraft.world.item.Item item) {
            Minecraft.getInstance().player.getInventory().setItem(slot, new ItemStack(item));
        }

        static void resetScale() {
            com.cytadex.ponderer.Config.EDITOR_UI_SCALE.set("native");
            com.cytadex.ponderer.Config.EDITOR_UI_SCALE.save();
            Minecraft.getInstance().setScreen(null);
        }
    }
}
