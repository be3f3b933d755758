/*
 * Turns a view about the Y axis using android.graphics.Camera. applyTransformation moves between 0
 * and -100 degrees, forward when constructed with isGo true and back toward 0 otherwise.
 * initialize applies the stored duration, fill-after and a linear interpolator, so the angle
 * changes at a constant rate. The static setRotateM and the instance helpers setRotateY,
 * setTranslate and matrix4_4To3_3 build plain float-array matrices and are not used by the Camera
 * path.
 */
package com.obletec.bplusc.reader.book;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.FloatMath;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class CMVariantAnimation extends Animation {

    int mCenterX;

    int mCenterY;

    Camera camera = new Camera();

    boolean mIsGo;

    int mDuration;

    public CMVariantAnimation(boolean isGo, int duration) {
        mIsGo = isGo;

        mDuration = duration;
    }

    public static float length(float x, float y, float z) {
        return FloatMath.sqrt(x * x + y * y + z * z);
    }

    /**
     * Writes a 4x4 rotation of a degrees about the axis (x, y, z) into rm starting at rmOffset, in
     * column-major order with the translation slots 12 to 14 zeroed. The three unit axes take
     * shortcuts; any other axis is normalized first, so (0, 2, 0) falls to the general branch and
     * becomes (0, 1, 0).
     */
    public static void setRotateM(float[] rm, int rmOffset, float a, float x,
            float y, float z) {
        rm[ 3 + rmOffset] = 0.0f;
        rm[ 7 + rmOffset] = 0.0f;
        rm[11 + rmOffset] = 0.0f;
        rm[12 + rmOffset] = 0.0f;
        rm[13 + rmOffset] = 0.0f;
        rm[14 + rmOffset] = 0.0f;
        rm[15 + rmOffset] = 1.0f;
        a *= (float) (Math.PI / 180.0f);
        float s = FloatMath.sin(a);
        float c = FloatMath.cos(a);
        if (1.0f == x && 0.0f == y && 0.0f == z) {
            rm[5 + rmOffset] = c;   rm[10 + rmOffset] = c;
            rm[6 + rmOffset] = s;   rm[ 9 + rmOffset] = -s;
            rm[1 + rmOffset] = 0;   rm[ 2 + rmOffset] = 0;
            rm[4 + rmOffset] = 0;   rm[ 8 + rmOffset] = 0;
            rm[0 + rmOffset] = 1;
        } else if (0.0f == x && 1.0f == y && 0.0f == z) {
            rm[0 + rmOffset] = c;   rm[10 + rmOffset] = c;
            rm[8 + rmOffset] = s;   rm[ 2 + rmOffset] = -s;
            rm[1 + rmOffset] = 0;   rm[ 4 + rmOffset] = 0;
            rm[6 + rmOffset] = 0;   rm[ 9 + rmOffset] = 0;
            rm[5 + rmOffset] = 1;
        } else if (0.0f == x && 0.0f == y && 1.0f == z) {
            rm[0 + rmOffset] = c;   rm[ 5 + rmOffset] = c;
            rm[1 + rmOffset] = s;   rm[ 4 + rmOffset] = -s;
            rm[2 + rmOffset] = 0;   rm[ 6 + rmOffset] = 0;
            rm[8 + rmOffset] = 0;   rm[ 9 + rmOffset] = 0;
            rm[10 + rmOffset] = 1;
        } else {
            float len = length(x, y, z);
            if (1.0f != len) {
                float recipLen = 1.0f / len;
                x *= recipLen;
                y *= recipLen;
                z *= recipLen;
            }
            float nc = 1.0f - c;
            float xy = x * y;
            float yz = y * z;
            float zx = z * x;
            float xs = x * s;
            float ys = y * s;
            float zs = z * s;

            rm[ 0 + rmOffset] = x*x*nc +  c;
            rm[ 4 + rmOffset] =  xy*nc - zs;
            rm[ 8 + rmOffset] =  zx*nc + ys;
            rm[ 1 + rmOffset] =  xy*nc + zs;
            rm[ 5 + rmOffset] = y*y*nc +  c;
            rm[ 9 + rmOffset] =  yz*nc - xs;
            rm[ 2 + rmOffset] =  zx*nc - ys;
            rm[ 6 + rmOffset] =  yz*nc + xs;
            rm[10 + rmOffset] = z*z*nc +  c;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix m = t.getMatrix();
        // Saving before the rotation and restoring after copying the matrix keeps each frame's
        // angle from stacking onto the previous frame's.
        camera.save();
        if (mIsGo) {
            // Forward: t = 0 gives 0 degrees and t = 1 gives -100.
            camera.rotateY(-100 * interpolatedTime);
        }
        else {
            // Backward: starts from -100 and adds 100t, so t = 0.5 gives -50 and t = 1 returns to
            // 0.
            camera.rotateY(-100);
            camera.rotateY(100 * interpolatedTime);
        }
        camera.getMatrix(m);
        camera.restore();
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
            int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCenterX = width / 2;
        mCenterY = height / 2;
        // Duration is applied here rather than in the constructor; fill-after keeps the final
        // angle on screen once the animation ends.
        this.setDuration(mDuration);
        this.setFillAfter(true);
        this.setInterpolator(new LinearInterpolator());
    }

    /**
     * 将4乘4的矩阵转化为3乘3的矩阵
     */
    public float[] matrix4_4To3_3(float[]matrix) {
        // Keeps the upper-left 3x3 of a 16-entry array by skipping indices 3, 7, 11 and 12 to 15,
        // leaving entries 0, 1, 2, 4, 5, 6, 8, 9 and 10 in that order.
        float[] f = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        int fi = 0;

        for (int i = 0; i < matrix.length; i++) {
            if (i == 3  || i == 7 || i == 11 || i == 12 || i == 13 || i == 14 || i == 15)
                continue;

            f[fi] = matrix[i];
            fi++;
        }

        return f;
    }

    /**
     * Builds a 3x3 rotation of a degrees about Y, with cos at slots 0 and 8, sin at 2, -sin at 6
     * and 1 in the center.
     */
    public float[] setRotateY(float a) {
        float[] rm = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

        rm[1] = 0;
        rm[3] = 0;
        rm[4] = 1;
        rm[5] = 0;
        rm[7] = 0;

        a *= (float) (3.14159265 / 180.0f);

        float s = FloatMath.sin(a);
        float c = rm[0] = FloatMath.cos(a);

        rm[2] = s;
        rm[6] = -s;
        rm[8] = c;

        return rm;
    }

    /**
     * Returns a 3x3 identity with dx and dy in slots 6 and 7, which is the translation column when
     * the array is read column-major.
     */
    public float[] setTranslate(float dx, float dy) {
        float[] m = new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        m[0] = 1;
        m[1] = 0;
        m[2] = 0;
        m[3] = 0;
        m[4] = 1;
        m[5] = 0;
        m[6] = dx;
        m[7] = dy;
        m[8] = 1;
        return m;
    }
}
