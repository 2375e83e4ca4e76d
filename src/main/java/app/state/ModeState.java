package app.state;

public class ModeState {
    private boolean enabled = false;

    public ModeState() {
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
