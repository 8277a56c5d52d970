// Stand-in for Ponder's PonderStoryBoard: the program that fills a scene through a SceneBuilder.
package net.createmod.ponder.api.scene;

@FunctionalInterface
public interface PonderStoryBoard {
    void program(SceneBuilder builder, SceneBuildingUtil util);
}
