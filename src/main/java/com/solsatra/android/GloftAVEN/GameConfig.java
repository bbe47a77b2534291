/*
 * Holds the game's shared settings as public static fields that are not final, so each value is
 * only a starting default that any class in this package can read or overwrite while the game
 * runs. The fields fall into loose groups: screen size and offsets, on/off switches, negative
 * result and error codes, network timeouts and limits, and rendering and interface options.
 * Nothing here checks ranges, links related fields or saves changes, so the code that writes a
 * value must keep it consistent. The fields are neither synchronized nor volatile, so a write on
 * one thread has no visibility guarantee for a reader on another.
 */
package com.solsatra.android.GloftAVEN;

/**
 * Declares no methods and every member is a static field, so all access goes through the class
 * name rather than an instance.
 */
final class GameConfig {
    /**
     * The default size is landscape, with width 854 above height 480. Changing one dimension does
     * not adjust the other or the offsets in screenOffsetX and screenOffsetY.
     */
    public static int screenWidth = 854;
    public static int screenHeight = 480;
    public static boolean enableVibration = true;
    /**
     * The volume levels start at 0 while enableSound and enableMusic start true; the switches and
     * the levels are separate fields that nothing here keeps in step.
     */
    public static int soundVolume = 0;
    public static int musicVolume = 0;
    public static boolean enableSound = true;
    public static boolean enableMusic = true;
    public static boolean enableDebug = false;

    public static boolean enableCheats = false;
    public static boolean enableTouch = true;
    public static boolean enableKeyboard = true;
    public static boolean enableNetwork = false;
    public static boolean enableSms = false;
    public static boolean enableAds = true;
    public static boolean showFps = false;
    public static boolean showDebugInfo = false;
    public static boolean enableLogging = false;
    public static int textPadding = 16;
    public static boolean enableShadows = true;
    public static int graphicsQuality = 1;
    public static boolean enableFog = false;
    public static boolean enableBloom = true;
    public static boolean enableVsync = false;
    public static boolean enableAntialias = true;

    public static boolean enableFullscreen = false;
    public static int loadTimeout = 3000;
    public static boolean enablePause = false;
    public static boolean enableTutorial = false;
    public static boolean enableSaveGame = false;
    public static boolean enableCloudSave = false;
    public static boolean enableAchievements = false;
    public static int fontSize = 16;
    public static boolean enableRumble = false;
    public static int displayMode = 1;
    public static boolean enableAutoSave = false;
    /**
     * Several fields start at -1: defaultSlot, defaultSelection, unsetIndex, unsetPort, unsetCode,
     * unsetSlot and unsetHandle. That is the same number as resultNone, so comparing against -1
     * cannot tell them apart by value alone.
     */
    public static int defaultSlot = -1;
    public static boolean enableReplay = false;

    public static int frameLimit = 1000;
    public static int updateInterval = 1000;
    public static boolean enableTrace = true;
    /**
     * The result and error codes each take one value from -1 to -8 without repeats: resultNone -1,
     * resultPending -2, resultRetry -3, resultAbort -4, errorIo -5, errorTimeout -6,
     * errorCancelled -7 and errorUnknown -8. A new code needs -9 or lower to stay distinct, and
     * since these fields are not final, reassigning one at runtime could make two codes equal.
     */
    public static int errorTimeout = -6;
    public static int errorCancelled = -7;
    public static int errorIo = -5;
    public static int resultNone = -1;
    public static int resultPending = -2;
    public static int resultRetry = -3;
    public static int resultAbort = -4;
    public static int errorUnknown = -8;
    public static boolean enableHttps = true;
    public static boolean enableProxy = false;
    public static boolean enableCompression = false;
    /**
     * retryCount starts at 0 while retryLimit and RetryConfig.maxAttempts both start at 6. These
     * are three independent fields, and editing one leaves the others unchanged.
     */
    public static int retryCount = 0;
    public static boolean enableCache = false;
    public static boolean enableCrashReport = false;
    public static boolean enableStats = false;
    public static boolean enableUpdateCheck = false;

    public static int screenOffsetX = 0;
    public static int screenOffsetY = 0;
    public static boolean enableTouchpad = false;
    public static int maxPlayers = 2;
    public static boolean enableLeaderboard = false;
    /**
     * audioChannels and soundChannels are separate fields that both start at 8.
     */
    public static int audioChannels = 8;
    public static int soundChannels = 8;
    public static boolean enableOverlay = true;
    public static boolean enableHaptics = true;
    public static boolean enableRotation = false;
    public static int maxEntries = 50;
    public static boolean enableReconnect = true;
    public static boolean enableCrypto = false;
    public static int packetSize = 32;
    public static int maxLines = 10;
    public static boolean enableDiagnostics = false;
    public static boolean enableProfiling = true;
    public static int retryLimit = 6;
    public static boolean enableRetry = true;
    public static boolean enableHeartbeat = false;
    public static boolean enableAudio = true;
    public static boolean enableVideo = false;
    public static boolean enableMultiplayer = false;
    public static boolean enableGamepad = false;
    public static boolean enableAccelerometer = true;
    public static boolean enableCompass = false;
    public static boolean enableGps = true;
    public static boolean enableCamera = true;
    public static boolean enableMicrophone = false;
    public static boolean enableBluetooth = false;
    public static int menuIndex = 0;
    public static boolean enableAnimations = true;
    public static boolean enableParticles = true;
    public static boolean enableSplash = false;
    public static boolean enableIntro = false;
    public static boolean enableCredits = false;
    public static boolean enableMovies = false;
    public static boolean enableLanguageSwitch = false;
    public static int colorDepth = 7;
    public static int textureSize = 256;
    public static boolean enableMipmaps = false;
    public static boolean enableCompressedTextures = false;
    public static boolean enablePreload = false;

    public static boolean enableVerify = true;
    public static boolean enableEncryption = false;
    public static boolean enableLegacyMode = false;
    public static boolean enableDirectMode = false;
    public static boolean enableFastPath = false;
    public static boolean enableStrictMode = false;
    public static boolean enableWatchdog = false;
    public static int defaultSelection = -1;
    public static boolean enableNotifications = false;
    public static boolean enableBackground = false;
    public static boolean enableSync = false;
    public static int maxDialogs = 5;
    public static boolean enableWarnings = false;
    public static boolean enableTimeout = true;
    public static boolean enableDownloadResume = false;
    public static boolean enableDownloadVerify = false;
    public static boolean enableRetryDownload = true;
    public static int connectionsPerHost = 6;
    public static boolean enableProxyAuth = false;
    public static boolean enableCookies = false;
    public static boolean enableRedirect = false;
    public static boolean enableGzip = false;
    public static boolean enableChunked = false;
    public static boolean enableKeepAlive = false;
    public static boolean enablePipelining = false;
    public static boolean enableTls = false;
    public static boolean enableDns = true;
    public static boolean enableIpv6 = false;
    /**
     * Many sizes share the value 16: textPadding, fontSize, hashSize, maxPalettes, textLength and
     * menuSpacing. Each is its own field, so changing one leaves the rest at 16.
     */
    public static int hashSize = 16;
    public static boolean enableSmsConfirm = true;
    public static int maxPalettes = 16;
    public static int retryDelay = 3;
    public static int tempBufferSize = 36000;
    public static int unsetIndex = -1;
    /**
     * cacheSize, bufferSize and textureSize all start at 256 as independent fields; bufferCapacity
     * further down is a separate 400.
     */
    public static int cacheSize = 256;
    public static int bufferSize = 256;
    public static int shiftCount = 8;
    public static boolean useModuleMappings = false;
    public static boolean enableScreenshot = false;
    public static boolean enableFlash = false;
    public static boolean useBSpriteFlags = true;

    public static boolean enableBrowser = false;
    public static boolean useCreateRGB = true;
    public static boolean enableSilent = false;
    public static boolean enableKioskMode = false;
    public static boolean enableLog = true;
    public static boolean enableSafeMode = true;
    public static boolean enableAutoStart = true;
    public static boolean usePrecomputedFrameRect = true;
    public static boolean enableDemo = false;
    public static boolean enableTrial = false;
    public static boolean enableBeta = false;
    public static boolean enableDevMenu = false;
    public static boolean enableHidden = false;
    public static boolean enableLegacyInput = false;
    public static boolean enableMouse = false;
    public static boolean enableKeyboardShortcut = false;
    public static boolean enableReadOnly = false;
    public static int currentLevel = 1;
    public static boolean enableBonus = false;
    public static boolean enableUnlockAll = false;
    public static boolean enableCheatMenu = false;
    public static boolean enableGodMode = false;
    public static boolean enableInfinite = false;
    public static boolean enableSlowMotion = false;
    public static boolean enableFastForward = false;
    public static boolean enableRewind = false;
    public static boolean enableSkip = false;
    public static boolean enableHints = true;
    public static boolean enableSubtitles = false;
    public static boolean useManualCacheRGBArrays = true;
    public static boolean enableSoundLoop = true;
    public static boolean enableWidescreen = false;
    public static boolean enableBorderless = false;
    public static boolean enableCaptions = false;
    public static boolean enableHighContrast = false;
    public static boolean enableLargeText = true;
    public static int menuSpacing = 16;
    public static boolean enableColorblind = false;
    public static boolean enableReduceMotion = false;
    public static boolean enableMonoAudio = false;
    public static boolean enableSurround = false;
    public static boolean usePixelFormat4444 = true;
    public static boolean enableHeadphones = false;
    public static boolean enableSpeaker = false;
    public static boolean usePixelFormat8888 = true;
    public static boolean usePixelFormat0888 = true;
    public static boolean enableStatusIcon = true;
    public static boolean usePixelFormat1555 = true;
    public static boolean usePixelFormat0565 = true;
    public static boolean enableNetworkIcon = false;
    public static boolean enableSignal = true;
    public static boolean enableWifiScan = true;
    public static boolean enableCellular = true;
    public static boolean useEncodeFormatI64RLE = true;
    public static boolean useEncodeFormatA256I256RLE = true;
    public static boolean useEncodeFormatI256RLE = true;
    public static boolean useEncodeFormatI16 = true;
    public static boolean enableDebugOverlay = false;
    public static boolean enableTestServer = false;
    public static boolean enableSandbox = false;
    public static boolean enableMockData = false;
    public static boolean enableOfflineMode = true;
    public static boolean enableLogUpload = false;
    public static boolean enableTelemetry = false;
    public static boolean useEncodeFormatA256I256 = true;
    public static boolean enableTracking = false;
    public static boolean enableCrashLog = false;
    public static boolean enableFeedback = true;
    public static boolean useModuleWHShort = true;
    public static boolean enableShare = false;
    public static boolean allowShortIndexForFModules = true;
    public static boolean enableGift = false;
    public static boolean enablePurchase = false;
    public static boolean enableSubscription = false;
    public static boolean enableTrialMode = true;
    public static boolean enableRegistration = false;
    public static boolean enableLogin = false;
    public static boolean useModuleXYShort = true;
    public static boolean enableSocialLink = false;
    public static boolean enableFriends = true;
    public static boolean enableChat = false;
    public static boolean useEncodeFormatI256 = true;
    public static boolean enableMail = false;
    public static boolean enableMessages = true;
    public static boolean allowShortIndexForAFrames = true;
    public static boolean enableEmail = false;
    public static boolean enableSmsOptIn = false;
    public static boolean enableMarketing = false;
    public static boolean enableNewsletter = false;
    public static boolean useOperationRect = true;
    public static boolean enableAgeGate = false;
    public static boolean enableParentalLock = false;
    public static boolean enableRegionLock = false;
    public static boolean useTextEscapes = true;
    public static boolean enableCountryPicker = false;
    public static boolean enableOperatorBilling = false;
    public static boolean enableAutoDetect = true;
    public static int textLength = 16;
    public static boolean useModuleShapes = true;
    public static boolean enableRetryOnFail = false;
    public static boolean enablePrefetch = false;
    public static boolean enableZip = false;
    public static boolean enableAesKey = false;
    public static boolean enableCaching = false;
    public static boolean enableOfflineQueue = false;
    public static boolean enableBatch = false;
    public static boolean enableThrottle = false;
    public static boolean enableBackoff = false;
    public static boolean enableJitter = false;
    public static boolean enableCircuitBreaker = false;
    public static boolean enableFailover = false;
    public static boolean enableMirror = false;
    public static boolean enableDefaultServer = true;
    public static boolean enableIpWhitelist = false;
    public static boolean enableRateLimit = false;
    public static boolean enableQuota = false;
    public static boolean enableAuthToken = false;
    public static boolean enableRefreshToken = false;
    public static boolean enableSession = false;
    public static boolean enableCookieStore = false;
    public static boolean enableCsrf = false;
    public static boolean enableSignature = false;
    public static boolean enableHmac = false;
    public static boolean enableStrictSsl = true;
    public static boolean enablePinning = false;
    public static boolean enableCertCheck = false;
    public static boolean enableHostVerify = false;
    public static boolean enableDebugTls = false;
    public static int timeoutShortMs = 800;
    public static boolean useCachePools = true;
    public static boolean useBlendStamps = true;
    public static boolean useEncodeFormatI2 = true;
    public static boolean enableSystemProxy = false;
    public static boolean useAFrameOffsetShort = true;
    public static boolean enableBandwidthCap = false;
    public static boolean enableCompressUpload = false;
    public static boolean enableRangeRequests = true;
    public static boolean enableHeaderCheck = true;
    public static boolean enableRedact = false;
    public static boolean enableLogRedact = false;
    public static boolean usePaletteIndexCache = true;
    public static boolean enableTraceNet = false;
    public static boolean enableDumpHeaders = false;
    public static boolean enableDumpBody = false;
    public static boolean enableShowProgress = true;
    public static boolean enableShowErrors = true;
    public static boolean enableRecordReplay = false;
    public static boolean enableMockServer = false;
    public static boolean enableLocalServer = false;
    public static boolean enablePortForward = false;
    public static boolean enableUpnp = false;
    public static boolean enableSsdp = false;
    public static int maxSessions = 1;
    public static boolean enableMultiAccount = false;
    public static boolean enableGuestLogin = false;
    public static int connectTimeoutMs = 30000;
    public static boolean enableFallbackDns = false;
    public static boolean enableDnsCache = false;
    public static boolean enableHosts = false;
    public static boolean enableIpFallback = false;
    public static boolean enableHappyEyeballs = true;
    public static boolean enableSocks = false;
    public static boolean enableHttp2 = false;
    public static boolean enableQuic = false;
    public static boolean enableWebSocket = false;
    public static boolean enableSse = false;
    public static boolean enableLongPoll = false;
    public static boolean enablePolling = false;
    public static boolean enableCallback = false;
    public static boolean enableWebhook = false;
    public static int readTimeoutMs = 7000;
    /**
     * Stored as a charset name string rather than a Charset object, so it is resolved by name
     * wherever it is used.
     */
    public static String charset = "UTF-8";
    public static boolean enableGzipResponse = false;
    /**
     * threadPoolSize 15, maxBodyBytes 90000 and maxRedirects 10 are starting values only; no bound
     * or minimum is applied here, so zero or negative values would be accepted.
     */
    public static int threadPoolSize = 15;
    public static boolean enableSlowLog = false;
    public static boolean enableFastLog = true;
    public static int maxBodyBytes = 90000;
    public static boolean enableDumpState = false;
    public static int writeTimeoutMs = 7000;
    public static int maxRedirects = 10;
    /**
     * A bare file name with no directory part, so where it resolves depends on the code that opens
     * it.
     */
    public static String configFileName = "server.cfg";
    public static boolean enableConfigReload = true;
    public static boolean enableConfigCache = false;
    public static int unsetPort = -1;
    public static int unsetCode = -1;
    public static int unsetSlot = -1;
    public static int unsetHandle = -1;
    /**
     * stateCount is 1 and initialState is 0; they are set independently, so raising one does not
     * change the other.
     */
    public static int initialState = 0;
    public static int stateCount = 1;
    public static int pixelFormat = 4;
    public static int bufferCapacity = 400;
    public static boolean enableMarquee = false;
    public static boolean enableScroll = false;
    public static boolean enableZoom = false;
    public static boolean enableRotationLock = false;
    public static boolean enableSnap = true;
    public static boolean enableGrid = true;
    public static boolean enableRuler = true;
    public static boolean enableGuides = true;
    public static boolean enableSelectionHint = true;
    public static boolean enableTooltips = true;
    public static boolean enableContextMenu = false;
    public static boolean enableDragDrop = true;
    public static boolean enableResize = true;
    public static boolean enableMinimize = false;
    public static boolean enableMaximize = false;
    public static boolean useEffectColorFilter = true;
    public static boolean enableTitleBar = true;
    public static boolean useEffectAlpha = true;
    public static boolean useEffectScale = true;
    public static boolean useEffectColor = true;
    public static boolean enableDebugDraw = false;
    public static boolean enableWireframe = false;
    public static boolean enableNormals = false;
    public static boolean enableLighting = false;
    public static boolean enableTextures = false;
    public static boolean enableSkybox = false;
    /**
     * maxEffects 500, maxCombo 5, samplesCount 4, mipLevels 2 and animationSpeed 100 are plain
     * starting values that nothing here clamps.
     */
    public static int maxEffects = 500;
    public static int maxCombo = 5;
    public static int colorMask = 65280;
    public static int colorOffset = 0;
    public static boolean enableDithering = false;
    public static boolean enableSmoothing = false;
    public static int samplesCount = 4;
    public static int mipLevels = 2;
    public static boolean enableAlphaBlend = false;
    public static boolean enableDepthTest = false;
    public static boolean enableCulling = true;
    public static int animationSpeed = 100;
    public static boolean enableStencil = false;
    public static boolean enableScissor = true;
    public static boolean enableBlur = false;
    public static boolean enableGlow = false;
    public static boolean enableOutline = true;
    public static boolean enableShadowCast = true;
    public static boolean enableShadowReceive = true;
    public static boolean enableAmbient = true;
    public static boolean enableSpecular = true;
    public static int pollIntervalMs = 30000;
    public static boolean enableSpinner = false;
    public static boolean enableProgressBar = true;
    public static boolean enableBadge = false;
    /**
     * Sprite options: the short[] character map with font metrics in frame 0, flips and turns of
     * frames mapped onto their modules, frame-module offsets as shorts when a sprite asks for them,
     * per-frame-module palettes, frame rectangles, hyper frames, frame index bits 8-9 in the aframe
     * flags, and the I127RLE and I4 pixel encodings. With useAltSpaceChar the '|' marker would be
     * skipped when drawn but still measured, so it stays off.
     */
    public static boolean useNewTextRendering = true;
    public static boolean useTransMappings = true;
    public static boolean allowFrameFlip = true;
    public static boolean allowFrameRotation = true;
    public static boolean useFModuleOffsetShort = true;
    public static boolean useFModulePalette = true;
    public static boolean enableFrameRects = true;
    public static boolean useHyperFrames = true;
    public static boolean useAFrameIndexHighBits = true;
    public static boolean useAltSpaceChar = false;
    public static boolean useEncodeFormatI127RLE = true;
    public static boolean useEncodeFormatI4 = true;
    public static boolean textWrapFlag = false;
    /**
     * Sprite.computeLineBreaks keeps the line count and an end and a width per line in one short[] of
     * this size, without a bounds check: room for 127 lines.
     */
    public static int lineBreakBufferSize = 256;
    public static int moduleMappingCount = 1;
    /**
     * Sprite's starting view size, the same landscape 854 x 480 as screenWidth and screenHeight.
     */
    public static int defaultViewWidth = 854;
    public static int defaultViewHeight = 480;
}
