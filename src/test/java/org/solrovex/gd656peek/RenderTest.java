/*
 * Checks what the renderer does with a lean: the camera roll in first and third person, the legacy
 * tilt of another player's model pose and its restore after the post step, and the playeranimator
 * layer that takes over when that mod is present and the server allows the better model.
 */
package org.solrovex.gd656peek;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RenderTest {
    // other faces -Z, so its left is -X.
    private static final String LEGACY_LEFT_LEAN = "model other pose translation=(0.04, 0.02, -0.00) up=(-0.26, 0.97, 0.00)";
    /**
     * An identity pose: no translation and a straight-up up vector.
     */
    private static final String UNTOUCHED_POSE = "model other pose translation=(0.00, 0.00, 0.00) up=(0.00, 1.00, 0.00)";

    @TempDir
    Path dir;

    @Test
    void cameraRollsWithTheLeanInFirstAndThirdPerson() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        // Third person shows -10.50 against -15.00 in first person, which is 0.7 of the lean, and
        // switching view back with a right lean gives 15.00 again.
        String out = host.run("start\nkey left down\ntick 10\nshow\nview third\nshow\n"
                + "key left up\nkey right down\ntick 20\nshow\nview first\nshow");
        String[] shows = out.split("> show\n");
        assertTrue(shows[1].contains("camera roll=-15.00"), shows[1]);
        assertTrue(shows[2].contains("camera roll=-10.50"), shows[2]);
        assertTrue(shows[3].contains("camera roll=10.50"), shows[3]);
        assertTrue(shows[4].contains("camera roll=15.00"), shows[4]);
    }

    @Test
    void legacyTransformLeansTheModelTowardThePeekSideAndPostRestoresIt() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        String out = host.run("start\nshow\ninput other left\ntick 20\nshow\ninput other right\ntick 30\nshow");
        String[] shows = out.split("> show\n");
        assertTrue(shows[1].contains(UNTOUCHED_POSE), shows[1]);
        // The up vector (-0.26, 0.97) is the unit vector tilted 15 degrees toward -X (sin 15 ≈
        // 0.26, cos 15 ≈ 0.97), and the pose must be back to identity after the post step.
        assertTrue(shows[2].contains(LEGACY_LEFT_LEAN + "\nmodel other pose after post identity=true"), shows[2]);
        assertTrue(shows[3].contains("up=(0.26, 0.97, -0.00)\nmodel other pose after post identity=true"), shows[3]);
    }

    @Test
    void playeranimatorLayerReplacesTheLegacyTransformOnlyWithTheBetterModel() throws Exception {
        ExampleHost host = new ExampleHost(this.dir);
        String out = host.run("mods playeranimator\nstart\ninput other left\ntick 20\nshow");
        // With playeranimator loaded, the torso and head offsets go through the layer and the pose
        // stays untouched.
        assertTrue(out.contains("model other layer torso=(-0.06, -0.05, 0.28) head=(-0.02, -0.09, 0.29)\n" + UNTOUCHED_POSE), out);

        // Turning off betterPeekModelEnabled on the server and reloading brings back the legacy
        // tilt.
        out = host.run("edit server betterPeekModelEnabled false\ncmd gdp serverreload\nshow");
        assertFalse(out.contains("model other layer"), out);
        assertTrue(out.contains(LEGACY_LEFT_LEAN), out);
    }
}
