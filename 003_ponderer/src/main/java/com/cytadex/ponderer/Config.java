package com.cytadex.ponderer;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The application's client config (config/ponderer-client.toml under the game directory). */
public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue DEFAULT_EDITABLE = BUILDER
            .comment("Whether scenes are editable when their document does not say.")
            .define("defaultEditable", true);

    public static final ModConfigSpec.BooleanValue DEFAULT_TEXT_PROGRESS = BUILDER
            .comment("Whether Ponder shows scene text progress by default.")
            .define("defaultTextProgress", false);

    public static final ModConfigSpec.ConfigValue<String> EDITOR_UI_SCALE = BUILDER
            .comment("GUI scale of the scene editor: \"native\" or a scale number.")
            .define("editorUiScale", "native");

    public static final ModConfigSpec.BooleanValue PACK_ORPHAN_PROMPT = BUILDER
            .comment("Whether to prompt about scene packs whose source is gone.")
            .define("packOrphanPrompt", true);

    public static final ModConfigSpec.ConfigValue<String> AUTO_SYNC_SERVER_PONDERS = BUILDER
            .comment("Auto-sync scenes from the server: \"on\", \"off\", or \"auto\" (follow the local server).")
            .define("autoSyncServerPonders", "auto");

    public static final ModConfigSpec.IntValue AI_MAX_AGENT_TURNS = BUILDER
            .comment("Most tool-calling turns of one AI scene generation.")
            .defineInRange("ai.maxAgentTurns", 12, 1, 100);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }
}
