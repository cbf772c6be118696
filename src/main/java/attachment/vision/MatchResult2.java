/*
 * Immutable pair reporting whether the panel was found and the weapon slot to use.
 */
package attachment.vision;

public final class MatchResult2 {
    public final boolean found;
    public final int weaponIndex;

    public MatchResult2(int weaponIndex, boolean found) {
        this.found = found;
        this.weaponIndex = weaponIndex;
    }
}
