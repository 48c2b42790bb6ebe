/*
 * Every call returns at once and keeps no GL state besides the id counter. Nothing one call sets,
 * such as a bound texture, an enabled cap or a uniform value, can be read back by another.
 */
package com.badlogic.gdx.backends.android;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import com.badlogic.gdx.graphics.GL20;

/**
 * Stand-in for libGDX's Android backend GL20 (com.badlogic.gdx.backends.android.AndroidGL20), as no
 * GPU surface exists here. It draws nothing: shaders report compiled, programs linked and frame
 * buffers complete, the create and gen calls hand out increasing ids, every other call does nothing
 * and answers 0, false or an empty string.
 */
public class AndroidGL20 implements GL20 {
    /**
     * One counter serves every object kind and starts ids at 1, whereas a driver keeps separate
     * name spaces and may reuse deleted names; here ids are never reused and never 0. genIds
     * writes at absolute indexes, so the buffer's position is left unchanged.
     */
    private int lastId;

    private void genIds(int n, IntBuffer ids) {
        for (int i = 0; i < n; i++)
            ids.put(ids.position() + i, ++lastId);
    }

    public void glActiveTexture(int texture) { }
    public void glAttachShader(int program, int shader) { }
    public void glBindAttribLocation(int program, int index, String name) { }
    public void glBindBuffer(int target, int buffer) { }
    public void glBindFramebuffer(int target, int framebuffer) { }
    public void glBindRenderbuffer(int target, int renderbuffer) { }
    public void glBindTexture(int target, int texture) { }
    public void glBlendColor(float red, float green, float blue, float alpha) { }
    public void glBlendEquation(int mode) { }
    public void glBlendEquationSeparate(int modeRGB, int modeAlpha) { }
    public void glBlendFunc(int sfactor, int dfactor) { }
    public void glBlendFuncSeparate(int srcRGB, int dstRGB, int srcAlpha, int dstAlpha) { }
    public void glBufferData(int target, int size, Buffer data, int usage) { }
    public void glBufferSubData(int target, int offset, int size, Buffer data) { }
    /**
     * Always complete, whereas a driver checks the attachments, so no FrameBuffer is ever
     * rejected.
     */
    public int glCheckFramebufferStatus(int target) { return GL_FRAMEBUFFER_COMPLETE; }
    public void glClear(int mask) { }
    public void glClearColor(float red, float green, float blue, float alpha) { }
    public void glClearDepthf(float depth) { }
    public void glClearStencil(int s) { }
    public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) { }
    public void glCompileShader(int shader) { }
    public void glCompressedTexImage2D(int target, int level, int internalformat, int width, int height, int border, int imageSize, Buffer data) { }
    public void glCompressedTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int imageSize, Buffer data) { }
    public void glCopyTexImage2D(int target, int level, int internalformat, int x, int y, int width, int height, int border) { }
    public void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y, int width, int height) { }
    public int glCreateProgram() { return ++lastId; }
    public int glCreateShader(int type) { return ++lastId; }
    public void glCullFace(int mode) { }
    public void glDeleteBuffers(int n, IntBuffer buffers) { }
    public void glDeleteBuffer(int buffer) { }
    public void glDeleteFramebuffers(int n, IntBuffer framebuffers) { }
    public void glDeleteFramebuffer(int framebuffer) { }
    public void glDeleteProgram(int program) { }
    public void glDeleteRenderbuffers(int n, IntBuffer renderbuffers) { }
    public void glDeleteRenderbuffer(int renderbuffer) { }
    public void glDeleteShader(int shader) { }
    public void glDeleteTextures(int n, IntBuffer textures) { }
    public void glDeleteTexture(int texture) { }
    public void glDepthFunc(int func) { }
    public void glDepthMask(boolean flag) { }
    public void glDepthRangef(float zNear, float zFar) { }
    public void glDetachShader(int program, int shader) { }
    public void glDisable(int cap) { }
    public void glDisableVertexAttribArray(int index) { }
    public void glDrawArrays(int mode, int first, int count) { }
    public void glDrawElements(int mode, int count, int type, Buffer indices) { }
    public void glDrawElements(int mode, int count, int type, int indices) { }
    public void glEnable(int cap) { }
    public void glEnableVertexAttribArray(int index) { }
    public void glFinish() { }
    public void glFlush() { }
    public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer) { }
    public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) { }
    public void glFrontFace(int mode) { }
    public void glGenBuffers(int n, IntBuffer buffers) { genIds(n, buffers); }
    public int glGenBuffer() { return ++lastId; }
    public void glGenerateMipmap(int target) { }
    public void glGenFramebuffers(int n, IntBuffer framebuffers) { genIds(n, framebuffers); }
    public int glGenFramebuffer() { return ++lastId; }
    public void glGenRenderbuffers(int n, IntBuffer renderbuffers) { genIds(n, renderbuffers); }
    public int glGenRenderbuffer() { return ++lastId; }
    public void glGenTextures(int n, IntBuffer textures) { genIds(n, textures); }
    public int glGenTexture() { return ++lastId; }
    public String glGetActiveAttrib(int program, int index, IntBuffer size, IntBuffer type) { return ""; }
    public String glGetActiveUniform(int program, int index, IntBuffer size, IntBuffer type) { return ""; }
    public void glGetAttachedShaders(int program, int maxcount, Buffer count, IntBuffer shaders) { }
    /**
     * Answers 0, a valid location, where a driver gives -1 for a name that is not active.
     */
    public int glGetAttribLocation(int program, String name) { return 0; }
    public void glGetBooleanv(int pname, Buffer params) { }
    public void glGetBufferParameteriv(int target, int pname, IntBuffer params) { }
    public int glGetError() { return 0; }
    public void glGetFloatv(int pname, FloatBuffer params) { }
    public void glGetFramebufferAttachmentParameteriv(int target, int attachment, int pname, IntBuffer params) { }
    /**
     * Leaves params untouched where a driver fills them, so a queried limit reads as whatever the
     * buffer already held.
     */
    public void glGetIntegerv(int pname, IntBuffer params) { }
    public void glGetProgramiv(int program, int pname, IntBuffer params) {
        // Only link and validate status answer GL_TRUE, and every other name answers 0, including
        // the active uniform and attribute counts, so a program reports none of either.
        params.put(params.position(), pname == GL_LINK_STATUS || pname == GL_VALIDATE_STATUS ? GL_TRUE : 0);
    }
    public String glGetProgramInfoLog(int program) { return ""; }
    public void glGetRenderbufferParameteriv(int target, int pname, IntBuffer params) { }
    public void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), pname == GL_COMPILE_STATUS ? GL_TRUE : 0);
    }
    public String glGetShaderInfoLog(int shader) { return ""; }
    public void glGetShaderPrecisionFormat(int shadertype, int precisiontype, IntBuffer range, IntBuffer precision) { }
    /**
     * Empty, where a driver returns vendor, renderer, version or extension text.
     */
    public String glGetString(int name) { return ""; }
    public void glGetTexParameterfv(int target, int pname, FloatBuffer params) { }
    public void glGetTexParameteriv(int target, int pname, IntBuffer params) { }
    public void glGetUniformfv(int program, int location, FloatBuffer params) { }
    public void glGetUniformiv(int program, int location, IntBuffer params) { }
    /**
     * Also 0 rather than -1 for unknown names, so libGDX's ShaderProgram, which in pedantic mode
     * throws only on -1, accepts any uniform name.
     */
    public int glGetUniformLocation(int program, String name) { return 0; }
    public void glGetVertexAttribfv(int index, int pname, FloatBuffer params) { }
    public void glGetVertexAttribiv(int index, int pname, IntBuffer params) { }
    public void glGetVertexAttribPointerv(int index, int pname, Buffer pointer) { }
    public void glHint(int target, int mode) { }
    /**
     * Every glIs call answers false, even for an id handed out here.
     */
    public boolean glIsBuffer(int buffer) { return false; }
    public boolean glIsEnabled(int cap) { return false; }
    public boolean glIsFramebuffer(int framebuffer) { return false; }
    public boolean glIsProgram(int program) { return false; }
    public boolean glIsRenderbuffer(int renderbuffer) { return false; }
    public boolean glIsShader(int shader) { return false; }
    public boolean glIsTexture(int texture) { return false; }
    public void glLineWidth(float width) { }
    public void glLinkProgram(int program) { }
    public void glPixelStorei(int pname, int param) { }
    public void glPolygonOffset(float factor, float units) { }
    /**
     * pixels is left untouched, so a read-back gets whatever the buffer held.
     */
    public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) { }
    public void glReleaseShaderCompiler() { }
    public void glRenderbufferStorage(int target, int internalformat, int width, int height) { }
    public void glSampleCoverage(float value, boolean invert) { }
    public void glScissor(int x, int y, int width, int height) { }
    public void glShaderBinary(int n, IntBuffer shaders, int binaryformat, Buffer binary, int length) { }
    public void glShaderSource(int shader, String string) { }
    public void glStencilFunc(int func, int ref, int mask) { }
    public void glStencilFuncSeparate(int face, int func, int ref, int mask) { }
    public void glStencilMask(int mask) { }
    public void glStencilMaskSeparate(int face, int mask) { }
    public void glStencilOp(int fail, int zfail, int zpass) { }
    public void glStencilOpSeparate(int face, int fail, int zfail, int zpass) { }
    public void glTexImage2D(int target, int level, int internalformat, int width, int height, int border, int format, int type, Buffer pixels) { }
    public void glTexParameterf(int target, int pname, float param) { }
    public void glTexParameterfv(int target, int pname, FloatBuffer params) { }
    public void glTexParameteri(int target, int pname, int param) { }
    public void glTexParameteriv(int target, int pname, IntBuffer params) { }
    public void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, Buffer pixels) { }
    public void glUniform1f(int location, float x) { }
    public void glUniform1fv(int location, int count, FloatBuffer v) { }
    public void glUniform1fv(int location, int count, float[] v, int offset) { }
    public void glUniform1i(int location, int x) { }
    public void glUniform1iv(int location, int count, IntBuffer v) { }
    public void glUniform1iv(int location, int count, int[] v, int offset) { }
    public void glUniform2f(int location, float x, float y) { }
    public void glUniform2fv(int location, int count, FloatBuffer v) { }
    public void glUniform2fv(int location, int count, float[] v, int offset) { }
    public void glUniform2i(int location, int x, int y) { }
    public void glUniform2iv(int location, int count, IntBuffer v) { }
    public void glUniform2iv(int location, int count, int[] v, int offset) { }
    public void glUniform3f(int location, float x, float y, float z) { }
    public void glUniform3fv(int location, int count, FloatBuffer v) { }
    public void glUniform3fv(int location, int count, float[] v, int offset) { }
    public void glUniform3i(int location, int x, int y, int z) { }
    public void glUniform3iv(int location, int count, IntBuffer v) { }
    public void glUniform3iv(int location, int count, int[] v, int offset) { }
    public void glUniform4f(int location, float x, float y, float z, float w) { }
    public void glUniform4fv(int location, int count, FloatBuffer v) { }
    public void glUniform4fv(int location, int count, float[] v, int offset) { }
    public void glUniform4i(int location, int x, int y, int z, int w) { }
    public void glUniform4iv(int location, int count, IntBuffer v) { }
    public void glUniform4iv(int location, int count, int[] v, int offset) { }
    public void glUniformMatrix2fv(int location, int count, boolean transpose, FloatBuffer value) { }
    public void glUniformMatrix2fv(int location, int count, boolean transpose, float[] value, int offset) { }
    public void glUniformMatrix3fv(int location, int count, boolean transpose, FloatBuffer value) { }
    public void glUniformMatrix3fv(int location, int count, boolean transpose, float[] value, int offset) { }
    public void glUniformMatrix4fv(int location, int count, boolean transpose, FloatBuffer value) { }
    public void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) { }
    public void glUseProgram(int program) { }
    public void glValidateProgram(int program) { }
    public void glVertexAttrib1f(int indx, float x) { }
    public void glVertexAttrib1fv(int indx, FloatBuffer values) { }
    public void glVertexAttrib2f(int indx, float x, float y) { }
    public void glVertexAttrib2fv(int indx, FloatBuffer values) { }
    public void glVertexAttrib3f(int indx, float x, float y, float z) { }
    public void glVertexAttrib3fv(int indx, FloatBuffer values) { }
    public void glVertexAttrib4f(int indx, float x, float y, float z, float w) { }
    public void glVertexAttrib4fv(int indx, FloatBuffer values) { }
    public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer ptr) { }
    public void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int ptr) { }
    public void glViewport(int x, int y, int width, int height) { }
}
