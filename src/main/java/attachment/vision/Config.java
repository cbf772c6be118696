package attachment.vision;

/**
 * Config — the result of recognising one attachment slot: whether something was found (level 1
 * hit, 2 miss, 3 no templates), the template's name and path, and the display name ("无" for none).
 */
public final class Config {
    public boolean enabled;
    public int level;
    public String name;
    public String label;
    public String placeholder;
}
