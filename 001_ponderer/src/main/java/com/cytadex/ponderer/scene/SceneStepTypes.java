package com.cytadex.ponderer.scene;

import java.util.Set;

/** Step type ids, lowercase. Types outside BUILTIN are provided by a step registry. */
public final class SceneStepTypes {
    /** Types that mirror or drive an interface; they need the interfaces capability. */
    public static final Set<String> INTERFACES = Set.of(
            "show_interface", "interface_panel", "change_interface_slot", "click_interface",
            "set_interface_slots", "set_interface_data", "set_interface_context", "interface_action",
            "hide_interface", "await_interface");

    /** Every type the scene runtime executes itself. */
    public static final Set<String> BUILTIN = Set.of(
            "show_structure", "show_extra_structure", "idle", "text", "shared_text", "show_controls",
            "create_entity", "create_item_entity", "clear_entities", "clear_item_entities",
            "modify_entities_nbt", "modify_item_entities_nbt", "set_block", "replace_blocks",
            "destroy_block", "hide_section", "show_section_and_merge", "rotate_section", "move_section",
            "toggle_redstone_power", "modify_block_entity_nbt", "spawn_particles", "indicate_redstone",
            "indicate_success", "rotate_camera_y", "zoom_scene", "highlight_section", "encapsulate_bounds",
            "play_sound", "next_scene",
            "show_interface", "interface_panel", "change_interface_slot", "click_interface",
            "set_interface_slots", "set_interface_data", "set_interface_context", "interface_action",
            "hide_interface", "await_interface");

    private SceneStepTypes() {
    }
}
