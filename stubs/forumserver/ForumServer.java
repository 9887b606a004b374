/*
 * Stand-in for the forum server, which can't be had here: a small working forum that keeps users,
 * topics, posts, messages and conversations in memory and answers the app's JSON-over-HTTP calls
 * on loopback. Every answer is computed from what it keeps; passwords are checked, and a sign-in
 * gives a session cookie and token that work until sign-out.
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class ForumServer {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final long GUEST_ONLINE_MS = 15 * 60 * 1000;

    /** The flags that /config sends, each "1" when on; "statistics" lists the counts it publishes, or is "closed". */
    public final Map<String, String> config = new LinkedHashMap<String, String>();
    public final List<User> users = new ArrayList<User>();
    public final List<Topic> topics = new ArrayList<Topic>();
    public final List<Post> posts = new ArrayList<Post>();
    public final List<Message> messages = new ArrayList<Message>();
    public final List<Conversation> conversations = new ArrayList<Conversation>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, Long> guestsSeen = new HashMap<String, Long>();
    private HttpServer http;

    public static final class User {
        public int id;
        public String name, password, email;
        public long registered, lastActivity;
        public final Set<User> following = new HashSet<User>();
        public final Map<String, String> fields = new LinkedHashMap<String, String>();
    }

    /** A topic; whoever wrote its first post started it. */
    public static final class Topic {
        public String title;
    }

    public static final class Post {
        public Topic topic;
        public User author;
        public String text;
    }

    public static final class Message {
        public User from, to;
        public String subject;
    }

    public static final class Conversation {
        public String title;
        public final Set<User> members = new HashSet<User>();
    }

    private static final class Session {
        User user;
        String token;
    }

    /** An answer other than 200: its status and the message that the app shows. */
    private static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public ForumServer() {
        config.put("registrationEnabled", "1");
        config.put("memberListEnabled", "0");
        config.put("guestSearchEnabled", "1");
        config.put("peopleListDisabled", "0");
        config.put("messagesEnabled", "1");
        config.put("conversationsEnabled", "1");
        config.put("statistics", "totalThreads,totalPosts,totalMembers,activeMembers,totalOnline,guestOnline");
        long now = System.currentTimeMillis();
        User alice = addUser("alice", "alice-secret", "alice@example.org");
        User bob = addUser("bob", "bob-secret", "bob@example.org");
        User carol = addUser("carol", "carol-secret", "carol@example.org");
        alice.registered = now - 900 * DAY;
        alice.lastActivity = now - DAY;
        alice.fields.put("Location", "Medellin");
        alice.fields.put("Favourite player", "");
        alice.following.add(bob);
        carol.following.add(alice);
        bob.following.add(alice);
        Topic welcome = addTopic(alice, "Welcome to the forum", "Introduce yourself here.");
        Topic derby = addTopic(bob, "Match report: the derby", "What a second half!");
        addTopic(alice, "Transfer rumours", "Who is coming in this window?");
        reply(welcome, bob, "Hello from the south stand.");
        reply(welcome, carol, "Glad to be here.");
        reply(derby, alice, "The derby was ours from the first minute.");
        addMessage(bob, alice, "Tickets for Sunday");
        addMessage(carol, alice, "Supporters club meet-up");
        addMessage(alice, bob, "Re: Tickets for Sunday");
        addConversation("Away trip", alice, bob);
        addConversation("Fan club board", bob, carol);
    }

    public synchronized User addUser(String name, String password, String email) {
        User user = new User();
        user.id = users.size() + 1;
        user.name = name;
        user.password = password;
        user.email = email;
        user.registered = user.lastActivity = System.currentTimeMillis();
        users.add(user);
        return user;
    }

    public synchronized Topic addTopic(User author, String title, String text) {
        Topic topic = new Topic();
        topic.title = title;
        topics.add(topic);
        reply(topic, author, text);
        return topic;
    }

    public synchronized Post reply(Topic topic, User author, String text) {
        Post post = new Post();
        post.topic = topic;
        post.author = author;
        post.text = text;
        posts.add(post);
        return post;
    }

    public synchronized void addMessage(User from, User to, String subject) {
        Message message = new Message();
        message.from = from;
        message.to = to;
        message.subject = subject;
        messages.add(message);
    }

    public synchronized void addConversation(String title, User... members) {
        Conversation conversation = new Conversation();
        conversation.title = title;
        for (User member : members) {
            conversation.members.add(member);
        }
        conversations.add(conversation);
    }

    /** Listens on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/avatar/")) {
                body = avatar(Integer.parseInt(path.replaceAll("\\D", "")));
                type = "image/png";
            } else {
                synchronized (this) {
                    body = answer(exchange, path).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            body = ("{\"message\":" + JSONObject.quote(refusal.getMessage()) + "}").getBytes(StandardCharsets.UTF_8);
        } catch (Exception ex) {
            status = 500;
            body = ("{\"message\":" + JSONObject.quote(String.valueOf(ex)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(HttpExchange exchange, String path) throws IOException, JSONException {
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        String sid = cookie(exchange);
        Session session = sessions.get(sid);
        if (session != null && !session.token.equals(exchange.getRequestHeaders().getFirst("X-Forum-Token"))) {
            session = null;
        }
        User me = session == null ? null : session.user;
        long now = System.currentTimeMillis();
        if (me != null) {
            me.lastActivity = now;
        } else {
            guestsSeen.put(exchange.getRemoteAddress().getAddress().getHostAddress(), now);
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        switch (exchange.getRequestMethod() + " " + path) {
            case "GET /config":
                return new JSONObject(config);
            case "POST /signin": {
                JSONObject in = body(exchange);
                if (in.isNull("userName") || in.isNull("password")) {
                    throw new Refusal(400, "User name and password are required");
                }
                User user = find(in.getString("userName"), "");
                if (user == null || !user.password.equals(in.getString("password"))) {
                    throw new Refusal(401, "Wrong user name or password");
                }
                Session created = new Session();
                created.user = user;
                created.token = UUID.randomUUID().toString();
                String newSid = UUID.randomUUID().toString();
                sessions.put(newSid, created);
                user.lastActivity = now;
                exchange.getResponseHeaders().add("Set-Cookie", "sid=" + newSid + "; Path=/; HttpOnly");
                return user(user, base).put("token", created.token);
            }
            case "POST /signout":
                if (session == null) {
                    throw new Refusal(401, "Not signed in");
                }
                sessions.remove(sid);
                return new JSONObject();
            case "GET /me":
                if (me == null) {
                    throw new Refusal(401, "Not signed in");
                }
                return user(me, base);
            case "POST /register": {
                JSONObject in = body(exchange);
                if (!"1".equals(config.get("registrationEnabled"))) {
                    throw new Refusal(403, "Registration is closed");
                }
                if (in.optString("userName").isEmpty() || in.optString("password").isEmpty() || in.optString("email").isEmpty()) {
                    throw new Refusal(400, "User name, password and email are required");
                }
                if (find(in.getString("userName"), "") != null) {
                    throw new Refusal(409, "The user name " + in.getString("userName") + " is taken");
                }
                return user(addUser(in.getString("userName"), in.getString("password"), in.getString("email")), base);
            }
            case "GET /profile":
                return profile(find(query.get("userName"), query.get("userId")), base);
            case "GET /statistics":
                return statistics(now);
            default:
                if (path.startsWith("/list/")) {
                    return new JSONObject().put("items", list(path.substring(6), query, me));
                }
                throw new Refusal(404, "No such page: " + path);
        }
    }

    private JSONObject user(User user, String base) throws JSONException {
        return new JSONObject().put("userName", user.name).put("userId", String.valueOf(user.id))
                .put("avatarUrl", base + "/avatar/" + user.id + ".png");
    }

    private JSONObject profile(User user, String base) throws JSONException {
        if (user == null) {
            throw new Refusal(404, "No such user");
        }
        JSONObject profile = user(user, base);
        profile.put("isOnline", online().contains(user));
        profile.put("lastActivity", user.lastActivity);
        profile.put("registerDate", user.registered);
        profile.put("postCount", postsBy(user).size());
        profile.put("followingCount", user.following.size());
        int followers = 0;
        for (User other : users) {
            followers += other.following.contains(user) ? 1 : 0;
        }
        profile.put("followerCount", followers);
        JSONArray fields = new JSONArray();
        for (Map.Entry<String, String> field : user.fields.entrySet()) {
            fields.put(new JSONObject().put("label", field.getKey()).put("value", field.getValue()));
        }
        return profile.put("customFields", fields);
    }

    private JSONObject statistics(long now) throws JSONException {
        String published = config.get("statistics");
        if ("closed".equals(published)) {
            throw new Refusal(403, "Statistics are closed");
        }
        Set<User> active = new HashSet<User>();
        for (Post post : posts) {
            active.add(post.author);
        }
        int guests = 0;
        for (long seen : guestsSeen.values()) {
            guests += now - seen < GUEST_ONLINE_MS ? 1 : 0;
        }
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        counts.put("totalThreads", topics.size());
        counts.put("totalPosts", posts.size());
        counts.put("totalMembers", users.size());
        counts.put("activeMembers", active.size());
        counts.put("totalOnline", online().size() + guests);
        counts.put("guestOnline", guests);
        JSONObject statistics = new JSONObject();
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            if (("," + published + ",").contains("," + count.getKey() + ",")) {
                statistics.put(count.getKey(), count.getValue());
            }
        }
        return statistics;
    }

    private JSONArray list(String mode, Map<String, String> query, User me) throws JSONException {
        JSONArray items = new JSONArray();
        switch (mode) {
            case "StartedBy":
            case "RepliedBy": {
                User user = find(query.get("userName"), query.get("userId"));
                if (user == null) {
                    throw new Refusal(404, "No such user");
                }
                for (Post post : postsBy(user)) {
                    boolean opening = isOpening(post);
                    if (opening == mode.equals("StartedBy")) {
                        items.put(item(opening ? post.topic.title : "Re: " + post.topic.title, post.text));
                    }
                }
                return items;
            }
            case "Search": {
                String term = query.get("q").trim().toLowerCase();
                if (me == null && !"1".equals(config.get("guestSearchEnabled"))) {
                    throw new Refusal(403, "Sign in to search");
                }
                if (term.isEmpty()) {
                    throw new Refusal(400, "Enter a search term");
                }
                for (Post post : posts) {
                    if (post.topic.title.toLowerCase().contains(term) || post.text.toLowerCase().contains(term)) {
                        items.put(item((isOpening(post) ? "" : "Re: ") + post.topic.title, post.author.name + ": " + post.text));
                    }
                }
                return items;
            }
            case "People":
                if ("1".equals(config.get("peopleListDisabled")) || (me == null && !"1".equals(config.get("memberListEnabled")))) {
                    throw new Refusal(403, "The member list is not open to you");
                }
                for (User user : users) {
                    items.put(item(user.name, "posts: " + postsBy(user).size()));
                }
                return items;
            case "Messages":
            case "Conversations":
                if (me == null) {
                    throw new Refusal(401, "Not signed in");
                }
                if (mode.equals("Messages")) {
                    for (Message message : messages) {
                        if (message.to == me) {
                            items.put(item(message.subject, "from " + message.from.name));
                        }
                    }
                    return items;
                }
                for (Conversation conversation : conversations) {
                    if (conversation.members.contains(me)) {
                        List<String> others = new ArrayList<String>();
                        for (User member : conversation.members) {
                            if (member != me) {
                                others.add(member.name);
                            }
                        }
                        items.put(item(conversation.title, "with " + String.join(", ", others)));
                    }
                }
                return items;
            default:
                throw new Refusal(404, "No such list: " + mode);
        }
    }

    private static JSONObject item(String title, String detail) throws JSONException {
        return new JSONObject().put("title", title).put("detail", detail);
    }

    private boolean isOpening(Post post) {
        for (Post other : posts) {
            if (other.topic == post.topic) {
                return other == post;
            }
        }
        return false;
    }

    private List<Post> postsBy(User user) {
        List<Post> found = new ArrayList<Post>();
        for (Post post : posts) {
            if (post.author == user) {
                found.add(post);
            }
        }
        return found;
    }

    private Set<User> online() {
        Set<User> online = new HashSet<User>();
        for (Session session : sessions.values()) {
            online.add(session.user);
        }
        return online;
    }

    /** The user with that id, else with that name (case aside); null when none. */
    private User find(String name, String id) {
        for (User user : users) {
            if (String.valueOf(user.id).equals(id) || (name != null && user.name.equalsIgnoreCase(name))) {
                return user;
            }
        }
        return null;
    }

    private static String cookie(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                if (part.trim().startsWith("sid=")) {
                    return part.trim().substring(4);
                }
            }
        }
        return null;
    }

    private static Map<String, String> parameters(String raw) throws IOException {
        Map<String, String> parameters = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                parameters.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return parameters;
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        }
    }

    /** A 16x16 PNG in a colour of the user's own. */
    private static byte[] avatar(int userId) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(userId * 0.17f, 0.6f, 0.8f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
