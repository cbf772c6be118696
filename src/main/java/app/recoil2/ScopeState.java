package app.recoil2;

public final class ScopeState {
    public boolean enabled = true;
    public boolean active = true;
    public boolean visible = true;
    public String lastName = null;
}
