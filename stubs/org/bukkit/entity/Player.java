// Bukkit stand-in.
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface Player extends Entity {
    double getHealth();
    void setHealth(double health);
    double getAbsorptionAmount();
    void setAbsorptionAmount(double amount);
    AttributeInstance getAttribute(Attribute attribute);
    int getFoodLevel();
    void setFoodLevel(int value);
    boolean isOnline();
    PotionEffect getPotionEffect(PotionEffectType type);
    boolean addPotionEffect(PotionEffect effect);
    void damage(double amount);
    void heal(double amount, EntityRegainHealthEvent.RegainReason reason);
    boolean isOp();
    void setOp(boolean value);
}
