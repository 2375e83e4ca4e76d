package app.state;

public class ToggleState {
    private boolean enabled = false;

    public ToggleState() {
    }

    /**
     * The label is accepted and dropped; only the enabled flag is kept.
     */
    public void setLabel(String label) {
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public boolean isEnabled() {
        return enabled;
    }
}
