/*
 * Native side of co.galtalin.iperf.IperfAndroidJNI (library "iperf-android") over libiperf
 * (iperf3 3.12). One test runs at a time. Interval reports are read from iperf's text log by a
 * second thread and handed to notifyListenersTestProgress in Mbps; the result is the final
 * "receiver" line. A cancel shuts the test's control socket down, so the run fails with -1.
 */
#include <jni.h>
#include <pthread.h>
#include <signal.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#include <iperf_api.h>

#define REPORT_INTERVAL_SECONDS 0.2
#define CONNECT_TIMEOUT_MS 5000

static JavaVM *vm;
static pthread_mutex_t test_mutex = PTHREAD_MUTEX_INITIALIZER;

struct log_reader {
    jobject owner;
    char path[4096];
    volatile int done;
    double result;
};

/* Mbps of a log line holding "<value> [KMGT]bits/sec", or -1 when it holds none. */
static double line_mbps(const char *line) {
    const char *unit = strstr(line, "bits/sec");
    const char *p;
    double scale = 1e-6;
    if (unit == NULL || unit == line) {
        return -1;
    }
    p = unit - 1;
    switch (*p) {
        case 'K': scale = 1e-3; p--; break;
        case 'M': scale = 1; p--; break;
        case 'G': scale = 1e3; p--; break;
        case 'T': scale = 1e6; p--; break;
    }
    while (p > line && *p == ' ') {
        p--;
    }
    while (p > line && (p[-1] == '.' || (p[-1] >= '0' && p[-1] <= '9'))) {
        p--;
    }
    return strtod(p, NULL) * scale;
}

static void handle_line(JNIEnv *env, jmethodID progress, struct log_reader *reader, const char *line) {
    double mbps;
    if (line[0] != '[' || (mbps = line_mbps(line)) < 0) {
        return;
    }
    if (strstr(line, "receiver") != NULL) {
        reader->result = mbps;
    } else if (strstr(line, "sender") == NULL) {
        (*env)->CallVoidMethod(env, reader->owner, progress, mbps);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
        }
    }
}

static void *read_log(void *arg) {
    struct log_reader *reader = arg;
    JNIEnv *env;
    jmethodID progress;
    FILE *log = NULL;
    char line[1024];
    size_t len = 0;
    int last_pass = 0;

    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) {
        return NULL;
    }
    progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, reader->owner),
                                   "notifyListenersTestProgress", "(D)V");
    while (!last_pass) {
        last_pass = reader->done;
        if (log == NULL) {
            log = fopen(reader->path, "r");
        }
        while (log != NULL && fgets(line + len, sizeof(line) - len, log) != NULL) {
            len = strlen(line);
            if (line[len - 1] == '\n' || len == sizeof(line) - 1) {
                handle_line(env, progress, reader, line);
                len = 0;
            }
        }
        if (log != NULL) {
            clearerr(log);
        }
        if (!last_pass) {
            usleep(20000);
        }
    }
    if (len > 0) {
        handle_line(env, progress, reader, line);
    }
    if (log != NULL) {
        fclose(log);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void set_test_ptr(JNIEnv *env, jobject obj, struct iperf_test *test) {
    jmethodID setter = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), "setIperfTestPtr", "(J)V");
    (*env)->CallVoidMethod(env, obj, setter, (jlong) (intptr_t) test);
}

JNIEXPORT void JNICALL Java_co_galtalin_iperf_IperfAndroidJNI_nativeInit(JNIEnv *env, jobject obj) {
    (*env)->GetJavaVM(env, &vm);
    /* a closed peer must fail the test, not end the process */
    signal(SIGPIPE, SIG_IGN);
}

JNIEXPORT jdouble JNICALL Java_co_galtalin_iperf_IperfAndroidJNI_nativeRunTest(
        JNIEnv *env, jobject obj, jstring temp_template, jstring host, jint port, jint duration,
        jboolean upload) {
    const char *template_chars = (*env)->GetStringUTFChars(env, temp_template, NULL);
    const char *host_chars = (*env)->GetStringUTFChars(env, host, NULL);
    struct log_reader reader;
    struct iperf_test *test;
    pthread_t reader_thread;
    int status;

    memset(&reader, 0, sizeof(reader));
    reader.owner = obj;
    reader.result = -1;
    snprintf(reader.path, sizeof(reader.path), "%s.log", template_chars);
    unlink(reader.path);

    test = iperf_new_test();
    if (test == NULL) {
        (*env)->ReleaseStringUTFChars(env, temp_template, template_chars);
        (*env)->ReleaseStringUTFChars(env, host, host_chars);
        return -1;
    }
    iperf_defaults(test);
    iperf_set_test_role(test, 'c');
    iperf_set_test_server_hostname(test, host_chars);
    iperf_set_test_server_port(test, port);
    iperf_set_test_duration(test, duration);
    iperf_set_test_reverse(test, !upload);
    iperf_set_test_template(test, template_chars);
    iperf_set_test_connect_timeout(test, CONNECT_TIMEOUT_MS);
    iperf_set_test_reporter_interval(test, REPORT_INTERVAL_SECONDS);
    iperf_set_test_stats_interval(test, REPORT_INTERVAL_SECONDS);
    iperf_set_test_logfile(test, reader.path);
    iperf_open_logfile(test);
    if (iperf_get_test_outfile(test) != NULL) {
        setvbuf(iperf_get_test_outfile(test), NULL, _IOLBF, 0);
    }

    pthread_mutex_lock(&test_mutex);
    set_test_ptr(env, obj, test);
    pthread_mutex_unlock(&test_mutex);

    pthread_create(&reader_thread, NULL, read_log, &reader);
    status = iperf_run_client(test);
    if (status < 0) {
        fprintf(stderr, "iperf-android: %s\n", iperf_strerror(i_errno));
    }
    if (iperf_get_test_outfile(test) != NULL) {
        fflush(iperf_get_test_outfile(test));
    }
    reader.done = 1;
    pthread_join(reader_thread, NULL);

    pthread_mutex_lock(&test_mutex);
    set_test_ptr(env, obj, NULL);
    pthread_mutex_unlock(&test_mutex);

    iperf_free_test(test);
    unlink(reader.path);
    (*env)->ReleaseStringUTFChars(env, temp_template, template_chars);
    (*env)->ReleaseStringUTFChars(env, host, host_chars);
    return status < 0 ? -1 : reader.result;
}

JNIEXPORT void JNICALL Java_co_galtalin_iperf_IperfAndroidJNI_cancelCurrentTest(JNIEnv *env, jobject obj) {
    jmethodID getter = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), "getIperfTestPtr", "()J");
    struct iperf_test *test;
    int control_socket;

    pthread_mutex_lock(&test_mutex);
    test = (struct iperf_test *) (intptr_t) (*env)->CallLongMethod(env, obj, getter);
    if (test != NULL && (control_socket = iperf_get_control_socket(test)) >= 0) {
        shutdown(control_socket, SHUT_RDWR);
    }
    pthread_mutex_unlock(&test_mutex);
}
