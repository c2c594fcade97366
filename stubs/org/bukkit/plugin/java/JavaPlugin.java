// Bukkit stand-in.
package org.bukkit.plugin.java;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    public void onEnable() {}
    public void onDisable() {}
    public PluginCommand getCommand(String name) { return getServer().getPluginCommand(name); }
    public final Server getServer() { return Bukkit.getServer(); }
    /**
     * Named after the class, unlike Bukkit's plugin logger.
     */
    public Logger getLogger() { return Logger.getLogger(getClass().getSimpleName()); }
}
