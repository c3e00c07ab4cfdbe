/*
 * Covers config handling and the server side: creating and baking both config files on start,
 * clamping and fallback of bad values, moving an old world config to the global file, reloading
 * each side through commands with their replies and permission level, easing and clearing server
 * peek state, and TACZ bullet hits on a leaning player. Each test uses a fresh host over its own
 * temporary directory, and edits made before start change the files the mod then reads.
 */
package org.solrovex.gd656peek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartAndServerTest {
    /**
     * The class names are resolved inside the host's loader, so host.get reads the mod's static
     * fields there.
     */
    private static final String CONFIG = "org.solrovex.gd656peek.Config";
    private static final String SERVER_CONFIG = "org.solrovex.gd656peek.ServerConfig";

    @TempDir
    Path dir;

    @Test
    void startCreatesBothConfigFilesAndBakesDefaults() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        host.run("start");
        // Start writes both files under config/ with their default values.
        assertTrue(Files.readString(this.dir.resolve("config/gd656peek-client.toml")).contains("leanAngle = 15.0"));
        assertTrue(Files.readString(this.dir.resolve("config/gd656peek-server.toml")).contains("playerLateralOffset = 0.3"));
        assertEquals(15.0, host.get(CONFIG, "leanAngle"));
        assertEquals(0.3, host.get(SERVER_CONFIG, "playerLateralOffset"));
    }

    @Test
    void startClampsNumbersAndFallsBackToHold() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        // Every edit is out of range or invalid: leanAngle 45 is clamped to 30, "press" is no mode
        // and falls back to HOLD, and an offset of 5.0 is clamped to 3.0.
        String out = host.run("edit client leanAngle 45.0\nedit client peekInputMode \"press\"\nedit server playerLateralOffset 5.0\nstart\nshow");
        assertEquals(30.0, host.get(CONFIG, "leanAngle"));
        assertEquals("HOLD", host.get(CONFIG, "peekInputMode").toString());
        assertEquals(3.0, host.get(SERVER_CONFIG, "playerLateralOffset"));
        // The login sync hands the corrected server value to the client.
        assertTrue(out.contains("client snapshot lateralOffset=3.00"), out);
        // The fallback is also written back to the client file in lower case.
        assertTrue(Files.readString(this.dir.resolve("config/gd656peek-client.toml")).contains("peekInputMode = \"hold\""));
    }

    @Test
    void serverStartMigratesTheWorldFileOnlyWhenNoGlobalFileExists() throws Exception {
        // The older per-world server config that migration reads.
        Path legacy = this.dir.resolve("world/serverconfig/gd656peek-server.toml");
        Files.createDirectories(legacy.getParent());
        Files.writeString(legacy, "playerLateralOffset = 1.5\n");

        ExampleHost host = new ExampleHost(this.dir);
        // Files.delete throws when the file is absent, so this step needs load to have written the
        // global server file.
        host.call("load");
        Files.delete(this.dir.resolve("config/gd656peek-server.toml"));
        // With the global file gone, server start takes 1.5 from the world file and writes it to
        // the global file.
        host.call("startServer");
        assertEquals(1.5, host.get(SERVER_CONFIG, "playerLateralOffset"));
        assertTrue(Files.readString(this.dir.resolve("config/gd656peek-server.toml")).contains("playerLateralOffset = 1.5"));

        // A second host over the same directory finds the global file, so its edited 0.8 wins over
        // the world file's 1.5.
        ExampleHost kept = new ExampleHost(this.dir);
        kept.run("edit server playerLateralOffset 0.8\nstart");
        assertEquals(0.8, kept.get(SERVER_CONFIG, "playerLateralOffset"));
    }

    @Test
    void serverReloadRepairsTheFileCancelsManualPeeksAndNeedsLevelTwo() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        // The other player was leaning before the reload; "yes" is not a boolean, and the reload
        // writes it back as true.
        String out = host.run("start\ninput other left\ntick 5\nedit server keyPeekEnabled false\n"
                + "edit server betterPeekModelEnabled \"yes\"\ncmd gdp serverreload\ntick 30\nshow");
        assertTrue(out.contains("reply: [GD656Peek] 服务端配置已重载\nresult: 1"), out);
        // Manual peeks are off after the reload, so the other player's lean has gone back to zero.
        assertTrue(out.contains("server other angle=0.00 offset=0.00"), out);
        assertTrue(Files.readString(this.dir.resolve("config/gd656peek-server.toml")).contains("betterPeekModelEnabled = true"));

        // An opening bracket alone leaves the file unreadable, so the reload fails with result 0;
        // after op 1 the same command needs level two and only an error line follows.
        out = host.run("edit server playerLateralOffset [\ncmd gdp serverreload\nop 1\ncmd gdp serverreload");
        assertTrue(out.contains("reply: [GD656Peek] 服务端配置重载失败\nresult: 0"), out);
        assertTrue(out.contains("> op 1\n> cmd gdp serverreload\nerror: "), out);
    }

    @Test
    void clientReloadBakesTheEditedFile() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        // Editing the file after start leaves the baked 15.0 in place until the client reload.
        host.run("start\nedit client leanAngle 20.0");
        assertEquals(15.0, host.get(CONFIG, "leanAngle"));
        String out = host.run("clientcmd gdp clientreload");
        assertTrue(out.contains("reply: [GD656Peek] 客户端配置已重载\nresult: 1"), out);
        assertEquals(20.0, host.get(CONFIG, "leanAngle"));
    }

    @Test
    void serverEasesPeekInputAndDropsTheStateOnLogoutAndDeath() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        String out = host.run("start\ninput other left\ntick 1\nshow\ntick 30\nshow\nlogout other\nshow");
        // One tick of left input gives -5.10 and 0.10, thirty ticks give the full -15 and 0.30,
        // and logout clears the state to zero.
        assertTrue(out.contains("server other angle=-5.10 offset=0.10"), out);
        assertTrue(out.contains("server other angle=-15.00 offset=0.30"), out);
        assertTrue(out.substring(out.indexOf("> logout other")).contains("server other angle=0.00 offset=0.00"), out);

        // Death clears the lean after one tick, even with the input still set.
        out = new ExampleHost(this.dir).run("start\ninput other left\ntick 30\npose other dead\ntick 1\nshow");
        assertTrue(out.contains("server other angle=0.00 offset=0.00"), out);
    }

    @Test
    void keyPeekOffIgnoresManualInputButNotAutomaticAndSpectatorIsBlocked() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        String out = host.run("start\nedit server keyPeekEnabled false\ncmd gdp serverreload\ninput other left\ntick 30\nshow");
        assertTrue(out.contains("server other angle=0.00 offset=0.00"), out);
        // Input marked auto still leans with manual peeks off, but a spectator's auto input does
        // not.
        out = host.run("input other left auto\ntick 30\nshow");
        assertTrue(out.contains("server other angle=-15.00 offset=0.30"), out);
        out = host.run("pose other spectator\ninput other right auto\ntick 30\nshow");
        assertTrue(out.contains("server other angle=0.00 offset=0.00"), out);
    }

    @Test
    void taczBulletHitsTheTiltedBoxesOfALeaningPlayer() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        // Each shot runs from x=2 to x=-2 at one height: while leaning, the 1.5 shot hits at
        // x=0.04 as a headshot, the 0.5 shot hits at x=0.30 without one, and the 2.5 shot misses.
        String leaning = host.run("mods tacz\nstart\ninput other left\ntick 20\n"
                + "shoot other 2 1.5 2 -2 1.5 2\nshoot other 2 0.5 2 -2 0.5 2\nshoot other 2 2.5 2 -2 2.5 2");
        // The stub EntityUtil never reports a headshot, so headshot=true here must come from the
        // mod's own tilted box test.
        assertTrue(leaning.contains("shot hit=(0.04, 1.50, 2.00) headshot=true\n"
                + "> shoot other 2 0.5 2 -2 0.5 2\nshot hit=(0.30, 0.50, 2.00) headshot=false\n"
                + "> shoot other 2 2.5 2 -2 2.5 2\nshot miss"), leaning);
        String upright = host.run("input other none\ntick 30\nshoot other 2 1.5 2 -2 1.5 2");
        // Upright again, the 1.5 shot stops at the box face x=0.30 and is no headshot.
        assertTrue(upright.contains("shot hit=(0.30, 1.50, 2.00) headshot=false"), upright);
    }
}
