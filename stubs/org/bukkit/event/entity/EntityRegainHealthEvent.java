// Bukkit stand-in.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * No heal amount and two reasons, unlike Bukkit's event.
 */
public class EntityRegainHealthEvent extends Event {
    public enum RegainReason { SATIATED, MAGIC_REGEN }

    private final Entity entity;
    private final RegainReason reason;

    public EntityRegainHealthEvent(Entity entity, RegainReason reason) { this.entity = entity; this.reason = reason; }

    public Entity getEntity() { return entity; }
    public RegainReason getRegainReason() { return reason; }
}
