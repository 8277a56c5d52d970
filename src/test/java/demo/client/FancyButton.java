package demo.client;

/** A control of the class the demo pack's interface exclusion rule names. */
public class FancyButton extends FancyPanel.Label {
    public FancyButton(int x, int y, String label) {
        super(x, y, label);
    }
}
