// Bukkit stand-in.
package org.bukkit;

public enum Material { GOLDEN_APPLE, ENCHANTED_GOLDEN_APPLE, BREAD }
