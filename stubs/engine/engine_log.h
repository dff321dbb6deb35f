/*
 * Shared by the engine's stand-ins (NativeLib.c, Demo_project.c): the game engine's native
 * code is not here, so each JNI function only appends one line naming its call to the file that
 * ENGINE_LOG names (stderr when unset): "Class.Method arg arg ...".
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static pthread_mutex_t engine_log_lock = PTHREAD_MUTEX_INITIALIZER;

/* types holds one letter an argument: S string, Z boolean, I int, J long, F float */
static void log_call(JNIEnv *env, const char *name, const char *types, ...)
{
    const char *path = getenv("ENGINE_LOG");
    va_list args;
    pthread_mutex_lock(&engine_log_lock);
    FILE *out = path ? fopen(path, "a") : stderr;
    if (out) {
        fputs(name, out);
        va_start(args, types);
        for (const char *type = types; *type; type++) {
            switch (*type) {
            case 'S': {
                jstring string = va_arg(args, jstring);
                if (string == NULL) {
                    fputs(" null", out);
                } else {
                    const char *chars = (*env)->GetStringUTFChars(env, string, NULL);
                    fprintf(out, " %s", chars);
                    (*env)->ReleaseStringUTFChars(env, string, chars);
                }
                break;
            }
            case 'Z': fputs(va_arg(args, int) ? " true" : " false", out); break;
            case 'I': fprintf(out, " %d", va_arg(args, int)); break;
            case 'J': fprintf(out, " %lld", (long long) va_arg(args, jlong)); break;
            case 'F': fprintf(out, " %g", va_arg(args, double)); break;
            }
        }
        va_end(args);
        fputc('\n', out);
        if (out != stderr)
            fclose(out);
    }
    pthread_mutex_unlock(&engine_log_lock);
}
