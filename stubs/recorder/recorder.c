/*
 * Stand-in for the native recording library "recorder" (librecorder.so), which cannot be had here.
 * It is not the recording engine: it captures no screen, camera or sound and encodes no video.
 * It keeps what the Java side gives it and answers from that: the devices come from the text file
 * that RECORDER_DEVICES names (read again at every call), the camera gives its background or a
 * moving test pattern, and a recording is a text file stating what it was given.
 *
 * Devices file, one device a line, '#' starts a comment:
 *     kind=name[;default][;WxH WxH ...]     kind: camera, microphone or speaker
 */
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <wchar.h>

#define NAME_LENGTH 260
#define MAX_DEVICES 32
#define MAX_SIZES 16
#define MODE_SCREEN 1
#define MODE_CAM 2

typedef struct {
    char id[NAME_LENGTH];
    char name[NAME_LENGTH];
    char isDefault;
} RecorderDevice;

typedef struct {
    int vLeft, vTop, vWidth, vHeight, vQb, vBitRate, vFrameRate, vEncId;
    char *output;
    int recorderModel;
    RecorderDevice vDevice, aMic, aSpeaker, camera;
    wchar_t *model;
    unsigned char *background;
} RecorderSetting;

typedef struct {
    char *entrance, *mode, *background, *camera, *audio;
} WeLookStartModeMsg;

typedef struct {
    RecorderDevice device;
    int sizes[MAX_SIZES][2];
    int sizeCount;
} ListedDevice;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* recording */
static RecorderSetting rec;
static char recOutput[4096];
static int recInit, recRunning, recPaused, pauseCount;
static double recStart, recStop, pausedAt, pausedSeconds;
static unsigned char *videoFrame;
static FILE *recFile; /* open from start to stop, as an encoder keeps its output */

/* camera */
static int camInit, camOn, camWidth, camHeight, camFrameRate;
static char camName[NAME_LENGTH];
static double camStart;
static unsigned char *camBackground, *camFrame;
static int32_t *camPixels;
static size_t camPixelsSize;

static char logPath[4096];
static wchar_t appName[256];
static char sharePath[4096];

static double now(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static void copyName(char *to, const char *from)
{
    snprintf(to, NAME_LENGTH, "%s", from ? from : "");
}

static char *trim(char *s)
{
    while (*s == ' ' || *s == '\t') {
        s++;
    }
    size_t n = strlen(s);
    while (n > 0 && (s[n - 1] == ' ' || s[n - 1] == '\t' || s[n - 1] == '\n' || s[n - 1] == '\r')) {
        s[--n] = '\0';
    }
    return s;
}

/* Reads the devices of one kind from the devices file; returns how many. */
static int readDevices(const char *kind, ListedDevice *out)
{
    const char *path = getenv("RECORDER_DEVICES");
    FILE *file = path ? fopen(path, "r") : NULL;
    int count = 0;
    char line[1024];
    if (!file) {
        return 0;
    }
    while (count < MAX_DEVICES && fgets(line, sizeof(line), file)) {
        char *text = trim(line);
        char *eq = strchr(text, '=');
        if (*text == '#' || !eq) {
            continue;
        }
        *eq = '\0';
        if (strcmp(trim(text), kind) != 0) {
            continue;
        }
        ListedDevice *dev = &out[count];
        memset(dev, 0, sizeof(*dev));
        char *save = NULL;
        char *field = strtok_r(eq + 1, ";", &save);
        copyName(dev->device.name, field ? trim(field) : "");
        snprintf(dev->device.id, NAME_LENGTH, "%s:%d", kind, count);
        while ((field = strtok_r(NULL, ";", &save)) != NULL) {
            field = trim(field);
            if (strcmp(field, "default") == 0) {
                dev->device.isDefault = 1;
                continue;
            }
            char *save2 = NULL;
            for (char *size = strtok_r(field, " ", &save2); size && dev->sizeCount < MAX_SIZES;
                 size = strtok_r(NULL, " ", &save2)) {
                int w, h;
                if (sscanf(size, "%dx%d", &w, &h) == 2) {
                    dev->sizes[dev->sizeCount][0] = w;
                    dev->sizes[dev->sizeCount][1] = h;
                    dev->sizeCount++;
                }
            }
        }
        count++;
    }
    fclose(file);
    return count;
}

static int listDevices(const char *kind, RecorderDevice **devices)
{
    ListedDevice listed[MAX_DEVICES];
    int count = readDevices(kind, listed);
    *devices = NULL;
    if (count == 0) {
        return 0;
    }
    *devices = calloc(count, sizeof(RecorderDevice));
    for (int i = 0; i < count; i++) {
        (*devices)[i] = listed[i].device;
    }
    return count;
}

int RecorderGetCameras(RecorderDevice **devices) { return listDevices("camera", devices); }
int RecorderGetMics(RecorderDevice **devices) { return listDevices("microphone", devices); }
int RecorderGetSpeakers(RecorderDevice **devices) { return listDevices("speaker", devices); }
void RecorderFreeDeviceArray(void *ptr) { free(ptr); }

static int inspect(const char *kind)
{
    ListedDevice listed[MAX_DEVICES];
    return readDevices(kind, listed) > 0 ? 0 : 1;
}

int InspectCameraCapturer(void) { return inspect("camera"); }
int InspectMicrophoneCapturer(void) { return inspect("microphone"); }
int InspectSpeakerCapturer(void) { return inspect("speaker"); }
int InspectScreenCapturer(void) { return 0; }

int RecorderGetCameraOptions(const char *name, char **ref, int *num)
{
    ListedDevice listed[MAX_DEVICES];
    int count = readDevices("camera", listed);
    for (int i = 0; i < count; i++) {
        if (name && strcmp(listed[i].device.name, name) == 0) {
            ListedDevice *dev = &listed[i];
            size_t room = dev->sizeCount * 64 + 1;
            char *buf = calloc(1, room);
            size_t used = 0;
            for (int s = 0; s < dev->sizeCount; s++) {
                used += snprintf(buf + used, room - used, "min s=%dx%d fps=30 max s=%dx%d fps=30",
                                 dev->sizes[s][0], dev->sizes[s][1], dev->sizes[s][0], dev->sizes[s][1]) + 1;
            }
            *ref = buf;
            *num = dev->sizeCount;
            return 0;
        }
    }
    return 1;
}

void CleanupCharArray(void *ptr) { free(ptr); }

/* One RGBA camera frame: the background where one is set, else bars that move with the frame. */
static long long frameCount(void)
{
    return camOn ? (long long) ((now() - camStart) * camFrameRate) : 0;
}

static void renderCamera(void)
{
    size_t size = (size_t) camWidth * camHeight * 4;
    camFrame = realloc(camFrame, size);
    if (camBackground) {
        memcpy(camFrame, camBackground, size);
        return;
    }
    long long shift = frameCount() * 8;
    for (int y = 0; y < camHeight; y++) {
        for (int x = 0; x < camWidth; x++) {
            unsigned char *p = camFrame + ((size_t) y * camWidth + x) * 4;
            int band = (int) (((x + shift) / 64) % 6);
            p[0] = (band == 0 || band == 1 || band == 5) ? 230 : 40;
            p[1] = (band >= 1 && band <= 3) ? 230 : 40;
            p[2] = (band >= 3) ? 230 : 40;
            p[3] = 255;
        }
    }
}

int CameraInit(RecorderSetting *setting)
{
    if (!setting || setting->vWidth <= 0 || setting->vHeight <= 0) {
        return 1;
    }
    pthread_mutex_lock(&lock);
    camWidth = setting->vWidth;
    camHeight = setting->vHeight;
    camFrameRate = setting->vFrameRate > 0 ? setting->vFrameRate : 30;
    copyName(camName, setting->camera.name);
    free(camBackground);
    camBackground = NULL;
    if (setting->background) {
        size_t size = (size_t) camWidth * camHeight * 4;
        camBackground = malloc(size);
        memcpy(camBackground, setting->background, size);
    }
    camInit = 1;
    pthread_mutex_unlock(&lock);
    return 0;
}

int CameraStart(void)
{
    pthread_mutex_lock(&lock);
    int result = camInit ? 0 : 1;
    if (camInit) {
        camOn = 1;
        camStart = now();
    }
    pthread_mutex_unlock(&lock);
    return result;
}

int CameraStop(void)
{
    pthread_mutex_lock(&lock);
    camOn = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

int CameraSetBackground(const unsigned char *background, int transparent)
{
    (void) transparent;
    pthread_mutex_lock(&lock);
    free(camBackground);
    camBackground = NULL;
    if (background && camWidth > 0 && camHeight > 0) {
        size_t size = (size_t) camWidth * camHeight * 4;
        camBackground = malloc(size);
        memcpy(camBackground, background, size);
    }
    pthread_mutex_unlock(&lock);
    return 0;
}

long long CameraAcquireFrameCount(void)
{
    pthread_mutex_lock(&lock);
    long long count = frameCount();
    pthread_mutex_unlock(&lock);
    return count;
}

int CameraAcquireFrame(unsigned char **ptr, int *len)
{
    pthread_mutex_lock(&lock);
    if (!camOn) {
        pthread_mutex_unlock(&lock);
        return 1;
    }
    renderCamera();
    *ptr = camFrame;
    *len = camWidth * camHeight * 4;
    pthread_mutex_unlock(&lock);
    return 0;
}

int CameraAcquirePixels(int32_t **ptr, int width, int height)
{
    if (width <= 0 || height <= 0) {
        return 1;
    }
    pthread_mutex_lock(&lock);
    if (!camOn) {
        pthread_mutex_unlock(&lock);
        return 1;
    }
    renderCamera();
    size_t size = (size_t) width * height * sizeof(int32_t);
    if (size > camPixelsSize) {
        camPixels = realloc(camPixels, size);
        camPixelsSize = size;
    }
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            const unsigned char *p = camFrame + ((size_t) (y * camHeight / height) * camWidth + x * camWidth / width) * 4;
            camPixels[(size_t) y * width + x] = (int32_t) ((uint32_t) p[3] << 24 | p[0] << 16 | p[1] << 8 | p[2]);
        }
    }
    *ptr = camPixels;
    pthread_mutex_unlock(&lock);
    return 0;
}

int RecorderInit2(RecorderSetting *setting)
{
    if (!setting || setting->vWidth < 64 || setting->vHeight < 64 || !setting->output || !*setting->output) {
        return 1;
    }
    pthread_mutex_lock(&lock);
    rec = *setting;
    snprintf(recOutput, sizeof(recOutput), "%s", setting->output);
    rec.output = recOutput;
    rec.model = NULL;
    rec.background = NULL;
    recInit = 1;
    recRunning = recPaused = pauseCount = 0;
    pausedSeconds = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

int RecorderStart(void)
{
    pthread_mutex_lock(&lock);
    recFile = recInit ? fopen(recOutput, "w") : NULL;
    if (!recFile) {
        pthread_mutex_unlock(&lock);
        return 1;
    }
    fprintf(recFile, "recording\n");
    fflush(recFile);
    recRunning = 1;
    recStart = now();
    pthread_mutex_unlock(&lock);
    return 0;
}

int RecorderPause(void)
{
    pthread_mutex_lock(&lock);
    int result = recRunning && !recPaused ? 0 : 1;
    if (result == 0) {
        recPaused = 1;
        pauseCount++;
        pausedAt = now();
    }
    pthread_mutex_unlock(&lock);
    return result;
}

int RecorderResume(void)
{
    pthread_mutex_lock(&lock);
    int result = recRunning && recPaused ? 0 : 1;
    if (result == 0) {
        recPaused = 0;
        pausedSeconds += now() - pausedAt;
    }
    pthread_mutex_unlock(&lock);
    return result;
}

void RecorderStop(void)
{
    pthread_mutex_lock(&lock);
    if (recRunning) {
        recStop = now();
        if (recPaused) {
            pausedSeconds += recStop - pausedAt;
            recPaused = 0;
        }
        recRunning = 0;
        rewind(recFile);
        fprintf(recFile, "size=%dx%d\nframerate=%d\nbitrate=%d\nmode=%d\ncamera=%s\nmicrophone=%s\n"
                "speaker=%s\npauses=%d\nseconds=%.2f\n",
                rec.vWidth, rec.vHeight, rec.vFrameRate, rec.vBitRate, rec.recorderModel,
                rec.recorderModel == MODE_SCREEN ? "" : camName, rec.aMic.name, rec.aSpeaker.name,
                pauseCount, recStop - recStart - pausedSeconds);
        fflush(recFile);
        if (ftruncate(fileno(recFile), ftell(recFile)) != 0) {
            perror("[recorder stub] truncate");
        }
        fclose(recFile);
        recFile = NULL;
    }
    pthread_mutex_unlock(&lock);
}

void RecorderRelease(void)
{
    pthread_mutex_lock(&lock);
    recInit = recRunning = 0;
    pthread_mutex_unlock(&lock);
}

/* The last frame of the recording as BGRA: the scaled camera in the camera-only mode, else bars. */
int RecorderAcquireVideoFrame(unsigned char **ptr, int *len)
{
    pthread_mutex_lock(&lock);
    if (!recInit) {
        pthread_mutex_unlock(&lock);
        return 1;
    }
    int width = rec.vWidth, height = rec.vHeight;
    int useCamera = rec.recorderModel == MODE_CAM && camWidth > 0;
    if (useCamera) {
        renderCamera();
    }
    videoFrame = realloc(videoFrame, (size_t) width * height * 4);
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            unsigned char *p = videoFrame + ((size_t) y * width + x) * 4;
            if (useCamera) {
                const unsigned char *c = camFrame + ((size_t) (y * camHeight / height) * camWidth + x * camWidth / width) * 4;
                p[0] = c[2];
                p[1] = c[1];
                p[2] = c[0];
            } else {
                p[0] = (unsigned char) (x * 255 / width);
                p[1] = (unsigned char) (y * 255 / height);
                p[2] = 128;
            }
            p[3] = 255;
        }
    }
    *ptr = videoFrame;
    *len = width * height * 4;
    pthread_mutex_unlock(&lock);
    return 0;
}

void RecorderSetLogpath(const char *path) { snprintf(logPath, sizeof(logPath), "%s", path ? path : ""); }

void SetFriendlyAppName(const wchar_t *name) { swprintf(appName, 256, L"%ls", name ? name : L""); }

void GetTaskbarInfo(int *width, int *height, int *pos)
{
    /* this machine has no taskbar */
    *width = 0;
    *height = 0;
    *pos = 3;
}

const char *GetHuaweiSharePath(void)
{
    const char *path = getenv("RECORDER_SHARE_PATH");
    snprintf(sharePath, sizeof(sharePath), "%s", path ? path : "");
    return sharePath;
}

int ReportDataOnRecoderMode(WeLookStartModeMsg *msg)
{
    fprintf(stderr, "[recorder stub] report mode: entrance=%s mode=%s background=%s camera=%s audio=%s\n",
            msg->entrance, msg->mode, msg->background, msg->camera, msg->audio);
    return 0;
}

int ReportDataOnFilePathChecking(const char *filePath)
{
    fprintf(stderr, "[recorder stub] report file path checking: %s\n", filePath ? filePath : "");
    return 0;
}
