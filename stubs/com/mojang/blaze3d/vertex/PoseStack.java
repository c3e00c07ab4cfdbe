// Stand-in for Minecraft 1.20.1's PoseStack (runtime names): a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.add(new Pose(new Matrix4f()));
    }

    public void m_85836_() {
        this.poses.addLast(new Pose(new Matrix4f(this.m_85850_().m_252922_())));
    }

    public void m_85849_() {
        this.poses.removeLast();
    }

    public void m_85837_(double x, double y, double z) {
        this.m_85850_().m_252922_().translate((float) x, (float) y, (float) z);
    }

    public void m_252781_(Quaternionf rotation) {
        this.m_85850_().m_252922_().rotate(rotation);
    }

    public Pose m_85850_() {
        return this.poses.getLast();
    }

    /**
     * Pose holds only the position matrix here; Minecraft's Pose also has a normal matrix.
     */
    public static final class Pose {
        private final Matrix4f pose;

        private Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f m_252922_() {
            return this.pose;
        }
    }
}
