/*
 * Wraps one shader program built from two raw-resource shader sources and looks up its uniform and
 * attribute locations once. Construction must happen with a GL context current; use and then
 * applyUniforms prepare each draw.
 */
package com.zaltatro.fanxing.core.glgift.program;

import android.content.Context;

import com.zaltatro.collegeshortvideo.R;
import com.zaltatro.fanxing.core.glgift.util.ShaderLoader;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;

import static android.opengl.GLES20.*;

public class GiftProgram {
    private final int programId;
    private final int matrixLocation;
    private final int textureUnitLocation;
    private final int positionLocation;
    private final int texCoordLocation;

    public GiftProgram(Context context) {
        programId = OpenGlUtils.loadProgram(
                ShaderLoader.readRawText(context, R.raw.r),
                ShaderLoader.readRawText(context, R.raw.q));

        matrixLocation = glGetUniformLocation(programId, "u_Matrix");
        textureUnitLocation = glGetUniformLocation(programId, "u_TextureUnit");
        positionLocation = glGetAttribLocation(programId, "a_Position");
        texCoordLocation = glGetAttribLocation(programId, "a_TextureCoordinates");
    }

    public void use() {
        glUseProgram(programId);
    }

    public void applyUniforms(float[] projectionMatrix, int textureId){
        // OpenGL ES 2.0 requires transpose to be false.
        glUniformMatrix4fv(matrixLocation, 1, false, projectionMatrix, 0);

        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, textureId);

        // The sampler reads unit 0, matching the GL_TEXTURE0 binding just above.
        glUniform1i(textureUnitLocation, 0);
    }
}
