// Stand-in for playeranimator's IAnimation: an animation layer over the player model.
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.util.Vec3f;

public interface IAnimation {
    boolean isActive();

    Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f baseValue);

    void setupAnim(float tickDelta);

    FirstPersonMode getFirstPersonMode(float tickDelta);
}
