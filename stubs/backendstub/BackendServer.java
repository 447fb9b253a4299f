/*
 * Stand-in for the app's rewards backend server, which cannot be had here. It serves the HTTP
 * contract the app's API classes use (accounts, offers, tasks, redeem, history, referral, update
 * check) on 127.0.0.1 and keeps all of its state in memory; offers and tasks come from offers.json
 * next to this class.
 */
package backendstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    private static final int PAGE_SIZE = 10;
    private static final int REFERRAL_BONUS = 5;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final List<String> AUTH_PATHS = Arrays.asList("api/", "api/offers/", "api/offers/check_task/",
            "api/offers/update_task/", "api/offers/sync_installed/", "api/redeem/", "api/accounts/history/",
            "api/accounts/referral/", "api/accounts/register_gcm/");
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** Thrown by handlers to answer with an error status and {"message": ...}. */
    private static class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class User {
        String mobileNumber, token, referralCode, referrerCode, gcmToken;
        double wallet;
        final Map<Long, Integer> taskStatus = new HashMap<>(); // 0 new, 1 in progress, 2 completed
        final List<JSONObject> history = new ArrayList<>();    // oldest first
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final List<JSONObject> offers = new ArrayList<>();
    private final Map<Long, JSONObject> tasks = new HashMap<>();
    private final Map<Long, JSONObject> offerOfTask = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByNumber = new HashMap<>();
    private final Map<String, JSONObject> lastBodies = new HashMap<>();
    private final Map<String, Map<String, String>> lastHeaders = new HashMap<>();
    private int minVersionCode = 1;

    private BackendServer() throws IOException {
        loadOffers();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized String codeFor(String mobileNumber) {
        return smsCodes.get(mobileNumber);
    }

    public synchronized JSONObject lastRequest(String path) {
        return lastBodies.get(path);
    }

    public synchronized String lastHeader(String path, String header) {
        Map<String, String> headers = lastHeaders.get(path);
        return headers == null ? null : headers.get(header);
    }

    public synchronized void setMinVersionCode(int versionCode) {
        minVersionCode = versionCode;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void loadOffers() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("offers.json")) {
            if (in == null) {
                throw new IOException("offers.json not found next to BackendServer");
            }
            JSONArray array = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)).getJSONArray("offers");
            for (int i = 0; i < array.length(); i++) {
                JSONObject offer = array.getJSONObject(i);
                offers.add(offer);
                JSONArray offerTasks = offer.getJSONArray("tasks");
                for (int j = 0; j < offerTasks.length(); j++) {
                    JSONObject task = offerTasks.getJSONObject(j);
                    tasks.put(task.getLong("id"), task);
                    offerOfTask.put(task.getLong("id"), offer);
                }
            }
            offers.sort((a, b) -> Integer.compare(a.optInt("sort_order"), b.optInt("sort_order")));
        } catch (JSONException e) {
            throw new IOException("offers.json is not valid: " + e.getMessage());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        int status = 200;
        String charset = "utf-8";
        JSONObject response;
        try {
            if (!AUTH_PATHS.contains(path) && !path.equals("api/accounts/verify_sms/")
                    && !path.equals("api/accounts/register/")) {
                throw new HttpError(404, "Not found: " + path);
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JSONObject request;
            try {
                request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            } catch (JSONException e) {
                throw new HttpError(400, "Request body is not valid JSON");
            }
            synchronized (this) {
                Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
                lastHeaders.put(path, headers);
                lastBodies.put(path, "GET".equals(exchange.getRequestMethod()) ? new JSONObject() : request);
                if (path.equals("api/accounts/referral/")) {
                    charset = "ISO-8859-1"; // declared, while the bytes below stay UTF-8
                }
                response = route(path, exchange.getRequestURI().getQuery(), request, headers.get("Authorization"));
            }
        } catch (HttpError e) {
            status = e.status;
            response = message(e.getMessage());
        } catch (JSONException e) {
            status = 400;
            response = message("Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            response = message("Server error: " + e);
        }
        byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=" + charset);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject route(String path, String query, JSONObject request, String auth) throws HttpError, JSONException {
        if (path.equals("api/accounts/verify_sms/")) {
            return verifySms(request);
        } else if (path.equals("api/accounts/register/")) {
            return register(request);
        }
        User user = auth != null && auth.startsWith("Token ") ? usersByToken.get(auth.substring(6).trim()) : null;
        if (user == null) {
            throw new HttpError(401, "Authentication credentials were not provided or are invalid");
        }
        switch (path) {
            case "api/": return updateCheck(request);
            case "api/offers/": return offers(user, query);
            case "api/offers/check_task/": return checkTask(user, request);
            case "api/offers/update_task/": return updateTask(user, request);
            case "api/offers/sync_installed/": return syncInstalled(user, request);
            case "api/redeem/": return redeem(user, request);
            case "api/accounts/history/": return history(user);
            case "api/accounts/referral/": return referral(user);
            default: // api/accounts/register_gcm/
                user.gcmToken = request.optString("gcm_token", user.gcmToken);
                return new JSONObject();
        }
    }

    private JSONObject verifySms(JSONObject request) throws HttpError, JSONException {
        String mobile = request.optString("mobile_number", "");
        if (mobile.isEmpty()) {
            throw new HttpError(400, "mobile_number is required");
        }
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        JSONObject integrity = request.optJSONObject("device_integrity");
        boolean ok = integrity != null && !integrity.optString("safteynet_token", "").isEmpty();
        for (String flag : new String[]{"root_beer", "is_emulator", "is_debugged", "is_monkey", "is_taint_tracking"}) {
            ok = ok && !integrity.optBoolean(flag, false);
        }
        return new JSONObject().put("device_integrity", ok);
    }

    private JSONObject register(JSONObject request) throws HttpError, JSONException {
        String mobile = request.optString("mobile_number", "");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(request.optString("verification_code", ""))) {
            throw new HttpError(400, "The verification code is wrong");
        }
        User user = usersByNumber.get(mobile);
        if (user == null) {
            user = new User();
            user.mobileNumber = mobile;
            user.token = randomString("0123456789abcdef", 40);
            do {
                user.referralCode = randomString(CODE_CHARS, 6);
            } while (findByReferralCode(user.referralCode) != null);
            user.referrerCode = request.optString("referrer_code", "");
            usersByNumber.put(mobile, user);
            usersByToken.put(user.token, user);
            User referrer = findByReferralCode(user.referrerCode);
            if (referrer != null && referrer != user) {
                credit(referrer, REFERRAL_BONUS, "Referral bonus: " + mobile + " joined");
            }
        }
        user.gcmToken = request.optString("gcm_token", user.gcmToken);
        return new JSONObject().put("token", user.token).put("referral_code", user.referralCode)
                .put("wallet_amount", user.wallet);
    }

    private JSONObject updateCheck(JSONObject request) throws HttpError, JSONException {
        if (!request.has("version_code")) {
            throw new HttpError(400, "version_code is required");
        }
        if (request.getInt("version_code") < minVersionCode) {
            return new JSONObject().put("update", "force_update")
                    .put("message", "A new version is available. Please update to continue.");
        }
        return new JSONObject();
    }

    private JSONObject offers(User user, String query) throws HttpError, JSONException {
        int page = 1;
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("page=")) {
                try {
                    page = Integer.parseInt(param.substring(5));
                } catch (NumberFormatException e) {
                    throw new HttpError(400, "page must be a number");
                }
            }
        }
        if (page < 1) {
            throw new HttpError(400, "page must be 1 or more");
        }
        JSONArray result = new JSONArray();
        int from = (page - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(from + PAGE_SIZE, offers.size()); i++) {
            JSONObject offer = offers.get(i);
            JSONObject copy = new JSONObject(offer.toString());
            JSONArray taskArray = new JSONArray();
            JSONArray source = offer.getJSONArray("tasks");
            for (int j = 0; j < source.length(); j++) {
                JSONObject task = new JSONObject(source.getJSONObject(j).toString());
                task.remove("review_text");
                task.put("is_completed", status(user, task.getLong("id")) == 2);
                taskArray.put(task);
            }
            copy.put("tasks", taskArray);
            result.put(copy);
        }
        return new JSONObject().put("offers", result).put("wallet_amount", user.wallet).put("page", page)
                .put("has_next", from + PAGE_SIZE < offers.size());
    }

    private JSONObject checkTask(User user, JSONObject request) throws HttpError, JSONException {
        JSONObject task = findTask(request);
        long id = task.getLong("id");
        if (status(user, id) != 2) {
            user.taskStatus.put(id, 1);
        }
        return new JSONObject().put("review_text", task.optInt("type") == 5 ? task.optString("review_text", "") : "");
    }

    private JSONObject updateTask(User user, JSONObject request) throws HttpError, JSONException {
        JSONObject task = findTask(request);
        long id = task.getLong("id");
        if (!isActive(task)) {
            return new JSONObject().put("is_completed", false).put("is_active", false)
                    .put("message", "This task is no longer available");
        }
        String message = "You have already completed this task";
        if (status(user, id) != 2) {
            complete(user, task);
            message = "₹" + formatAmount(task.getDouble("amount")) + " added to your wallet";
        }
        return new JSONObject().put("is_completed", true).put("is_active", true).put("message", message);
    }

    private JSONObject syncInstalled(User user, JSONObject request) throws JSONException {
        JSONArray installed = request.optJSONArray("installed_tasks");
        JSONArray completed = new JSONArray();
        for (int i = 0; installed != null && i < installed.length(); i++) {
            JSONObject task = tasks.get(installed.optLong(i, -1));
            if (task == null || !isActive(task) || status(user, task.getLong("id")) == 2) {
                continue;
            }
            int type = task.optInt("type");
            if (type == 2 || type == 6) {
                complete(user, task);
                completed.put(task.getLong("id"));
            }
        }
        return new JSONObject().put("completed_tasks", completed);
    }

    private JSONObject redeem(User user, JSONObject request) throws JSONException {
        JSONObject details = request.optJSONObject("details");
        String mobile = details == null ? "" : details.optString("mobile_number", "");
        double amount = details == null ? 0 : details.optDouble("amount", 0);
        JSONObject result = new JSONObject().put("is_done", false);
        if (mobile.isEmpty()) {
            return result.put("message", "Please enter a mobile number");
        }
        if (!(amount > 0)) {
            return result.put("message", "Please enter an amount above zero");
        }
        if (amount > user.wallet) {
            return result.put("message", "Your wallet has only ₹" + formatAmount(user.wallet));
        }
        credit(user, -amount, "Redeemed to " + mobile);
        return result.put("is_done", true)
                .put("message", "₹" + formatAmount(amount) + " will be sent to " + mobile + " shortly");
    }

    private JSONObject history(User user) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = user.history.size() - 1; i >= 0; i--) {
            array.put(user.history.get(i));
        }
        return new JSONObject().put("history", array);
    }

    private JSONObject referral(User user) throws JSONException {
        return new JSONObject().put("referral_code", user.referralCode).put("message",
                "Earn ₹" + REFERRAL_BONUS + " when your friend joins with code " + user.referralCode);
    }

    private JSONObject findTask(JSONObject request) throws HttpError {
        JSONObject task = tasks.get(request.optLong("task_id", -1));
        if (task == null) {
            throw new HttpError(404, "Unknown task");
        }
        return task;
    }

    private boolean isActive(JSONObject task) {
        return task.optBoolean("is_active") && offerOfTask.get(task.optLong("id")).optBoolean("is_active");
    }

    private int status(User user, long taskId) {
        Integer status = user.taskStatus.get(taskId);
        return status == null ? 0 : status;
    }

    private void complete(User user, JSONObject task) throws JSONException {
        user.taskStatus.put(task.getLong("id"), 2);
        credit(user, task.getDouble("amount"), "Completed: " + task.getString("name"));
    }

    private void credit(User user, double amount, String description) throws JSONException {
        user.wallet += amount;
        user.history.add(new JSONObject().put("description", description).put("amount", amount)
                .put("created_at", LocalDateTime.now().format(DATE_FORMAT)));
    }

    private User findByReferralCode(String code) {
        for (User user : usersByToken.values()) {
            if (user.referralCode.equals(code)) {
                return user;
            }
        }
        return null;
    }

    private String randomString(String chars, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    private static String formatAmount(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.US, "%.2f", amount);
    }

    private static JSONObject message(String text) {
        JSONObject object = new JSONObject();
        try {
            object.put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
