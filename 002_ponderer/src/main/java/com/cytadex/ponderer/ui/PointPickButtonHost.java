/*
 * Lets a field start a point pick from its button; by default, POS1 and POS2 picks give
 * whole-block positions unless a half offset is asked for, while the other targets give plain or
 * UI positions.
 */
package com.cytadex.ponderer.ui;

public interface PointPickButtonHost {
    void startPointPickFromButton(PickState.TargetField target, boolean halfOffset);

    default String pointPickTooltip(PickState.TargetField target) {
        return UIText.of("ponderer.ui.pick.tooltip");
    }

    default FieldType pointPickFieldType(PickState.TargetField target, boolean halfOffset) {
        return switch (target) {
            case UI_POINT -> FieldType.UI_POSITION;
            case POINT -> FieldType.POSITION;
            case POS1, POS2 -> halfOffset ? FieldType.POSITION : FieldType.BLOCK_POSITION;
            case LOOK_AT -> FieldType.POSITION;
        };
    }
}
