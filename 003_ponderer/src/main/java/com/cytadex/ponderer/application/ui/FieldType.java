/*
 * Lists the field kinds the UI can edit and derives two localization keys for each, a tooltip key
 * and a hint key, from its short id; forId turns an IdFieldMode into the field kind of the same
 * name.
 */
package com.cytadex.ponderer.application.ui;

/**
 * Pure-data enum of field types Ponderer can edit in the UI.
 */
public enum FieldType {
    ITEM("item"),
    BLOCK("block"),
    ENTITY("entity"),
    INGREDIENT("ingredient"),
    ITEM_TAG("item_tag"),
    NBT("nbt"),
    XYZ("xyz"),
    BLOCK_POSITION("block_position"),

    POSITION("position"),
    WORLD_POSITION("world_position"),
    UI_POSITION("ui_position"),
    VECTOR("vector"),
    ROTATION("rotation"),
    ANGLE("angle"),
    SCALE("scale"),
    SIZE("size"),
    TICKS("ticks"),

    ENTITY_LINK("entity_link"),
    SECTION_LINK("section_link"),
    STRUCTURE("structure"),

    LOCALIZED_TEXT("localized_text");

    private final String tooltipKey;
    private final String hintKey;

    FieldType(String i18nKey) {
        // For example, ITEM_TAG built from "item_tag" gets "ponderer.ui.field.item_tag.tooltip"
        // and "ponderer.ui.field.item_tag.hint".
        this.tooltipKey = "ponderer.ui.field." + i18nKey + ".tooltip";
        this.hintKey = "ponderer.ui.field." + i18nKey + ".hint";
    }

    public String tooltipKey() { return tooltipKey; }
    public String hintKey() { return hintKey; }
    
    public static FieldType forId(IdFieldMode mode) {
        // The switch expression has no default, so adding an IdFieldMode constant stops
        // compilation until a case is added here.
        return switch (mode) {
            case ITEM -> ITEM;
            case BLOCK -> BLOCK;
            case ENTITY -> ENTITY;
            case INGREDIENT -> INGREDIENT;
        };
    }
}
