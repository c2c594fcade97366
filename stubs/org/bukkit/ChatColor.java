// Bukkit stand-in.
package org.bukkit;

public enum ChatColor {
    /**
     * Only five of Bukkit's colors.
     */
    GRAY('7'), DARK_RED('4'), RED('c'), GREEN('a'), YELLOW('e');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
