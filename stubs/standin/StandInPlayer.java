// Minecraft player stand-in.
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInPlayer implements Player {
    private static final double MAX_HEALTH = 20;

    private final StandInServer server;
    private final String name;
    private final UUID id = UUID.randomUUID();
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    private double health = MAX_HEALTH;
    private double absorption;
    private int food = 20;
    private boolean op;
    boolean online = true;

    StandInPlayer(StandInServer server, String name) { this.server = server; this.name = name; }

    public void sendMessage(String message) { server.print(name, message); }
    /**
     * Ignores the permission name and answers by op status alone.
     */
    public boolean hasPermission(String permission) { return op; }
    public String getName() { return name; }
    public UUID getUniqueId() { return id; }
    public boolean isDead() { return health == 0; }
    public double getHealth() { return health; }
    public void setHealth(double health) { this.health = health; }
    public double getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(double amount) { absorption = amount; }
    /**
     * Gives a fixed 20 for any attribute, unlike Bukkit.
     */
    public AttributeInstance getAttribute(Attribute attribute) { return () -> MAX_HEALTH; }
    public int getFoodLevel() { return food; }
    public void setFoodLevel(int value) { food = value; }
    public boolean isOnline() { return online; }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public boolean isOp() { return op; }
    public void setOp(boolean value) { op = value; }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        if (effect.getType() == PotionEffectType.ABSORPTION) absorption = Math.max(absorption, 4 * (effect.getAmplifier() + 1));
        return true;
    }

    public void damage(double amount) {
        EntityDamageEvent event = new EntityDamageEvent(this);
        server.callEvent(event);
        if (event.isCancelled()) return;
        health = Math.max(0, health - Math.max(0, amount - absorption));
        absorption = Math.max(0, absorption - amount);
        if (health == 0) server.callEvent(new PlayerDeathEvent(this));
    }

    public void heal(double amount, EntityRegainHealthEvent.RegainReason reason) {
        EntityRegainHealthEvent event = new EntityRegainHealthEvent(this, reason);
        server.callEvent(event);
        if (!event.isCancelled()) health = Math.min(MAX_HEALTH, health + amount);
    }

    void eat(Material item) {
        PlayerItemConsumeEvent event = new PlayerItemConsumeEvent(this, new ItemStack(item));
        server.callEvent(event);
        // Eating changes no food level here, unlike Minecraft.
        if (event.isCancelled() || item == Material.BREAD) return;
        // Adds no regeneration, unlike Minecraft's apples.
        addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 2400, item == Material.GOLDEN_APPLE ? 0 : 3));
    }
}
