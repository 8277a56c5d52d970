package com.cytadex.ponderer.application.ui;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/** Three text fields (x, y, z) of a step editor form under one key; each part is a text handle. */
public final class StepXyzFieldHandle implements SnapshotParticipant {
    private final StepTextFieldHandle x;
    private final StepTextFieldHandle y;
    private final StepTextFieldHandle z;

    public StepXyzFieldHandle(String key) {
        this.x = new StepTextFieldHandle(key + ".x");
        this.y = new StepTextFieldHandle(key + ".y");
        this.z = new StepTextFieldHandle(key + ".z");
    }

    /** Sets the three values as plain numbers: 0.5 gives "0.5", 2.0 gives "2". */
    public void setValue(double x, double y, double z) {
        this.x.setValue(format(x));
        this.y.setValue(format(y));
        this.z.setValue(format(z));
    }

    public String x() {
        return x.getValue();
    }

    public String y() {
        return y.getValue();
    }

    public String z() {
        return z.getValue();
    }

    List<StepTextFieldHandle> parts() {
        return List.of(x, y, z);
    }

    @Override
    public void captureSnapshot(Map<String, String> snapshot) {
        parts().forEach(part -> part.captureSnapshot(snapshot));
    }

    @Override
    public void restoreSnapshot(Map<String, String> snapshot) {
        parts().forEach(part -> part.restoreSnapshot(snapshot));
    }

    private static String format(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
