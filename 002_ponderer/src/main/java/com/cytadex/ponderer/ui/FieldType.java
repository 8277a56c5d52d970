/*
 * Lists semantic field categories. Each one derives its tooltip and hint translation keys from a
 * short name: ITEM_TAG gives "ponderer.ui.field.item_tag.tooltip" and
 * "ponderer.ui.field.item_tag.hint".
 */
package com.cytadex.ponderer.ui;

/**
 * Named semantic field categories with dedicated tooltip/hint keys.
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

	FieldType(String name) {
		this.tooltipKey = "ponderer.ui.field." + name + ".tooltip";
		this.hintKey = "ponderer.ui.field." + name + ".hint";
	}

	public String tooltipKey() { return this.tooltipKey; }

	public String hintKey() { return this.hintKey; }

	/**
	 * Maps each of the four IdFieldMode values to the category with the same name. The switch
	 * covers every mode, so it needs no default branch.
	 */
	public static FieldType forId(IdFieldMode mode) {
		return switch (mode) {
			case ITEM -> ITEM;
			case BLOCK -> BLOCK;
			case ENTITY -> ENTITY;
			case INGREDIENT -> INGREDIENT;
		};
	}
}
