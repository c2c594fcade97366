// Minecraft server stand-in and its console.
package standin;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler, CommandSender {
    record Task(long tick, Runnable task) implements BukkitTask {}

    final PrintStream out;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final JavaPlugin plugin;
    private long tick;

    public StandInServer(PrintStream out) throws Exception {
        this.out = out;
        Bukkit.setServer(this);
        Map<String, Object> yml = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        ((Map<String, Map<String, String>>) yml.get("commands")).forEach((name, command) ->
                commands.put(name, new PluginCommand(name, command.get("usage"))));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(System.out);
        Scanner in = new Scanner(System.in);
        for (String line; in.hasNextLine() && !(line = in.nextLine()).trim().equals("stop"); ) server.line(line);
        server.plugin.onDisable();
    }

    public void line(String line) {
        String[] word = line.trim().split(" +");
        try {
            switch (word[0]) {
                // Joining fires no join event, unlike a Bukkit server.
                case "join" -> players.put(word[1].toLowerCase(), new StandInPlayer(this, word[1]));
                case "op" -> player(word[1]).setOp(true);
                case "damage" -> player(word[1]).damage(Double.parseDouble(word[2]));
                case "heal" -> player(word[1]).heal(Double.parseDouble(word[2]), RegainReason.valueOf(word[3]));
                case "food" -> player(word[1]).setFoodLevel(Integer.parseInt(word[2]));
                case "eat" -> player(word[1]).eat(Material.valueOf(word[2]));
                case "quit" -> {
                    callEvent(new PlayerQuitEvent(player(word[1])));
                    players.remove(word[1].toLowerCase()).online = false;
                }
                case "list" -> players.values().forEach(p -> out.println(p.getName() + " health " + p.getHealth()
                        + " absorption " + p.getAbsorptionAmount() + " food " + p.getFoodLevel()));
                default -> {
                    CommandSender sender = word[0].startsWith("/") ? this : player(word[0]);
                    if (!dispatchCommand(sender, line.substring(line.indexOf('/') + 1))) throw new IllegalArgumentException();
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            out.println("Cannot read: " + line);
        }
        // Runs every scheduled task before the next line is read and advances the tick counter as
        // far as needed, unlike a Bukkit server, which runs one tick every 50 ms; a task that
        // schedules another task also runs before the line returns.
        while (!tasks.isEmpty()) {
            tick++;
            List<Task> due = tasks.stream().filter(t -> t.tick() <= tick).toList();
            tasks.removeAll(due);
            due.forEach(t -> t.task().run());
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = getPlayer(name);
        if (player == null) throw new IllegalArgumentException();
        return player;
    }

    void print(String name, String message) {
        out.println(name + ": " + message.replaceAll("\u00a7.", ""));
    }

    public int broadcastMessage(String message) {
        players.values().forEach(p -> p.sendMessage(message));
        sendMessage(message);
        return players.size();
    }

    public void sendMessage(String message) { print("CONSOLE", message); }
    public boolean hasPermission(String name) { return true; }
    public String getName() { return "CONSOLE"; }

    public Collection<? extends Player> getOnlinePlayers() { return players.values(); }
    /**
     * Matches the whole name, ignoring case, unlike Bukkit, which falls back to a player whose
     * name starts with the given text.
     */
    public StandInPlayer getPlayer(String name) { return players.get(name.toLowerCase()); }
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }
    public BukkitScheduler getScheduler() { return this; }
    public PluginManager getPluginManager() { return this; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] word = commandLine.split(" +");
        PluginCommand command = commands.get(word[0].toLowerCase());
        if (command == null) return false;
        if (!command.executor.onCommand(sender, command, word[0], Arrays.copyOfRange(word, 1, word.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", word[0]));
        }
        return true;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            // Only public methods are found, unlike Bukkit, which also registers private handler
            // methods.
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) handlers.add(Map.entry(listener, method));
        }
        handlers.sort(Comparator.comparing(h -> h.getValue().getAnnotation(EventHandler.class).priority()));
    }

    public void callEvent(Event event) {
        for (Map.Entry<Listener, Method> handler : handlers) {
            Method method = handler.getValue();
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            if (method.getAnnotation(EventHandler.class).ignoreCancelled() && event.isCancelled()) continue;
            try {
                method.invoke(handler.getKey(), event);
            } catch (ReflectiveOperationException e) {
                // A failing handler stops dispatch and throws, unlike Bukkit, which logs the
                // failure and calls the remaining handlers.
                throw new IllegalStateException(e);
            }
        }
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 1); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delayTicks) {
        Task scheduled = new Task(tick + delayTicks, task);
        tasks.add(scheduled);
        return scheduled;
    }
}
