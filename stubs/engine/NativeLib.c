/*
 * Stand-in for the game engine's native library NativeLib, which is not here and is not rebuilt.
 * It answers every native method of GameBase, GameRenderer, InputHandler, OnlineStoreBase and
 * SoundPlayerAudioTrack by logging the call (engine_log.h); booleans answer true, GetPlayerName
 * "Player", TestNative "engine stand-in", GetFrameTime 0, and FetchAudioData gives silence.
 */
#include <string.h>
#include "engine_log.h"

#define GAME(name) Java_com_garlevex_android_coregame_GameBase_##name
#define RENDERER(name) Java_com_garlevex_android_coregame_GameRenderer_##name
#define INPUT(name) Java_com_garlevex_android_coregame_InputHandler_##name
#define STORE(name) Java_com_garlevex_android_coregame_OnlineStoreBase_##name
#define AUDIO(name) Java_com_garlevex_android_coregame_SoundPlayerAudioTrack_##name

typedef JNIEnv E;
typedef jclass C;
typedef jobject O;

/* GameBase */
JNIEXPORT void JNICALL GAME(NativeFileSystemInit)(E *e, C c, jstring source_dir, jlong offset, jstring sd_dir, jstring internal_dir)
{ log_call(e, "GameBase.NativeFileSystemInit", "SJSS", source_dir, offset, sd_dir, internal_dir); }
JNIEXPORT void JNICALL GAME(SetAppWaiting)(E *e, C c, jboolean a) { log_call(e, "GameBase.SetAppWaiting", "Z", a); }
JNIEXPORT void JNICALL GAME(SetAvailableNetworkConnection)(E *e, C c, jstring name, jstring ip, jint port)
{ log_call(e, "GameBase.SetAvailableNetworkConnection", "SSI", name, ip, port); }
JNIEXPORT void JNICALL GAME(ClearAvailableNetworkConnections)(E *e, C c) { log_call(e, "GameBase.ClearAvailableNetworkConnections", ""); }
JNIEXPORT void JNICALL GAME(SetPreferredNetworkIP)(E *e, C c, jstring a) { log_call(e, "GameBase.SetPreferredNetworkIP", "S", a); }
JNIEXPORT void JNICALL GAME(NativeRegisterAsset)(E *e, C c, jstring name, jlong offset, jlong size, jstring source_dir)
{ log_call(e, "GameBase.NativeRegisterAsset", "SJJS", name, offset, size, source_dir); }
JNIEXPORT void JNICALL GAME(NotifyBluetoothPeerConnected)(E *e, C c, jstring a) { log_call(e, "GameBase.NotifyBluetoothPeerConnected", "S", a); }
JNIEXPORT void JNICALL GAME(FinaliseAvailableNetworkConnections)(E *e, C c) { log_call(e, "GameBase.FinaliseAvailableNetworkConnections", ""); }
JNIEXPORT void JNICALL GAME(SetUseBluetoothDiscovery)(E *e, C c, jboolean a) { log_call(e, "GameBase.SetUseBluetoothDiscovery", "Z", a); }
JNIEXPORT void JNICALL GAME(SetLocale)(E *e, C c, jstring a) { log_call(e, "GameBase.SetLocale", "S", a); }
JNIEXPORT void JNICALL GAME(SetAppVersionString)(E *e, C c, jstring a) { log_call(e, "GameBase.SetAppVersionString", "S", a); }
JNIEXPORT void JNICALL GAME(SetDefaultPlayerName)(E *e, C c, jstring a) { log_call(e, "GameBase.SetDefaultPlayerName", "S", a); }
JNIEXPORT void JNICALL GAME(SetScreenDPI)(E *e, C c, jint a) { log_call(e, "GameBase.SetScreenDPI", "I", a); }
JNIEXPORT void JNICALL GAME(SetDeviceInfo)(E *e, C c, jstring a, jstring b) { log_call(e, "GameBase.SetDeviceInfo", "SS", a, b); }
JNIEXPORT void JNICALL GAME(EnableMultiplayer)(E *e, C c, jboolean a) { log_call(e, "GameBase.EnableMultiplayer", "Z", a); }
JNIEXPORT void JNICALL GAME(EnableGamePortal)(E *e, C c, jboolean a) { log_call(e, "GameBase.EnableGamePortal", "Z", a); }
JNIEXPORT jstring JNICALL GAME(GetPlayerName)(E *e, C c)
{ log_call(e, "GameBase.GetPlayerName", ""); return (*e)->NewStringUTF(e, "Player"); }
JNIEXPORT void JNICALL GAME(SetPlatformName)(E *e, C c, jstring a) { log_call(e, "GameBase.SetPlatformName", "S", a); }
JNIEXPORT void JNICALL GAME(EnableExternalControllers)(E *e, C c, jboolean a) { log_call(e, "GameBase.EnableExternalControllers", "Z", a); }
JNIEXPORT void JNICALL GAME(SetStoreButtonTextOverride)(E *e, C c, jstring a) { log_call(e, "GameBase.SetStoreButtonTextOverride", "S", a); }
JNIEXPORT void JNICALL GAME(EnableInfoButton)(E *e, C c, jboolean a) { log_call(e, "GameBase.EnableInfoButton", "Z", a); }
JNIEXPORT void JNICALL GAME(SetNativeDeviceID)(E *e, C c, jstring a) { log_call(e, "GameBase.SetNativeDeviceID", "S", a); }
JNIEXPORT void JNICALL GAME(SetLowSpecGPU)(E *e, C c, jboolean a) { log_call(e, "GameBase.SetLowSpecGPU", "Z", a); }

/* GameRenderer */
JNIEXPORT void JNICALL RENDERER(NativeInit)(E *e, O o, jstring path, jint api_level, jstring device_id)
{ log_call(e, "GameRenderer.NativeInit", "SIS", path, api_level, device_id); }
JNIEXPORT void JNICALL RENDERER(NativeUpdate)(E *e, O o) { log_call(e, "GameRenderer.NativeUpdate", ""); }
JNIEXPORT void JNICALL RENDERER(NativeResize)(E *e, O o, jint w, jint h) { log_call(e, "GameRenderer.NativeResize", "II", w, h); }
JNIEXPORT void JNICALL RENDERER(NativeResume)(E *e, O o) { log_call(e, "GameRenderer.NativeResume", ""); }
JNIEXPORT void JNICALL RENDERER(NativeSuspend)(E *e, O o) { log_call(e, "GameRenderer.NativeSuspend", ""); }
JNIEXPORT void JNICALL RENDERER(NativeExit)(E *e, O o) { log_call(e, "GameRenderer.NativeExit", ""); }
JNIEXPORT void JNICALL RENDERER(NativePreDestroyContext)(E *e, C c) { log_call(e, "GameRenderer.NativePreDestroyContext", ""); }
JNIEXPORT jfloat JNICALL RENDERER(GetFrameTime)(E *e, C c) { log_call(e, "GameRenderer.GetFrameTime", ""); return 0; }
JNIEXPORT jstring JNICALL RENDERER(TestNative)(E *e, C c)
{ log_call(e, "GameRenderer.TestNative", ""); return (*e)->NewStringUTF(e, "engine stand-in"); }

/* InputHandler */
JNIEXPORT jboolean JNICALL INPUT(TouchEventDown)(E *e, C c, jint x, jint y, jint id)
{ log_call(e, "InputHandler.TouchEventDown", "III", x, y, id); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL INPUT(TouchEventUp)(E *e, C c, jint x, jint y, jint id)
{ log_call(e, "InputHandler.TouchEventUp", "III", x, y, id); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL INPUT(TouchEventMove)(E *e, C c, jint x, jint y, jint id)
{ log_call(e, "InputHandler.TouchEventMove", "III", x, y, id); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL INPUT(KeyDown)(E *e, C c, jint a) { log_call(e, "InputHandler.KeyDown", "I", a); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL INPUT(KeyUp)(E *e, C c, jint a) { log_call(e, "InputHandler.KeyUp", "I", a); return JNI_TRUE; }
JNIEXPORT void JNICALL INPUT(TextEditDone)(E *e, C c, jstring a) { log_call(e, "InputHandler.TextEditDone", "S", a); }
JNIEXPORT jboolean JNICALL INPUT(JoystickEventMove)(E *e, C c, jint joy, jfloat dx, jfloat dy)
{ log_call(e, "InputHandler.JoystickEventMove", "IFF", joy, dx, dy); return JNI_TRUE; }
JNIEXPORT void JNICALL INPUT(SetControllerConnected)(E *e, C c, jint a) { log_call(e, "InputHandler.SetControllerConnected", "I", a); }
JNIEXPORT void JNICALL INPUT(SetControllerDisconnected)(E *e, C c, jint a) { log_call(e, "InputHandler.SetControllerDisconnected", "I", a); }
JNIEXPORT void JNICALL INPUT(SetTrueMultiTouchMode)(E *e, C c, jboolean a) { log_call(e, "InputHandler.SetTrueMultiTouchMode", "Z", a); }
JNIEXPORT jboolean JNICALL INPUT(SetDeviceOrientation)(E *e, C c, jfloat yaw, jfloat pitch, jfloat roll)
{ log_call(e, "InputHandler.SetDeviceOrientation", "FFF", yaw, pitch, roll); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL INPUT(SetDeviceOrientation4)(E *e, C c, jfloat x, jfloat y, jfloat z, jfloat w)
{ log_call(e, "InputHandler.SetDeviceOrientation4", "FFFF", x, y, z, w); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL INPUT(SetDeviceOrientation9)(E *e, C c, jfloat m00, jfloat m01, jfloat m02,
        jfloat m10, jfloat m11, jfloat m12, jfloat m20, jfloat m21, jfloat m22)
{ log_call(e, "InputHandler.SetDeviceOrientation9", "FFFFFFFFF", m00, m01, m02, m10, m11, m12, m20, m21, m22); return JNI_TRUE; }
JNIEXPORT jboolean JNICALL INPUT(SetDeviceAcceleration)(E *e, C c, jfloat x, jfloat y, jfloat z)
{ log_call(e, "InputHandler.SetDeviceAcceleration", "FFF", x, y, z); return JNI_TRUE; }
JNIEXPORT void JNICALL INPUT(AsciiKeyPress)(E *e, C c, jint a) { log_call(e, "InputHandler.AsciiKeyPress", "I", a); }

/* OnlineStoreBase */
JNIEXPORT void JNICALL STORE(SetIAPAvailable)(E *e, C c, jstring store, jboolean available)
{ log_call(e, "OnlineStoreBase.SetIAPAvailable", "SZ", store, available); }
JNIEXPORT void JNICALL STORE(SetIAPProductAvailable)(E *e, C c, jstring id, jstring title, jstring description, jstring price, jstring currency)
{ log_call(e, "OnlineStoreBase.SetIAPProductAvailable", "SSSSS", id, title, description, price, currency); }
JNIEXPORT void JNICALL STORE(OnProductStatusChanged)(E *e, C c, jstring product, jstring transaction, jstring state, jboolean restore, jstring error)
{ log_call(e, "OnlineStoreBase.OnProductStatusChanged", "SSSZS", product, transaction, state, restore, error); }

/* SoundPlayerAudioTrack: the engine's mixer, here silent */
JNIEXPORT void JNICALL AUDIO(FetchAudioData)(E *e, C c, jshortArray buffer, jint length, jint channels, jint sample_rate)
{
    log_call(e, "SoundPlayerAudioTrack.FetchAudioData", "III", length, channels, sample_rate);
    jshort *samples = (*e)->GetShortArrayElements(e, buffer, NULL);
    memset(samples, 0, sizeof(jshort) * (size_t) length);
    (*e)->ReleaseShortArrayElements(e, buffer, samples, 0);
}
