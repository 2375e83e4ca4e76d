package app.state;

public class SwitchState {
    private boolean enabled = false;

    public SwitchState() {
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
