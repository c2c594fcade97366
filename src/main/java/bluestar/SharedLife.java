/*
 * Links players into groups that share one health pool: while the plugin's switch is on, each
 * member's health and absorption are copied to the other online members after damage or allowed
 * healing, a golden apple's absorption effect is given to the whole group, and one death kills
 * every member. A group is stored under its leader's UUID in groups, and playerToLeader maps every
 * member back to that leader, so link, unlink and quit must update both maps together. Most event
 * handlers defer the copy to a scheduled task so it reads health after the server has applied the
 * change. The isSyncing flag stops copying or killing from starting again while health is being
 * written.
 */
package bluestar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class SharedLife extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Master switch that starts false, so groups can be formed but nothing is shared until an
     * admin runs /sharedlife on; onEnable does not set it.
     */
    private boolean isEnabled = false;

    // Динамические группы
    private final Map<UUID, Set<UUID>> groups = new HashMap<>();
    /**
     * A leader maps to itself here, which is how createOrAddToGroup and handleUnlink tell a leader
     * from a plain member.
     */
    private final Map<UUID, UUID> playerToLeader = new HashMap<>();

    /**
     * Held true while health is written to members: setting health to 0 kills a member, and the
     * resulting death event reaches killGroup again, which returns at once while this is set.
     */
    private boolean isSyncing = false;

    @Override
    public void onEnable() {
        // The command must be declared in the plugin descriptor, otherwise getCommand returns null
        // and enabling fails here.
        getCommand("sharedlife").setExecutor(this);
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("[BlueStar] SharedLife enabled!");
    }

    @Override
    public void onDisable() {
        // Groups live only in memory, so they are lost on disable or restart and players must link
        // again.
        groups.clear();
        playerToLeader.clear();
        getLogger().info("[BlueStar] SharedLife disabled.");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false makes Bukkit show the command's usage text; the final return does the
        // same for unknown subcommands.
        if (args.length == 0) return false;
        String subCmd = args[0].toLowerCase();

        if (subCmd.equals("on")) {
            if (!sender.hasPermission("sharedlife.admin")) {
                sender.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.RED + " You do not have permission.");
                return true;
            }
            isEnabled = true;
            Bukkit.broadcastMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.GREEN + " Plugin is now enabled.");
            // Each call copies that player's health to the rest of their group, so within a group
            // the member visited last in this loop sets everyone's health; players without a group
            // return early.
            for (Player p : Bukkit.getOnlinePlayers()) syncToPlayer(p);
            return true;
        }

        if (subCmd.equals("off")) {
            if (!sender.hasPermission("sharedlife.admin")) {
                sender.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.RED + " You do not have permission.");
                return true;
            }
            // Turning off leaves groups and current health as they are; only the sharing stops.
            isEnabled = false;
            Bukkit.broadcastMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.RED + " Plugin is now disabled.");
            return true;
        }

        // on and off work from the console, but link and unlink need a Player because the sender
        // becomes leader or leaves a group.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.RED + " Only players can use group commands.");
            return true;
        }

        Player player = (Player) sender;

        if (subCmd.equals("link")) {
            if (args.length < 2) {
                player.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.RED + " Usage: /sharedlife link <player>");
                return true;
            }
            // Only online players are found, so an offline name ends in the not-found message.
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                player.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.RED + " Player not found.");
                return true;
            }
            if (target.getUniqueId().equals(player.getUniqueId())) {
                player.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.RED + " You cannot link to yourself.");
                return true;
            }
            createOrAddToGroup(player, target);
            return true;
        }

        if (subCmd.equals("unlink")) {
            handleUnlink(player);
            return true;
        }

        return false;
    }

    /**
     * The caller becomes leader. Example: A links B, so group {A, B} is created with A mapped to A
     * and B mapped to A; A then links C and C joins the same set. If B tries to link D, B maps to
     * A rather than B, so the second check refuses.
     */
    private void createOrAddToGroup(Player leader, Player newMember) {
        // Covers both a member of another group and a leader, since leaders are mapped to
        // themselves.
        if (playerToLeader.containsKey(newMember.getUniqueId())) {
            leader.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.RED + newMember.getName() + " is already in a group (or is a leader). They must /sharedlife unlink first.");
            return;
        }
        if (playerToLeader.containsKey(leader.getUniqueId()) && !playerToLeader.get(leader.getUniqueId()).equals(leader.getUniqueId())) {
            leader.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.RED + " You are a member of another group. Leave it first.");
            return;
        }

        UUID leaderId = leader.getUniqueId();
        // A group is created on the first link only, so a later link by the same leader just adds
        // to the existing set.
        if (!groups.containsKey(leaderId)) {
            Set<UUID> newGroup = new HashSet<>();
            newGroup.add(leaderId);
            groups.put(leaderId, newGroup);
            playerToLeader.put(leaderId, leaderId);
            leader.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.GREEN + " Group created!");
        }

        groups.get(leaderId).add(newMember.getUniqueId());
        playerToLeader.put(newMember.getUniqueId(), leaderId);

        // Copies the leader's health onto the new member, so joining sets the new member's health
        // to the leader's, capped at the member's maximum; nothing happens while the switch is
        // off.
        syncToPlayer(leader);

        leader.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.GREEN + " You are now linked with " + newMember.getName());
        newMember.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.GREEN + " You joined " + leader.getName() + "'s life group.");
    }

    private void handleUnlink(Player player) {
        UUID playerId = player.getUniqueId();
        if (!playerToLeader.containsKey(playerId)) {
            player.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.RED + " You are not in a group.");
            return;
        }

        UUID leaderId = playerToLeader.get(playerId);

        // A leader leaving disbands the whole group; a member leaving removes only itself.
        if (leaderId.equals(playerId)) {
            Set<UUID> members = groups.get(leaderId);
            if (members != null) {
                // The set includes the leader, so the leader's own mapping is removed in this loop
                // and the leader also receives the disbanded message before Group closed.
                for (UUID memberId : members) {
                    playerToLeader.remove(memberId);
                    Player member = Bukkit.getPlayer(memberId);
                    if (member != null) {
                        member.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.RED + " The group was disbanded by the leader.");
                    }
                }
            }
            groups.remove(leaderId);
            player.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.RED + " Group closed.");
        } else {
            Set<UUID> members = groups.get(leaderId);
            if (members != null) {
                // If the last member leaves, the leader stays in a one-person group; syncToPlayer
                // skips groups of one, and the leader can link again.
                members.remove(playerId);
                Player leader = Bukkit.getPlayer(leaderId);
                if (leader != null) {
                    leader.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.YELLOW + player.getName() + " left the group.");
                }
            }
            playerToLeader.remove(playerId);
            player.sendMessage(ChatColor.GRAY + "[" + ChatColor.DARK_RED + "SharedLife" + ChatColor.GRAY + "]" + ChatColor.GREEN + " You left the group.");
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Quitting counts as unlinking, so a leader going offline disbands the group and a member
        // going offline leaves it.
        handleUnlink(event.getPlayer());
    }

    private void syncToPlayer(Player source) {
        // Despite its name, this copies from source to every other online member of source's
        // group, not to source.
        if (isSyncing || !isEnabled) return;
        UUID sourceId = source.getUniqueId();
        if (!playerToLeader.containsKey(sourceId)) return;

        UUID leaderId = playerToLeader.get(sourceId);
        Set<UUID> group = groups.get(leaderId);
        // With one member or none there is nobody to copy to.
        if (group == null || group.size() <= 1) return;

        isSyncing = true;
        double sourceHealth = source.getHealth();
        double sourceAbsorption = source.getAbsorptionAmount();

        for (UUID memberId : group) {
            if (memberId.equals(sourceId)) continue;
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && member.isOnline()) {
                // Example: source at 18.0, member with maximum 10.0, so the member is set to 10.0;
                // Bukkit rejects setHealth above the maximum, which the min prevents.
                double maxH = member.getAttribute(Attribute.MAX_HEALTH).getValue();
                // Здоровье источника, но не выше максимума участника
                member.setHealth(Math.min(sourceHealth, maxH));
                // Absorption is copied as is, with no cap.
                member.setAbsorptionAmount(sourceAbsorption);
            }
        }
        isSyncing = false;
    }

    /**
     * MONITOR with ignoreCancelled runs only for damage that actually went through, after other
     * handlers had their say.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!isEnabled) return;
        if (!(event.getEntity() instanceof Player)) return;

        Player victim = (Player) event.getEntity();

        // Health is not reduced until after the event, so the check runs one tick later; a victim
        // at 0 or dead kills the group instead of copying.
        Bukkit.getScheduler().runTask(this, () -> {
            if (!victim.isDead() && victim.getHealth() > 0) {
                syncToPlayer(victim);
            } else {
                killGroup(victim);
            }
        });
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeath(PlayerDeathEvent event) {
        // Named in the death event, so it does not rely on the delayed check in onDamage;
        // killGroup skips members already dead.
        if (!isEnabled) return;
        killGroup(event.getEntity());
    }

    // Блокировка регенерации (голод не лечит)
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRegen(EntityRegainHealthEvent event) {
        // Healing from a full food bar is cancelled unless every member is online with food level
        // 18 or more; example: if one member is at 17, no one in the group heals this way. Other
        // kinds of healing pass and are copied one tick later.
        if (!isEnabled) return;
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        UUID playerId = player.getUniqueId();
        if (!playerToLeader.containsKey(playerId)) return;

        // Если регенерация от сытости
        if (event.getRegainReason() == EntityRegainHealthEvent.RegainReason.SATIATED) {
            UUID leaderId = playerToLeader.get(playerId);
            Set<UUID> group = groups.get(leaderId);
            boolean everyoneHasFood = true;

            if (group != null) {
                for (UUID memberId : group) {
                    Player member = Bukkit.getPlayer(memberId);
                    // A member who cannot be found counts as lacking food and blocks healing for
                    // the group.
                    if (member == null || member.getFoodLevel() < 18) {
                        everyoneHasFood = false;
                        break;
                    }
                }
            }

            if (!everyoneHasFood) {
                event.setCancelled(true); // ОТМЕНЯЕМ РЕГЕНЕРАЦИЮ
                return; 
            }
        }

        // Если регенерация разрешена, заставляем ВСЮ группу тоже восстановить здоровье до такого же значения
        if(!event.isCancelled()){
            Bukkit.getScheduler().runTask(this, () -> syncToPlayer(player));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        if (!isEnabled) return;

        Player player = event.getPlayer();
        // Matching by name catches both GOLDEN_APPLE and ENCHANTED_GOLDEN_APPLE.
        if (event.getItem().getType().name().contains("GOLDEN_APPLE")) {
            UUID playerId = player.getUniqueId();
            if (!playerToLeader.containsKey(playerId)) return;

            UUID leaderId = playerToLeader.get(playerId);
            // The set is taken now and used later, so the delayed task sees any members added or
            // removed in between.
            Set<UUID> group = groups.get(leaderId);

            // A 5-tick delay lets the apple's effects reach the eater before they are read and
            // copied.
            Bukkit.getScheduler().runTaskLater(this, () -> {
                PotionEffect absorptionEffect = player.getPotionEffect(PotionEffectType.ABSORPTION);
                if (absorptionEffect != null && group != null) {
                    for (UUID memberId : group) {
                        if (memberId.equals(playerId)) continue;
                        Player member = Bukkit.getPlayer(memberId);
                        if (member != null) {
                            // Gives each member the eater's absorption effect with its level and
                            // remaining time; syncToPlayer then sets their absorption amount and
                            // health to the eater's.
                            member.addPotionEffect(absorptionEffect);
                        }
                    }
                }
                syncToPlayer(player);
            }, 5L);
        }
    }

    /**
     * Callers check isEnabled, not this method. It sets every living member to 0 health, the
     * source included if still alive, and the flag makes the death events this causes return
     * early.
     */
    private void killGroup(Player source) {
        if (isSyncing) return;
        isSyncing = true;
        UUID sourceId = source.getUniqueId();
        if (playerToLeader.containsKey(sourceId)) {
            UUID leaderId = playerToLeader.get(sourceId);
            Set<UUID> group = groups.get(leaderId);
            if (group != null) {
                for (UUID memberId : group) {
                    Player member = Bukkit.getPlayer(memberId);
                    if (member != null && !member.isDead() && member.getHealth() > 0) {
                        member.setHealth(0.0);
                    }
                }
            }
        }
        isSyncing = false;
    }
}
