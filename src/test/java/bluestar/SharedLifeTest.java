/*
 * Drives the SharedLife plugin through StandInServer's console by feeding it text lines and
 * checking what it prints. Each test instance gets a fresh server whose output goes into an
 * in-memory buffer. run sends lines, and assertSaid checks for expected text and then empties the
 * buffer. Most tests start from linkAliceAndBob, which groups alice with bob and leaves carol
 * outside as a control. Player state is read back through the console's list command.
 */
package bluestar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.potion.PotionEffectType;
import org.junit.Test;

import standin.StandInServer;

public class SharedLifeTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final StandInServer server = new StandInServer(new PrintStream(out, true));

    public SharedLifeTest() throws Exception {}

    private void run(String... lines) {
        for (String line : lines) server.line(line);
    }

    private void assertSaid(String... expected) {
        // Each expected line may appear anywhere in the buffer and in any order; the reset that
        // follows keeps later checks from matching output from earlier steps.
        for (String line : expected) assertTrue(out.toString().contains(line));
        out.reset();
    }

    private void linkAliceAndBob(String... more) {
        // "/sharedlife on" carries no player name, so the console sends it and it passes the
        // permission check.
        run("join alice", "join bob", "join carol", "/sharedlife on", "alice /sharedlife link bob");
        run(more);
    }

    @Test
    public void operatorSwitchesItOnAndOff() {
        // bob is not op, so his "on" is refused, and bob's damage must leave alice at full health.
        run("join alice", "join bob", "bob /sharedlife on", "op alice", "alice /sharedlife link bob", "damage bob 5", "list");
        assertSaid("You do not have permission.", "alice health 20.0");
        run("alice /sharedlife on", "alice /sharedlife off", "damage bob 5", "list");
        assertSaid("bob: [SharedLife] Plugin is now enabled.", "bob: [SharedLife] Plugin is now disabled.", "alice health 20.0");
    }

    @Test
    public void linkCreatesGroupOrSaysWhyNot() {
        linkAliceAndBob("alice /sharedlife link", "alice /sharedlife link dave", "alice /sharedlife link alice",
                "carol /sharedlife link bob", "bob /sharedlife link carol", "/sharedlife link carol");
        assertSaid("alice: [SharedLife] You are now linked with bob", "bob: [SharedLife] You joined alice's life group.",
                "Usage: /sharedlife link <player>", "Player not found.", "You cannot link to yourself.",
                "bob is already in a group", "You are a member of another group.", "Only players can use group commands.");
    }

    @Test
    public void unlinkLeavesOrDisbands() {
        linkAliceAndBob("alice /sharedlife link carol", "bob /sharedlife unlink", "alice /sharedlife unlink", "carol /sharedlife unlink");
        assertSaid("alice: [SharedLife]bob left the group.", "carol: [SharedLife] The group was disbanded by the leader.",
                "carol: [SharedLife] You are not in a group.");
    }

    @Test
    public void noOrUnknownSubcommandGetsUsage() {
        run("join alice", "alice /sharedlife", "alice /sharedlife dance");
        // matches needs the whole output, so exactly two usage lines and nothing else may be
        // printed; \R accepts any line break.
        assertTrue(out.toString().matches("(alice: /sharedlife <on\\|off\\|link <player>\\|unlink>\\R){2}"));
    }

    @Test
    public void damageIsSharedWithTheGroupOnly() {
        linkAliceAndBob("eat alice ENCHANTED_GOLDEN_APPLE", "damage bob 21", "list");
        // The expected 15.0 equals 20 − (21 − 16): the enchanted apple gives amplifier 3, so 16
        // absorption, which soaks the first 16 of the 21 damage.
        assertSaid("alice health 15.0 absorption 0.0", "carol health 20.0");
    }

    @Test
    public void oneDeathKillsTheGroup() {
        linkAliceAndBob("damage bob 25", "list");
        assertSaid("alice health 0.0", "carol health 20.0");
    }

    @Test
    public void hungerRegenerationNeedsTheWholeGroupFed() {
        // bob drops to 10; with his food at 17, the 2-point SATIATED heal must be blocked, while
        // the 1-point MAGIC_REGEN heal goes through, giving 11.
        linkAliceAndBob("damage bob 10", "food bob 17", "heal alice 2 SATIATED", "heal alice 1 MAGIC_REGEN", "list");
        assertSaid("bob health 11.0");
        // At food 18 the same SATIATED heal is allowed, taking bob from 11 to 13.
        run("food bob 18", "heal alice 2 SATIATED", "list");
        assertSaid("bob health 13.0");
    }

    @Test
    public void goldenAppleAbsorptionIsShared() {
        linkAliceAndBob("eat bob GOLDEN_APPLE", "list");
        assertSaid("alice health 20.0 absorption 4.0");
        assertNotNull(Bukkit.getPlayer("alice").getPotionEffect(PotionEffectType.ABSORPTION));
    }

    @Test
    public void quittingLeavesTheGroup() {
        linkAliceAndBob("alice /sharedlife link carol", "quit bob", "quit alice");
        assertSaid("alice: [SharedLife]bob left the group.", "carol: [SharedLife] The group was disbanded by the leader.");
    }
}
