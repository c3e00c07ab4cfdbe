/*
 * Drives the peek logic through scripted example runs: held and toggled lean keys, automatic
 * peeking behind cover with TACZ loaded, the server switching manual peeks off, spectators, and
 * interpolation of another player's lean. Each test builds its own host, so config and peek state
 * start fresh, while repeated run calls on one host continue the same session. Each "show" prints
 * the server's and the client's angle and offset lines, which the tests search.
 */
package org.solrovex.gd656peek;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PeekHandlerTest {
    @TempDir
    Path dir;

    @Test
    void heldKeyLeansThroughTheServerAndReleaseReturns() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        // After one tick the client has eased to -2.50 degrees, a sixth of the full 15, and the
        // offset is likewise a sixth of 0.30, 0.05, so the offset follows the angle.
        String out = host.run("start\nkey left down\ntick 1\nshow\ntick 20\nshow");
        assertTrue(out.contains("client you angle=-2.50 offset=0.05"), out);
        // The server lines and the client line must appear together in this order, showing that
        // the lean went through the server and back, while the other player stays at zero.
        assertTrue(out.contains("server you angle=-15.00 offset=0.30\nserver other angle=0.00 offset=0.00\nclient you angle=-15.00 offset=0.30"), out);
        // Both held: the key pressed last wins without dualPeekResets.
        out = host.run("key right down\ntick 30\nshow\nkey left up\nkey right up\ntick 30\nshow");
        // A right lean flips both signs: the angle becomes +15 and the offset -0.30.
        assertTrue(out.contains("server you angle=15.00 offset=-0.30"), out);
        // Only the text after the last show is searched, so the leaning lines printed earlier
        // cannot satisfy the check.
        assertTrue(out.substring(out.lastIndexOf("> show")).contains("server you angle=0.00 offset=0.00\nserver other angle=0.00 offset=0.00\nclient you angle=0.00 offset=0.00"), out);
    }

    @Test
    void toggleModeAndDualKeyReset() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        // The %1$s index fills both the down and the up line, so each use is one full press and
        // release followed by 20 ticks and a show.
        String press = "key %1$s down\nkey %1$s up\ntick 20\nshow\n";
        // The config edits come before start so they are read when the mod starts. The presses
        // trace left to -15, right switches to +15, a second right toggles back to 0, left gives
        // -15 again, and then both keys held with dualPeekResets gives 0.
        String out = host.run("edit client peekInputMode \"toggle\"\nedit client dualPeekResets true\nstart\n"
                + press.formatted("left") + press.formatted("right") + press.formatted("right")
                + press.formatted("left") + "key left down\nkey right down\ntick 10\nshow");
        // Splitting on the echoed show line leaves the text before the first show in shows[0], so
        // shows[i] holds the output of the i-th show.
        String[] shows = out.split("> show\n");
        assertTrue(shows[1].contains("client you angle=-15.00"), shows[1]);
        assertTrue(shows[2].contains("client you angle=15.00"), shows[2]);
        assertTrue(shows[3].contains("client you angle=0.00"), shows[3]);
        assertTrue(shows[4].contains("client you angle=-15.00"), shows[4]);
        assertTrue(shows[5].contains("client you angle=0.00"), shows[5]);
    }

    @Test
    void autoPeekLeansToTheOpenSideBehindCover() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        String show = "tick 10\nshow\n";
        // The same cover and crouch give no lean until aiming starts. After that the lean is -15
        // with one block, becomes +10 once the 1 1 1 block is added, returns to 0 with blocks on
        // both sides, and stays at 0 when standing.
        String out = host.run("mods tacz\nstart\nblock 0 1 1\npose you crouch\n" + show
                + "aim on\n" + show + "block 1 1 1\n" + show + "block -1 1 1\n" + show
                + "pose you stand\nblock 1 1 1\n" + show);
        String[] shows = out.split("> show\n");
        assertTrue(shows[1].contains("client you angle=0.00"), shows[1]);
        // Only the client is at -15.00 after 10 ticks; the server value is matched just to its
        // -14. prefix.
        assertTrue(shows[2].contains("server you angle=-14.") && shows[2].contains("client you angle=-15.00"), shows[2]);
        assertTrue(shows[3].contains("client you angle=10.00"), shows[3]);
        assertTrue(shows[4].contains("client you angle=0.00"), shows[4]);
        assertTrue(shows[5].contains("client you angle=0.00"), shows[5]);
    }

    @Test
    void manualKeysWinOverAutoPeekAndAutoPeekNeedsTacz() throws Exception {
        ExampleHost withTacz = new ExampleHost(this.dir);
        // The right key wins here, even though this cover with crouching and aiming leans left on
        // its own in the previous test.
        String out = withTacz.run("mods tacz\nstart\nblock 0 1 1\npose you crouch\naim on\nkey right down\ntick 10\nshow");
        assertTrue(out.contains("client you angle=15.00"), out);

        ExampleHost withoutTacz = new ExampleHost(this.dir);
        // The same setup without "mods tacz" gives no lean at all.
        out = withoutTacz.run("start\nblock 0 1 1\npose you crouch\naim on\ntick 10\nshow");
        assertTrue(out.contains("client you angle=0.00"), out);
    }

    @Test
    void keyPeekOffOnTheServerStopsManualPeeksButNotAutoPeek() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        // Manual peeking is switched off on the server and reloaded before any key press, so the
        // held left key moves neither side.
        String out = host.run("mods tacz\nstart\nedit server keyPeekEnabled false\ncmd gdp serverreload\nkey left down\ntick 10\nshow");
        assertTrue(out.contains("server you angle=0.00 offset=0.00\nserver other angle=0.00 offset=0.00\nclient you angle=0.00 offset=0.00"), out);
        // The automatic peek still reaches the full -15 and 0.30 after 30 ticks with manual peeks
        // off.
        out = host.run("key left up\nblock 0 1 1\npose you crouch\naim on\ntick 30\nshow");
        assertTrue(out.contains("server you angle=-15.00 offset=0.30\nserver other angle=0.00 offset=0.00\nclient you angle=-15.00 offset=0.30"), out);
    }

    @Test
    void spectatorCannotPeek() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        String out = host.run("start\npose you spectator\nkey left down\ntick 10\nshow");
        assertTrue(out.contains("server you angle=0.00 offset=0.00\nserver other angle=0.00 offset=0.00\nclient you angle=0.00 offset=0.00"), out);
    }

    @Test
    void otherPlayersStateIsInterpolatedBetweenUpdates() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        // "input other" feeds the other player's peek input to the server without a key, and two
        // ticks leave that lean still easing.
        host.run("start\ninput other left\ntick 2");
        // Set between runs, so the following show reads this partial tick in place of the default
        // of 1.0.
        host.setPartialTick(0.5F);
        String out = host.run("show");
        assertTrue(out.contains("server other angle=-8.47 offset=0.17"), out);
        // -6.78 lies between the one-tick server value -5.10 asserted in StartAndServerTest and
        // the two-tick -8.47, close to their midpoint at partial tick 0.5.
        assertTrue(out.contains("client other angle=-6.78 offset=0.14"), out);
        assertFalse(out.contains("client other angle=0.00"), out);
    }
}
