package com.cytadex.ponderer.compat;

import com.cytadex.ponderer.TestGame;
import com.cytadex.ponderer.application.ui.AbstractJeiAwareFormScreen;
import com.cytadex.ponderer.application.ui.SceneEditorScreen;
import com.cytadex.ponderer.application.ui.StepEditorFactory;
import com.cytadex.ponderer.scene.DslScene;
import com.cytadex.ponderer.scene.SceneCodec;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Rect2i;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A step editor opened on a local scene file as the scene editor opens it, for the JEI tests with and without JEI;
 * a class of its own, so that verifying a test class loads no screen class before the start.
 */
public final class StepEditor {
    private StepEditor() {
    }

    public static void open(Path file, String type) throws Exception {
        DslScene scene = scene(file);
        Minecraft.getInstance().setScreen(StepEditorFactory.createAddScreen(type, scene, 0, new SceneEditorScreen(scene, 0)));
        TestGame.run("tick 1", "show");
    }

    private static DslScene scene(Path file) throws Exception {
        DslScene scene = SceneCodec.decode(Files.readString(file));
        scene.sourceFile = file.toString();
        return scene;
    }

    /** The centre of the form's first ingredient slot, as it was drawn last. */
    public static int[] slot() {
        Rect2i area = ((AbstractJeiAwareFormScreen) Minecraft.getInstance().screen).getJeiIngredientTargets().getFirst().area();
        return new int[]{area.getX() + area.getWidth() / 2, area.getY() + area.getHeight() / 2};
    }

    public static List<Rect2i> extraAreas() {
        return ((AbstractJeiAwareFormScreen) Minecraft.getInstance().screen).getJeiExtraAreas();
    }

    public static void save() {
        Matcher at = Pattern.compile("(?m)^(\\d+),(\\d+) Save$").matcher(TestGame.run("show"));
        assertTrue(at.find());
        TestGame.run("tick 1", "click " + (Integer.parseInt(at.group(1)) + 2) + " " + (Integer.parseInt(at.group(2)) + 2));
    }

    public static DslScene.DslStep saved(Path file) throws Exception {
        return scene(file).scenes.getFirst().steps.getLast();
    }
}
