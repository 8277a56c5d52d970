// Stand-in for Ponder's DefaultPonderSceneRegistrationHelper: stores storyboards per component in the scene registry.
package net.createmod.ponder.foundation.registration;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.registration.MultiSceneBuilder;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.StoryBoardEntry;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.minecraft.resources.ResourceLocation;

public class DefaultPonderSceneRegistrationHelper implements PonderSceneRegistrationHelper<ResourceLocation> {
    private final String namespace;
    private final PonderSceneRegistry registry;

    public DefaultPonderSceneRegistrationHelper(String namespace, PonderSceneRegistry registry) {
        this.namespace = namespace;
        this.registry = registry;
    }

    @Override
    public StoryBoardEntry addStoryBoard(ResourceLocation component, ResourceLocation schematicLocation,
            PonderStoryBoard storyBoard, ResourceLocation... tags) {
        StoryBoardEntry entry = new StoryBoardEntry(storyBoard, namespace, schematicLocation, component)
                .highlightTags(tags);
        registry.addStoryBoard(entry);
        return entry;
    }

    @Override
    public MultiSceneBuilder forComponents(Iterable<? extends ResourceLocation> components) {
        List<ResourceLocation> list = new ArrayList<>();
        components.forEach(list::add);
        return new MultiSceneBuilder() {
            @Override
            public MultiSceneBuilder addStoryBoard(ResourceLocation schematicLocation, PonderStoryBoard storyBoard,
                    ResourceLocation... tags) {
                for (ResourceLocation component : list)
                    DefaultPonderSceneRegistrationHelper.this.addStoryBoard(component, schematicLocation, storyBoard,
                            tags);
                return this;
            }
        };
    }
}
