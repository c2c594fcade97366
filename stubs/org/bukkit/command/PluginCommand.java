// Bukkit stand-in.
package org.bukkit.command;

public final class PluginCommand extends Command {
    /**
     * Public here; Bukkit keeps it private.
     */
    public CommandExecutor executor;

    public PluginCommand(String name, String usage) { super(name, usage); }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
