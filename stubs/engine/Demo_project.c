/*
 * Stand-in for the demo's native library Demo_project, which is not here and is not rebuilt.
 * It answers the native methods of wiidemo, DemoRenderer and DemoGLSurfaceView by logging the
 * call (engine_log.h); booleans answer true and TestNative "engine stand-in".
 */
#include "engine_log.h"

#define DEMO(name) Java_com_java_android_pcglaunch_wiidemo_##name
#define RENDERER(name) Java_com_java_android_pcglaunch_DemoRenderer_##name
#define VIEW(name) Java_com_java_android_pcglaunch_DemoGLSurfaceView_##name

typedef JNIEnv E;
typedef jclass C;
typedef jobject O;

JNIEXPORT void JNICALL DEMO(NativeFileSystemInit)(E *e, C c, jstring apk, jlong offset)
{ log_call(e, "wiidemo.NativeFileSystemInit", "SJ", apk, offset); }
JNIEXPORT void JNICALL DEMO(NativeRegisterAsset)(E *e, C c, jstring name, jlong offset, jlong length)
{ log_call(e, "wiidemo.NativeRegisterAsset", "SJJ", name, offset, length); }

JNIEXPORT void JNICALL RENDERER(NativeInit)(E *e, O o, jstring file_name) { log_call(e, "DemoRenderer.NativeInit", "S", file_name); }
JNIEXPORT void JNICALL RENDERER(NativeUpdate)(E *e, O o) { log_call(e, "DemoRenderer.NativeUpdate", ""); }
JNIEXPORT void JNICALL RENDERER(NativeResize)(E *e, O o, jint w, jint h) { log_call(e, "DemoRenderer.NativeResize", "II", w, h); }
JNIEXPORT jstring JNICALL RENDERER(TestNative)(E *e, C c)
{ log_call(e, "DemoRenderer.TestNative", ""); return (*e)->NewStringUTF(e, "engine stand-in"); }

JNIEXPORT jboolean JNICALL VIEW(TouchEventDown)(E *e, C c, jint x, jint y, jint i)
{ log_call(e, "DemoGLSurfaceView.TouchEventDown", "III", x, y, i); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL VIEW(TouchEventMove)(E *e, C c, jint x, jint y, jint i)
{ log_call(e, "DemoGLSurfaceView.TouchEventMove", "III", x, y, i); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL VIEW(TouchEventUp)(E *e, C c, jint x, jint y, jint i)
{ log_call(e, "DemoGLSurfaceView.TouchEventUp", "III", x, y, i); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL VIEW(KeyDown)(E *e, C c, jint a) { log_call(e, "DemoGLSurfaceView.KeyDown", "I", a); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL VIEW(KeyUp)(E *e, C c, jint a) { log_call(e, "DemoGLSurfaceView.KeyUp", "I", a); return JNI_TRUE; }
