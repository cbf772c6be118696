package app.settings2;

public final class SeekTarget {
    public final int value;

    public final OptionPanel panel;

    public SeekTarget(OptionPanel optionPanel, int i) {
        this.value = i;

        this.panel = optionPanel;
    }
}
