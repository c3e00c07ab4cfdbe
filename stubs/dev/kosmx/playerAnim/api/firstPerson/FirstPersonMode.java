// Stand-in for playeranimator's FirstPersonMode. The host renders no first-person model pass.
package dev.kosmx.playerAnim.api.firstPerson;

public enum FirstPersonMode {
    NONE;

    public static boolean isFirstPersonPass() {
        return false;
    }
}
