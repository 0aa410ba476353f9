/*
 * Manages one encrypted WebSocket connection used for request and response API calls. connect
 * tries the configured URLs in order on a single-thread executor, holding a one-permit semaphore
 * from the start of an attempt until the listener reports success or failConnect runs. request
 * stores the callback by transaction id, scrubs parameters and payload against the
 * invalid-character and keyword lists, and passes the JSON to send, which connects before
 * sending. Incoming messages are dispatched as server pushes or matched back to their callback by
 * transaction id, while disconnects and errors fail every pending request. The check lists are
 * filled from a bundled resource on a background thread and can be replaced by launching info.
 */
package com.pridalio.android.gamebase.websocket;

import android.content.Context;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.crypto.EncryptHelperKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.common.ContextTaskRunner;
import com.pridalio.android.gamebase.common.StringUtil;
import com.pridalio.android.gamebase.language.GamebaseStringSourceType;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.resource.StringSourceProvider;
import com.pridalio.android.gamebase.socket.ConnectCallback;
import com.pridalio.android.gamebase.socket.CryptoCipher;
import com.pridalio.android.gamebase.util.EncryptUtilKt;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient {

    /**
     * Used for the network check, resource loading and report dispatch.
     */
    private final Context context;

    /**
     * Tried in list order; urlIndex points into this list.
     */
    private final List<String> urls;
    private final CryptoCipher socket;

    /**
     * Registered on the socket in the constructor; disconnect also calls it directly to force a
     * disconnect event.
     */
    private final CryptoCipher.Listener eventListener;

    /**
     * Single thread, so connect attempts and sends are queued and run one at a time in submission
     * order.
     */
    private final ExecutorService executor;

    /**
     * Maps transaction id to callback; whichever of a matching response, a failure sweep or a JSON
     * error in request comes first removes the entry.
     */
    private final Map<String, ResponseCallback> pendingRequests;

    private final Semaphore connectSemaphore;  // 최초 연결 공유 자원 제어를 위한 세마포어

    private final Object lock;  // 연결 및 재연결 공유 자원 제어를 위한 객체

    // 연결하고자 하는 URL 리스트의 현재 인덱스 값
    // [0, urls.size()) 사이일때 연결을 시도하는 중, urls.size()일때 연결에 실패한 상태
    private int urlIndex;

    // "true"일 경우 최초 연결이 아닌 재연결 상태로 설정됨
    private boolean reconnecting;

    // 연결 요청에 대한 콜백 처리를 위한 객체
    // 값이 유지되다가 최초 연결 요청이 완료된 후에는 null로 초기화됨
    private ConnectCallback connectCallback;

    /**
     * Receives reconnect success and failure; may be null and every use checks for that.
     */
    private ConnectionListener connectionListener;

    /**
     * Copy-on-write lists let sanitizeParameters iterate while applyLaunchingInfo or loadCheckList
     * change the contents.
     */
    private final List<String> invalidCharacters = new CopyOnWriteArrayList<>();
    private final List<String> checkingKeywords = new CopyOnWriteArrayList<>();

    /**
     * Set true by the background loader once the check-list load ends, whether it succeeded or
     * failed.
     */
    private volatile boolean initialized = false;

    /**
     * Instances come only from Builder. Until the asynchronous check-list load finishes the lists
     * may be empty, and then sanitizeParameters nulls no value.
     */
    private WebSocketClient(Context context, List<String> urls, CryptoCipher socket) {
        this.eventListener = new SocketListener();
        this.executor = Executors.newSingleThreadExecutor();
        this.pendingRequests = new ConcurrentHashMap<>();
        this.connectSemaphore = new Semaphore(1);
        this.lock = new Object();

        this.urlIndex = 0;
        this.reconnecting = false;

        this.context = context;
        this.urls = urls;
        this.socket = socket;
        this.socket.setListener(eventListener);

        loadCheckList(context);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Reads under lock so the check does not interleave with connect, close or send on the socket.
     */
    public boolean isConnected() {
        if (socket == null) {
            return false;
        }

        synchronized (lock) {
            return socket.isConnected();
        }
    }

    public CryptoCipher getSocket() {
        return socket;
    }

    // urls에 포함된 url들을 곧바로 연결해보고 연결 결과에 따라 callback을 응답한다.
    public void connect(ConnectCallback callback) {
        Logger.d("WebSocketClient", "connect()");

        executor.execute(() -> {
            try {
                // The permit is released in one of the early-return branches below, or later when
                // onConnected or failConnect consumes connectCallback.
                connectSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Every call restarts from the first URL and counts as a first connection, not a
            // reconnect; holding the permit keeps this from cutting into an attempt's failover.
            urlIndex = 0;
            reconnecting = false;

            // 연결되어 있으면 콜백을 반환하고 함수를 종료
            if (isConnected()) {
                Logger.d("WebSocketClient", "[" + socket.getId() + "] The socket is already connected.");
                if (callback != null) {
                    callback.onResult(socket, null);
                }
                connectSemaphore.release();
                return;
            }

            // 네트워크가 연결되지 않은 상태라면 webSocket 연결 실패를 내려주고 함수를 종료
            if (!isNetworkConnected(context)) {
                Logger.d("WebSocketClient", "[" + socket.getId() + "] The network is not connected.");
                if (callback != null) {
                    callback.onResult(socket, GamebaseError.newError("com.pridalio.android.gamebase.websocket.WebSocketClient",
                            110));
                }
                connectSemaphore.release();
                return;
            }

            // 현재 연결하고자 하는 urlIndex의 유효성 검증
            if (isUrlIndexInvalid(urlIndex)) {
                // 유효하지 않으면 실패를 반환하고 함수를 종료
                String message = "[" + socket.getId() + "] The url index is invalid. (" + urlIndex + ")";
                Logger.w("WebSocketClient", message);
                if (callback != null) {
                    callback.onResult(socket, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.websocket.WebSocketClient",
                            9999, message));
                }
                connectSemaphore.release();
                return;
            }

            // 이전에 설정된 urlIndex에 해당하는 URL로 연결 시도
            Logger.d("WebSocketClient", "connect(" + urlIndex + ")");
            // connectCallback is stored under the same lock that onConnected and failConnect take,
            // so a result cannot be delivered before the callback is visible.
            synchronized (lock) {
                connectCallback = callback;
                socket.connect(urls.get(urlIndex), 5000L);
            }
        });
    }

    /**
     * Valid range is [0, urls.size()); with three URLs, indices 0 to 2 pass and 3 fails.
     */
    private boolean isUrlIndexInvalid(int urlIndex) {
        return urlIndex < 0 || urlIndex >= urls.size();
    }

    /**
     * Closes the socket; if a callback was given, a new thread polls isConnected every 100 ms for
     * at most 2000 ms, that is 20 polls.
     */
    public void disconnect(GamebaseCallback callback) {
        Logger.d("WebSocketClient", "disconnect()");
        if (socket != null) {
            synchronized (lock) {
                socket.close();
            }
        }

        if (callback == null)
            return;

        new Thread(() -> {
            for (int timeoutMs = 2 * 1000; timeoutMs > 0 && isConnected(); timeoutMs -= 100 /* ms */)
            {
                try {
                    Thread.sleep(100L/* ms */);
                } catch (InterruptedException e) {
                }
            }

            // If still connected after the wait, the listener gets a code 999 disconnect so
            // pending requests fail, and the callback gets that error; otherwise it gets null.
            if (isConnected()) {
                final int code = 999;
                final String reason = "Can't close invalid websocket!";
                eventListener.onDisconnected(socket, code, reason);
                callback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.websocket.WebSocketClient", code, reason));
            } else {
                callback.onCallback(null);
            }
        }).start();
    }

    boolean isNetworkConnected(final Context context) {
        return NetworkManager.isConnected(context);
    }

    // 파라미터를 검사하여 설정된 문자열과 예외 처리 문자열을 포함하고 있으면 null을 할당하고 아니면 그대로 재할당한다.
    Map<String, Object> sanitizeParameters(final String apiId, final Map<String, Object> parameters) {
        // Always builds a new map, so the argument is not modified; null or empty input yields an
        // empty map.
        Map<String, Object> sanitizedParameters = new HashMap<>();
        if (parameters == null || parameters.isEmpty()) {
            return sanitizedParameters;
        }

        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            // A string value is nulled only when it contains some invalid character and its key
            // contains some checking keyword; e.g. with keyword "token" and character "%", key
            // "accessToken" with value "a%b" becomes null while key "name" with the same value is
            // kept.
            if (value instanceof String) {
                loop:
                for (String keyword : checkingKeywords) {
                    for (String invalidChar : invalidCharacters) {
                        String paramValue = (String) value;
                        if (paramValue.contains(invalidChar)) {
                            // Pattern.quote makes the keyword match literally, and
                            // CASE_INSENSITIVE lets "Token" and "TOKEN" match too.
                            Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
                            Matcher matcher = pattern.matcher(key);
                            if (matcher.find()) {
                                value = null;
                                String message = "The parameter '" + key + "' has a invalid character '" + invalidChar + "'";
                                // Each nulled value is logged and reported as error code 33 under
                                // the API id.
                                Logger.e("WebSocketClient", "Exception when checking request parameters : " + message);
                                ContextTaskRunner.run(context, () -> {
                                    GamebaseInternalReportKt.sendReport("WebSocket.request(" + apiId + ")",
                                            message,
                                            new GamebaseException("com.pridalio.android.gamebase.websocket.WebSocketClient",
                                                    33, message));
                                    return Unit.INSTANCE;
                                });
                                // Leaving both loops after the first match gives one report per
                                // key.
                                break loop;
                            }
                        }
                    }
                }
            } else if (value instanceof Map<?, ?>) {
                // Nested maps are scrubbed recursively; if the recursion throws, the nested map is
                // kept as it was.
                try {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> paramInParam = (Map<String, Object>) value;
                    value = sanitizeParameters(apiId, paramInParam);
                } catch (Exception ignored) {

                }
            }
            // Keys are always kept; only the value may change, and values that are neither strings
            // nor maps pass through untouched.
            sanitizedParameters.put(key, value);
        }
        return sanitizedParameters;
    }

    public String getSocketId() {
        return socket.getId();
    }

    /**
     * Turns socket events into connect results, reconnect notifications and request completions.
     */
    private class SocketListener implements CryptoCipher.Listener {

        @Override
        public void onConnected(CryptoCipher socket) {
            Logger.d("WebSocketClient", "[" + socket.getId() + "] onConnected");

            // reconnecting이 true라면 webSocket이 연결된 상태라는 것이므로 콜백을 반환하고 초기화
            if (reconnecting) {
                if (connectionListener != null) {
                    connectionListener.onReconnected(socket);
                }
                reconnecting = false;
            }

            // connectCallback이 남아 있다면 콜백을 반환하고 초기화
            synchronized (lock) {
                if (connectCallback != null) {
                    connectCallback.onResult(socket, null);
                    connectCallback = null;
                    // Releasing here ends the attempt begun in connect and lets the next queued
                    // attempt acquire the semaphore.
                    connectSemaphore.release();
                }
            }
        }

        @Override
        public void onDisconnected(CryptoCipher socket, int code, String reason) {
            Logger.d("WebSocketClient", "[" + socket.getId() + "] onDisconnected(" + code + ") reason: " + reason);
            // Every waiting request fails on disconnect; the connect callback is left alone here.
            failPendingRequests(new Exception("code: " + code + ", reason: " + reason));
        }

        @Override
        public void onMessage(CryptoCipher socket, final String message) {
            Logger.d("WebSocketClient", "[" + socket.getId() + "] onMessage(" + message + ")");
            try {
                // A parse failure is only printed, so the message is dropped and its request stays
                // pending until a later failure sweep.
                ApiResponse response = new ApiResponse(message);

                if (response.isServerPush()) {
                    dispatchServerPush(socket, response);
                } else {
                    handleResponse(socket, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(CryptoCipher socket, Exception exception) {
            // WebSocket의 connect에 대한 에러 처리
            if (exception != null) {
                Logger.e("WebSocketClient", "WebSocket Error is occurred.(message: " + exception.getMessage() + ")");
            }

            // Only an unknown-host error moves on to the next URL; any other error, such as a
            // timeout, fails at once without trying the rest.
            if (isUnknownHostError(exception)) {
                // With two URLs, an unknown host on index 0 moves to 1 and retries; another on 1
                // makes the index 2, past the end, so the attempt fails and the reconnect listener
                // receives 2.
                urlIndex++;
                // Stays true after a successful retry until onConnected reports the reconnection
                // and clears it.
                reconnecting = true;

                // urlIndex가 urls의 사이즈보다 같거나 크다면 connectCallback을 반환하고 함수를 종료해야 한다.
                if (isUrlIndexExceeded(urlIndex)) {
                    if (connectionListener != null) {
                        connectionListener.onReconnectFailed(toGamebaseException("com.pridalio.android.gamebase.websocket.WebSocketClient", exception), urlIndex);
                    }
                    failConnect(socket, exception);
                    failPendingRequests(exception);
                } else {
                    // urlIndex를 증가시킨 상태에서 다시 보았는데 유효하지 않다면 connectCallback을 반환하고 함수를 종료해야 한다.
                    if (isUrlIndexInvalid(urlIndex)) {
                        Logger.d("WebSocketClient", "[" + WebSocketClient.this.socket.getId() + "] The url index is invalid. (" + urlIndex + ")");
                        failConnect(socket, exception);
                        failPendingRequests(exception);
                        return;
                    }

                    // 증가된 urlIndex로 재연결을 시도
                    Logger.d("WebSocketClient", "Connection retry (" + urlIndex + ")");
                    synchronized (lock) {
                        WebSocketClient.this.socket.connect(urls.get(urlIndex), 5000L);
                    }
                }
            } else {
                failConnect(socket, exception);
                failPendingRequests(exception);
            }
        }

        private void dispatchServerPush(CryptoCipher socket, ApiResponse response) {
            // Server pushes go to the shared GamebaseWebSocket instance instead of any pending
            // callback.
            GamebaseWebSocket gamebaseWebSocket = GamebaseWebSocket.getInstance();
            gamebaseWebSocket.onServerPush(response);
        }

        private void handleResponse(CryptoCipher socket, ApiResponse response) {
            // Responses without a transaction id or without a registered callback are logged and
            // dropped. Checking and removing under the map lock means a callback completes at most
            // once even if a failure sweep runs at the same time.
            String transactionId = response.getTransactionId();
            boolean hasTransactionId = false;
            ResponseCallback responseCallback = null;

            if (transactionId == null) {
                Logger.e("WebSocketClient", "The TransactionId is null, but it is not server push.");
                return;
            }

            synchronized (pendingRequests) {
                if (pendingRequests.containsKey(transactionId)) {
                    hasTransactionId = true;
                    responseCallback = pendingRequests.remove(transactionId);
                }
            }

            if (!hasTransactionId) {
                Logger.e("WebSocketClient", "The TransactionId is " + transactionId + ", but there is no callback method corresponding this transactionId");
                return;
            }

            if (responseCallback != null) {
                responseCallback.onResponse(socket, response, null);
            }
        }
    }

    /**
     * Unlike isUrlIndexInvalid, negative values pass, so this only detects running past the end.
     */
    private boolean isUrlIndexExceeded(int urlIndex) {
        return urlIndex >= urls.size();
    }

    boolean isUnknownHostError(Exception exception) {
        return exception instanceof UnknownHostException;
    }

    /**
     * The key set is a live view of the concurrent map, so iteration can see later changes; each
     * id is rechecked and removed under the lock so a request answered meanwhile is not failed
     * twice. The logged count is a snapshot.
     */
    private void failPendingRequests(Exception exception) {
        ResponseCallback responseCallback;

        int cnt;
        Set<String> transactionIds;
        synchronized (pendingRequests) {
            cnt = pendingRequests.size();
            transactionIds = pendingRequests.keySet();
        }
        Logger.d("WebSocketClient", "notifyDisconnectedAllRequests: " + cnt);

        for (String transactionId : transactionIds) {
            synchronized (pendingRequests) {
                if (pendingRequests.containsKey(transactionId)) {
                    responseCallback = pendingRequests.remove(transactionId);
                } else {
                    // 다른 request 처리의 callback에서 이미 제거가 되었으면 continue
                    continue;
                }
            }
            if (responseCallback != null) {
                responseCallback.onResponse(socket, null, toGamebaseException("com.pridalio.android.gamebase.websocket.WebSocketClient", exception));
            }
        }
    }

    /**
     * Timeouts map to code 101, everything else, including a null exception, to 110; trackingTime
     * holds the current epoch milliseconds.
     */
    private GamebaseException toGamebaseException(String domain, Exception exception) {
        GamebaseException gamebaseException;
        if (exception instanceof SocketTimeoutException) {
            gamebaseException = GamebaseError.newError(domain, 101, exception);
        } else {
            gamebaseException = GamebaseError.newError(domain, 110, exception);
        }
        gamebaseException.putExtra("trackingTime", String.valueOf(System.currentTimeMillis()));
        return gamebaseException;
    }

    /**
     * Completes a pending connect at most once: clearing the callback and releasing the semaphore
     * together mean a later error finds nothing to report.
     */
    private void failConnect(CryptoCipher socket, Exception exception) {
        synchronized (lock) {
            if (connectCallback != null) {
                connectCallback.onResult(socket, toGamebaseException("com.pridalio.android.gamebase.websocket.WebSocketClient", exception));
                connectCallback = null;
                connectSemaphore.release();
            }
        }
    }

    /**
     * The message is written from inside the connect callback, so it goes out only after a
     * connection is confirmed or already present; the response arrives later through
     * handleResponse, while a connect failure goes to the callback directly if its request is still
     * pending, taking it out of the pending map so no failure sweep answers it again.
     */
    public void send(final String message, final ResponseCallback callback) {
        Logger.d("WebSocketClient", "send(" + message + ")");
        executor.execute(() -> connect((socket, gamebaseException) -> {
            if (gamebaseException == null) {
                synchronized (lock) {
                    WebSocketClient.this.socket.send(message);
                }
            } else {
                if (callback != null && pendingRequests.values().remove(callback)) {
                    callback.onResponse(socket, null, gamebaseException);
                }
            }
        }));
    }

    /**
     * A null list keeps what was loaded before; a non-null list, even an empty one, replaces it
     * completely, and an empty list turns off that half of the check.
     */
    public void applyLaunchingInfo(LaunchingInfo launchingInfo) {
        // 런칭 정보에 값이 있는 경우, 파라미터 오류 검출을 위한 설정 값을 업데이트
        List<String> invalidCharacters = launchingInfo.getEncryptionInvalidCharacters();
        if (invalidCharacters != null) {
            Logger.v("WebSocketClient", "Encryption invalid character list from launching : " + StringUtil.listToString(invalidCharacters));
            synchronized (this.invalidCharacters) {
                this.invalidCharacters.clear();
                this.invalidCharacters.addAll(invalidCharacters);
            }
        } else {
            Logger.v("WebSocketClient", "Encryption invalid character list from launching : null");
        }

        List<String> checkingKeywords = launchingInfo.getEncryptionCheckingKeywords();
        if (checkingKeywords != null) {
            Logger.v("WebSocketClient", "Encryption checking keyword list from launching : " + StringUtil.listToString(checkingKeywords));
            synchronized (this.checkingKeywords) {
                this.checkingKeywords.clear();
                this.checkingKeywords.addAll(checkingKeywords);
            }
        } else {
            Logger.v("WebSocketClient", "Encryption checking keyword list from launching : null");
        }
    }

    // 기본 파라미터 설정 값을 리소스 파일에서 로드한다.
    private void loadCheckList(final Context context) {
        // Entries are appended rather than replaced, so if launching info was already applied the
        // two sets are merged.
        new Thread(() -> {
            try {
                final String parametersCheckList = StringSourceProvider.INSTANCE.get(GamebaseStringSourceType.FILE)
                        .load(context, "defaultrequestparameterschecklist.txt", true);
                final LaunchingInfo launchingInfo = ValueObject.fromJson(
                        EncryptUtilKt.decrypt(parametersCheckList, new String(EncryptHelperKt.hexStringToByteArray("6b33363524255e325a65"), "UTF-8")),
                        LaunchingInfo.class);
                List<String> invalidCharacters = launchingInfo.getEncryptionInvalidCharacters();
                Logger.printLogBeforeInitialize(2, "WebSocketClient",
                        "Encryption invalid character list from resource : " + StringUtil.listToString(invalidCharacters));
                synchronized (this.invalidCharacters) {
                    this.invalidCharacters.addAll(invalidCharacters);
                }
                List<String> checkingKeywords = launchingInfo.getEncryptionCheckingKeywords();
                Logger.printLogBeforeInitialize(2, "WebSocketClient",
                        "Encryption checking keyword list from resource : " + StringUtil.listToString(checkingKeywords));
                synchronized (this.checkingKeywords) {
                    this.checkingKeywords.addAll(checkingKeywords);
                }
            } catch (Exception e) {
                // On any failure the lists stay as they were and initialized is still set below.
                Logger.printLogBeforeInitialize(5, "WebSocketClient",
                        "initializeParameterCheckList failed : " + e.getMessage());
            }
            initialized = true;
        }).start();
    }

    /**
     * The callback is registered before the message is built so a response or failure sweep can
     * find it; if JSON building fails, the entry is removed and the callback gets error code 4.
     */
    public void request(ApiRequest request, ResponseCallback callback) {
        Logger.d("WebSocketClient", "send()");
        final String transactionId = request.getTransactionId();

        synchronized (pendingRequests) {
            pendingRequests.put(transactionId, callback);
        }

        final String apiId = request.getApiId();
        Map<String, Object> headers = request.getHeaders();
        // Parameters and payload are sanitized copies; headers are not sanitized and only gain the
        // transaction id header.
        Map<String, Object> parameters = sanitizeParameters(apiId, request.getParameters());
        Map<String, Object> payload = sanitizeParameters(apiId, request.getPayload());

        if (headers == null) {
            headers = new HashMap<>();
        }

        headers.put("X-TCGB-Transaction-Id", request.getTransactionId());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("productId", request.getProductId());
            jsonObject.putOpt("apiId", apiId);
            jsonObject.putOpt("version", request.getVersion());
            jsonObject.putOpt("appId", request.getAppId());
            jsonObject.putOpt("parameters", JsonUtil.toJSONObject(parameters));
            jsonObject.putOpt("headers", JsonUtil.toJSONObject(headers));
            // Payload is embedded as a JSON string, unlike parameters and headers, which are
            // nested objects.
            jsonObject.putOpt("payload", JsonUtil.toJSONString(payload));
            send(jsonObject.toString(), callback);
        } catch (JSONException e) {
            e.printStackTrace();
            synchronized (pendingRequests) {
                pendingRequests.remove(transactionId);
            }
            if (callback != null) {
                callback.onResponse(socket, null, GamebaseError.newError("com.pridalio.android.gamebase.websocket.WebSocketClient", 4, e));
            }
        }
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * urls must be set before build because connecting indexes into it; without a socket, build
     * creates a new CryptoCipher.
     */
    public static final class Builder {
        Context context;

        List<String> urls;
        CryptoCipher socket;

        public Builder(Context context) {
            this.context = context;
        }

        public WebSocketClient build() {
            if (socket == null) {
                socket = new CryptoCipher();
            }
            return new WebSocketClient(context, urls, socket);
        }

        public Builder setUrls(List<String> urls) {
            this.urls = urls;
            return this;
        }

        public Builder setSocket(CryptoCipher socket) {
            this.socket = socket;
            return this;
        }
    }
}
