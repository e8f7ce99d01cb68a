/*
 * Draws YUV frames held by the owner VideoSdk on a GLSurfaceView, uploading Y, U and V as three
 * textures and converting them to RGB in a fragment shader. isLocal picks the source: local
 * preview slots at fillIndexA under bufferLock, or remote pools at pendingCount under encoderLock,
 * with frameLock held around each draw. onSurfaceCreated builds three programs differing only in a
 * chroma adjustment and caches their locations; onSurfaceChanged and markLayoutDirty flag the
 * viewport, which onDrawFrame recomputes before uploading and drawing.
 */
package com.lorlator.mobile.videosdk;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class YuvRenderer implements GLSurfaceView.Renderer {
    /**
     * Decides every pool, lock and size read in onDrawFrame: true for the local camera preview,
     * false for remote frames.
     */
    private boolean isLocal;
    VideoSdk owner;
    /**
     * Indexed by the owner's status: 0 for status 0 and unknown values, 1 for 5, 2 for 10.
     */
    private int[] programs;
    private int viewWidth;
    private int viewHeight;
    /**
     * Extra border in view pixels added to the white frame at the edges; at 0 both borders are 0.
     */
    private int marginPx;
    /**
     * Cached per program index, since each linked program may place attributes differently.
     */
    private int[] xBorderLocations;
    private int[] yBorderLocations;
    private int[] positionLocations;
    private int[] texCoordLocations;
    /**
     * -1 means no program is bound; a change rebinds attribute arrays and recomputes the viewport.
     */
    private int lastProgramIndex;
    private boolean layoutDirty;
    /**
     * Largest viewport the context allows, used to clamp the draw size.
     */
    private int maxWidth;
    private int maxHeight;
    private float[] mvpMatrix;
    private int[] textures;

    YuvRenderer(VideoSdk owner, boolean isLocal) {
        this.owner = owner;
        this.isLocal = isLocal;
        this.mvpMatrix = new float[16];
        // No program is in use yet, so the first frame binds one.
        this.lastProgramIndex = -1;
    }

    /**
     * Makes the next draw recompute borders and viewport even if program and view size are
     * unchanged.
     */
    public final void markLayoutDirty() {
        this.layoutDirty = true;
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // Shared by all three programs: applies uMVPMatrix to position and passes the texture
        // coordinate and both border values through.
        int vertexShader = YuvRenderer.compileShader(35633,
                "uniform mat4 uMVPMatrix;attribute vec4 position;attribute mediump vec4 textureCoordinate;attribute mediump float xBorderInput;attribute mediump float yBorderInput;varying mediump vec2 coordinate;varying mediump float xBorder;varying mediump float yBorder;void main(){    gl_Position = uMVPMatrix * position;    coordinate = textureCoordinate.xy;    xBorder = xBorderInput;    yBorder = yBorderInput;}");
        this.programs = new int[3];
        // Program 0 paints white within xBorder or yBorder of any edge; elsewhere it subtracts
        // 0.0625 from Y and 0.5 from U and V and applies a fixed matrix to get RGB.
        this.programs[0] = YuvRenderer.linkProgram(vertexShader, YuvRenderer.compileShader(35632,
                "precision mediump float;varying  mediump float xBorder;varying  mediump float yBorder;uniform sampler2D SamplerY;uniform sampler2D SamplerU;uniform sampler2D SamplerV;varying mediump vec2 coordinate;void main(){    mediump vec3 yuv;    mediump vec3 rgb;    if(coordinate.x < xBorder || coordinate.x > (1.0-xBorder) || coordinate.y < yBorder || coordinate.y > (1.0-yBorder)) {        gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);    } else {        yuv.x = texture2D(SamplerY, coordinate).r;        yuv.y = texture2D(SamplerU, coordinate).r;        yuv.z = texture2D(SamplerV, coordinate).r;        yuv.xyz = yuv.xyz + vec3(-0.0625, -0.5, -0.5);        rgb = mat3(  1.164,   1.164,   1.164,                         0,   -.391,   2.018,                     1.596,   -.813,       0) * yuv;        gl_FragColor = vec4(rgb, 1);    }}"));
        // Program 1 first maps chroma to dist_hue = V + 2U and dist_sat = 2V - U, builds a gain
        // that grows as they near (0, 0.1035), times 2.5 and clamped to 0..1, shrinks dist_hue and
        // adds a nonnegative share to dist_sat. The last two lines invert the mapping, so at gain
        // 0 U and V return unchanged. At U = V = 0, raw gain is 0.2 - 0.1035 - 0.05175 = 0.04475,
        // about 0.112 after scaling; the peak raw gain 0.2 gives 0.5.
        this.programs[1] = YuvRenderer.linkProgram(vertexShader, YuvRenderer.compileShader(35632,
                "precision mediump float;varying  mediump float xBorder;varying  mediump float yBorder;uniform sampler2D SamplerY;uniform sampler2D SamplerU;uniform sampler2D SamplerV;varying mediump vec2 coordinate;void main(){    mediump vec3 yuv;    mediump vec3 rgb;\t  mediump float dist_hue;    mediump float dist_sat;    mediump float abs_dist_hue;    mediump float abs_dist_sat;    mediump float gain;    if(coordinate.x < xBorder || coordinate.x > (1.0-xBorder) || coordinate.y < yBorder || coordinate.y > (1.0-yBorder)) {        gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);    } else {        yuv.x = texture2D(SamplerY, coordinate).r;        yuv.y = texture2D(SamplerU, coordinate).r;        yuv.z = texture2D(SamplerV, coordinate).r;        yuv.xyz = yuv.xyz + vec3(-0.0625, -0.5, -0.5);\t\t dist_hue = yuv.z + 2.0*yuv.y;\t\t abs_dist_hue = abs(dist_hue);\t\t dist_sat = 2.0*yuv.z - yuv.y;\t\t abs_dist_sat = abs(dist_sat - 0.1035);\t\t gain = 0.2 - max(abs_dist_hue,abs_dist_sat)  - ((abs_dist_hue + abs_dist_sat)*0.5);\t\t gain = gain * 2.5;\t\t gain = clamp(gain, 0.0, 1.0);\t\t dist_hue = (1.0 - gain)*dist_hue;\t\t gain = gain * 0.125 * dist_sat;\t\t gain = max(0.0, gain);\t\t dist_sat = dist_sat + gain;\t\t yuv.z = 0.2*dist_hue + 0.4*dist_sat;\t\t yuv.y = 0.4*dist_hue - 0.2*dist_sat;        rgb = mat3(  1.164,   1.164,   1.164,                         0,   -.391,   2.018,                     1.596,   -.813,       0) * yuv;        gl_FragColor = vec4(rgb, 1);    }}"));
        // Program 2 repeats program 1 with a multiplier of 5.0, so gain reaches 1 at the centre
        // point where program 1 tops out at 0.5; U = V = 0 gives about 0.224.
        this.programs[2] = YuvRenderer.linkProgram(vertexShader, YuvRenderer.compileShader(35632,
                "precision mediump float;varying  mediump float xBorder;varying  mediump float yBorder;uniform sampler2D SamplerY;uniform sampler2D SamplerU;uniform sampler2D SamplerV;varying mediump vec2 coordinate;void main(){    mediump vec3 yuv;    mediump vec3 rgb;\t  mediump float dist_hue;    mediump float dist_sat;    mediump float abs_dist_hue;    mediump float abs_dist_sat;    mediump float gain;    if(coordinate.x < xBorder || coordinate.x > (1.0-xBorder) || coordinate.y < yBorder || coordinate.y > (1.0-yBorder)) {        gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);    } else {        yuv.x = texture2D(SamplerY, coordinate).r;        yuv.y = texture2D(SamplerU, coordinate).r;        yuv.z = texture2D(SamplerV, coordinate).r;        yuv.xyz = yuv.xyz + vec3(-0.0625, -0.5, -0.5);\t\t dist_hue = yuv.z + 2.0*yuv.y;\t\t abs_dist_hue = abs(dist_hue);\t\t dist_sat = 2.0*yuv.z - yuv.y;\t\t abs_dist_sat = abs(dist_sat - 0.1035);\t\t gain = 0.2 - max(abs_dist_hue,abs_dist_sat)  - ((abs_dist_hue + abs_dist_sat)*0.5);\t\t gain = gain * 5.0;\t\t gain = clamp(gain, 0.0, 1.0);\t\t dist_hue = (1.0 - gain)*dist_hue;\t\t gain = gain * 0.125 * dist_sat;\t\t gain = max(0.0, gain);\t\t dist_sat = dist_sat + gain;\t\t yuv.z = 0.2*dist_hue + 0.4*dist_sat;\t\t yuv.y = 0.4*dist_hue - 0.2*dist_sat;        rgb = mat3(  1.164,   1.164,   1.164,                         0,   -.391,   2.018,                     1.596,   -.813,       0) * yuv;        gl_FragColor = vec4(rgb, 1);    }}"));
        // Eye at (0,0,1) looking at the origin with up along negative x turns the quad a quarter
        // turn; the layout math pairs frame width with view height to match.
        Matrix.setLookAtM(this.mvpMatrix, 0, 0f, 0f, 1f, 0f, 0f, 0f, -1f, 0f, 0f);
        this.textures = new int[3];
        // Each texture is bound under its own unit in index order and given filtering and wrap
        // settings once; onDrawFrame only replaces contents.
        GLES20.glGenTextures(3, this.textures, 0);
        int textureIndex = 0;
        while (true) {
            if (textureIndex < 3) {
                int texture = this.textures[textureIndex];
                GLES20.glActiveTexture(33984 + textureIndex);
                GLES20.glBindTexture(3553, texture);
                GLES20.glPixelStorei(3317, 1);
                GLES20.glTexParameteri(3553, 10241, 9729);
                GLES20.glTexParameteri(3553, 10240, 9729);
                GLES20.glTexParameteri(3553, 10242, 33071);
                GLES20.glTexParameteri(3553, 10243, 33071);
                textureIndex++;
                continue;
            }
            break;
        }

        this.xBorderLocations = new int[3];
        this.yBorderLocations = new int[3];
        this.positionLocations = new int[3];
        this.texCoordLocations = new int[3];
        // Matrix and sampler units (Y 0, U 1, V 2) are set once per program, since uniforms stay
        // with the program; locations are stored under the index onDrawFrame selects.
        int programIndex = 0;
        while (true) {
            if (programIndex < this.programs.length) {
                int program = this.programs[programIndex];
                GLES20.glUseProgram(program);
                GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, this.mvpMatrix, 0);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "SamplerY"), 0);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "SamplerU"), 1);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "SamplerV"), 2);
                this.xBorderLocations[programIndex] = GLES20.glGetAttribLocation(program, "xBorderInput");
                this.yBorderLocations[programIndex] = GLES20.glGetAttribLocation(program, "yBorderInput");
                this.positionLocations[programIndex] = GLES20.glGetAttribLocation(program, "position");
                this.texCoordLocations[programIndex] = GLES20.glGetAttribLocation(program, "textureCoordinate");
                programIndex++;
                continue;
            }
            break;
        }

        // GL_MAX_VIEWPORT_DIMS
        IntBuffer viewportDims = IntBuffer.allocate(2);
        GLES20.glGetIntegerv(3386, viewportDims);
        this.maxWidth = viewportDims.get();
        this.maxHeight = viewportDims.get();
        // A new context has no program in use, so the next frame binds one.
        this.lastProgramIndex = -1;
    }

    /**
     * Creates, sources and compiles one shader and returns its handle for linkProgram.
     */
    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static int linkProgram(int vertexShader, int fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        return program;
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.layoutDirty = true;
    }

    @Override
    public final void onDrawFrame(GL10 unused) {
        // frameLock first, then this side's pool lock; finally releases both in reverse, also on
        // the early returns taken while a pool is still null.
        this.owner.frameLock.lock();
        try {
            // Local frames swap width and height when paused because CameraPreviewCallback rotated
            // them.
            int width = this.isLocal ? (this.owner.paused ? this.owner.defaultHeight : this.owner.defaultWidth) : this.owner.minWidth;
            int height = this.isLocal ? (this.owner.paused ? this.owner.defaultWidth : this.owner.defaultHeight) : this.owner.minHeight;
            if (this.isLocal) {
                this.owner.bufferLock.lock();
                if (this.owner.previewPoolA == null) {
                    return;
                }
            } else {
                this.owner.encoderLock.lock();
                if (this.owner.bufferPoolA == null) {
                    return;
                }
            }

            int programIndex;
            switch ((this.isLocal ? this.owner.statusA : this.owner.statusB)) {
                case 0: {
                    programIndex = 0;
                    break;
                }
                case 5: {
                    programIndex = 1;
                    break;
                }
                case 10: {
                    programIndex = 2;
                    break;
                }
                default: {
                    programIndex = 0;
                    break;
                }
            }

            // Position and texture-coordinate arrays, two components per vertex from the owner's
            // buffers, are attached only when the program changes.
            if (this.lastProgramIndex != programIndex) {
                GLES20.glUseProgram(this.programs[programIndex]);
                GLES20.glEnableVertexAttribArray(this.positionLocations[programIndex]);
                GLES20.glVertexAttribPointer(this.positionLocations[programIndex], 2, 5126, false, 0, this.owner.vertexBuffer);
                GLES20.glEnableVertexAttribArray(this.texCoordLocations[programIndex]);
                GLES20.glVertexAttribPointer(this.texCoordLocations[programIndex], 2, 5126, false, 0, this.owner.texBuffer);
            }

            // Fills the view: the axis with the smaller frame-to-view ratio matches the view and
            // the other overflows and is cropped. Remote 320x240 in a 1080x1920 view: heightRatio
            // 240/1080 = 0.222 exceeds widthRatio 320/1920 = 0.167, so drawHeight is 1920 and
            // drawWidth 240/0.167 = 1440. Local sizes double under noEncoderBuffer.
            if ((this.layoutDirty) || (this.lastProgramIndex != programIndex)) {
                float yBorder;
                float xBorder;
                this.layoutDirty = false;
                int frameWidth = this.isLocal ? this.owner.maxWidth : this.owner.minWidth;
                int frameHeight = this.isLocal ? this.owner.maxHeight : this.owner.minHeight;
                int scale = this.isLocal && (this.owner.noEncoderBuffer) ? 2 : 1;
                int scaledWidth = frameWidth * scale;
                int scaledHeight = scale * frameHeight;
                double heightRatio = (((double) scaledHeight)) / (((double) this.viewWidth));
                double widthRatio = (((double) scaledWidth)) / (((double) this.viewHeight));
                int drawWidth;
                int drawHeight;
                if (heightRatio > widthRatio) {
                    if (this.isLocal) {
                        drawWidth = (int) ((this.owner.paused ? this.owner.defaultWidth : this.owner.defaultHeight) / widthRatio);
                        drawHeight = (int) ((this.owner.paused ? this.owner.defaultHeight : this.owner.defaultWidth) / widthRatio);
                    } else {
                        drawWidth = (int) (scaledHeight / widthRatio);
                        drawHeight = this.viewHeight;
                    }
                } else if (this.isLocal) {
                    drawHeight = (int) ((this.owner.paused ? this.owner.defaultHeight : this.owner.defaultWidth) / heightRatio);
                    drawWidth = (int) ((this.owner.paused ? this.owner.defaultWidth : this.owner.defaultHeight) / heightRatio);
                } else {
                    drawHeight = (int) (scaledWidth / heightRatio);
                    drawWidth = this.viewWidth;
                }

                // Shrinks to the context's viewport limit, keeping aspect ratio, height first then
                // width.
                if (drawHeight > this.maxHeight) {
                    drawWidth = drawWidth * this.maxHeight / drawHeight;
                    drawHeight = this.maxHeight;
                }

                if (drawWidth > this.maxWidth) {
                    drawHeight = drawHeight * this.maxWidth / drawWidth;
                    drawWidth = this.maxWidth;
                }

                // Makes draw minus view even so the offset (view - draw)/2 is exact: 1441 against
                // 1080 leaves 361, odd, so the width becomes 1440.
                drawHeight -= (drawHeight - this.viewHeight) % 2;
                drawWidth -= (drawWidth - this.viewWidth) % 2;
                // Each border is the margin plus the half of the overflow off screen, as a
                // fraction of the draw size; x uses drawHeight and y drawWidth, following the
                // quarter turn.
                if (this.marginPx != 0) {
                    xBorder = ((float) (((this.marginPx + ((drawHeight - this.viewHeight) / 2))))) / ((float) drawHeight);
                    yBorder = ((float) (((this.marginPx + ((drawWidth - this.viewWidth) / 2))))) / ((float) drawWidth);
                }
                else {
                    xBorder = 0f;
                    yBorder = 0f;
                }

                // Set as constant attributes on the current program, since no array is enabled for
                // them.
                GLES20.glVertexAttrib1f(this.xBorderLocations[programIndex], xBorder);
                GLES20.glVertexAttrib1f(this.yBorderLocations[programIndex], yBorder);
                // Centres the draw area; a negative offset puts the overflow outside the view.
                GLES20.glViewport((this.viewWidth - drawWidth) / 2, (this.viewHeight - drawHeight) / 2, drawWidth, drawHeight);
            }

            this.lastProgramIndex = programIndex;
            // Local side reads the slot last published as fillIndexA, while the camera callback
            // fills the other.
            ByteBuffer yPlane = ByteBuffer.wrap(this.isLocal ? this.owner.previewPoolA[this.owner.fillIndexA] : this.owner.bufferPoolA[this.owner.pendingCount]);
            ByteBuffer uPlane = ByteBuffer.wrap(this.isLocal ? this.owner.previewPoolB[this.owner.fillIndexA] : this.owner.bufferPoolB[this.owner.pendingCount]);
            ByteBuffer vPlane;
            if (this.isLocal) {
                vPlane = ByteBuffer.wrap(this.owner.previewPoolC[this.owner.fillIndexA]);
            }
            else {
                vPlane = ByteBuffer.wrap((this.owner.bufferPoolC[this.owner.pendingCount]));
            }

            // Y uploads at full size, U and V at half width and height: a 640x480 local frame
            // gives 640x480, 320x240 and 320x240 textures.
            GLES20.glActiveTexture(33984);
            GLES20.glTexImage2D(3553, 0, 6409, width, height, 0, 6409, 5121, yPlane);
            GLES20.glActiveTexture(33985);
            GLES20.glTexImage2D(3553, 0, 6409, width / 2, height / 2, 0, 6409, 5121, uPlane);
            GLES20.glActiveTexture(33986);
            GLES20.glTexImage2D(3553, 0, 6409, width / 2, height / 2, 0, 6409, 5121, vPlane);
            // Clears to the black set in onSurfaceCreated, then draws the four vertices over the
            // viewport.
            GLES20.glClear(16384);
            GLES20.glDrawArrays(5, 0, 4);
        } finally {
            if (this.isLocal) {
                this.owner.bufferLock.unlock();
            }
            else {
                this.owner.encoderLock.unlock();
            }

            this.owner.frameLock.unlock();
        }
    }
}
