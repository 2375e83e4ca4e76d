package app.state;

public class ToggleState {
    private boolean selected = false;

    public ToggleState() {
    }

    /**
     * The label is accepted and dropped; only the selected flag is kept.
     */
    public void setLabel(String label) {
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public boolean isSelected() {
        return selected;
    }
}
