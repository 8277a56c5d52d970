package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.editor.capture.PickState;
import com.cytadex.ponderer.support.ui.UIText;

/**
 * Implemented by screens that host a coordinate pick button.
 */
public interface PointPickButtonHost {
    /** Called when the user clicks the pick button on a coordinate row. */
    void startPointPickFromButton(PickState.TargetField target, boolean halfOffset);

    /** Tooltip shown on the pick button. */
    default String pointPickTooltip(PickState.TargetField target) {
        return UIText.of("ponderer.ui.pick.tooltip");
    }

    /**
     * POS1 and POS2 take whole block coordinates unless halfOffset is set. The exhaustive switch
     * must cover every target.
     */
    default FieldType pointPickFieldType(PickState.TargetField target, boolean halfOffset) {
        return switch (target) {
            case POINT, LOOK_AT -> FieldType.POSITION;
            case UI_POINT -> FieldType.UI_POSITION;
            case POS1, POS2 -> halfOffset ? FieldType.POSITION : FieldType.BLOCK_POSITION;
        };
    }
}
