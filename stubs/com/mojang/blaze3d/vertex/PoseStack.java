// Stand-in for Mojang's PoseStack, not the real class: a stack of joml matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        this.poses.push(new Pose(new Matrix4f()));
    }

    public void m_85836_() { // pushPose
        this.poses.push(new Pose(new Matrix4f(this.m_85850_().pose)));
    }

    public void m_85849_() { // popPose
        this.poses.pop();
    }

    public Pose m_85850_() { // last
        return this.poses.peek();
    }

    public void m_85837_(double x, double y, double z) { // translate
        this.m_252880_((float) x, (float) y, (float) z);
    }

    public void m_252880_(float x, float y, float z) { // translate
        this.m_85850_().pose.translate(x, y, z);
    }

    public void m_85841_(float x, float y, float z) { // scale
        this.m_85850_().pose.scale(x, y, z);
    }

    public void m_252781_(Quaternionf rotation) { // mulPose
        this.m_85850_().pose.rotate(rotation);
    }

    /**
     * Pose keeps only the position matrix in this stub, unlike Minecraft's, which also keeps a
     * normal matrix that pushPose copies and rotations update.
     */
    public static final class Pose {
        private final Matrix4f pose;

        private Pose(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f m_252922_() { // pose
            return this.pose;
        }
    }
}
